/*
 * Stores rewards in the REWARD table, stamped with the device's current date and time, and finds
 * them by REWARD_DIV. insert returns the id of the newest row for its kind, getLastReward returns
 * that row itself, and getTodayReward returns the rows of a kind received on the current calendar
 * day.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RewardDAO extends CmonDAO {
    private final String SEARCH_REWARD = " SELECT REWARD_ID, REWARD_DIV, REWARD_ITEM_ID, REWARD_ITEM_CNT, REWARD_TYPE, RECV_DT, RECV_TM " +
            " FROM   REWARD " +
            " WHERE  REWARD_DIV = ? " +
            " AND    RECV_DT = ? ";
    private final String SEARCH_LAST_REWARD = " SELECT REWARD_ID, REWARD_DIV, REWARD_ITEM_ID, REWARD_ITEM_CNT, REWARD_TYPE, RECV_DT, RECV_TM " +
            " FROM   REWARD  WHERE  REWARD_DIV = ? " +
            " ORDER BY REWARD_ID DESC LIMIT 1 ";
    private final String INSERT_REWARD = " INSERT INTO REWARD(REWARD_DIV, REWARD_ITEM_ID, REWARD_ITEM_CNT, REWARD_TYPE, RECV_DT, RECV_TM) VALUES (?, ?, ?, ?, ?, ?) ";

    public RewardDAO(Context context) {
        super(context);
    }

    public String insert(String rewardDiv, String rewardItemId, String itemCnt, String rewardType) {
        Date today = Calendar.getInstance().getTime();
        // Both formats use the default time zone, so the stored yyyyMMdd date and HHmmss time are
        // local and compare directly with the date string getTodayReward builds the same way.
        SimpleDateFormat sdfYYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat sdfHHMMSS = new SimpleDateFormat("HHmmss", Locale.getDefault());
        String rewardDate = sdfYYYYMMDD.format(today);
        String rewardTime = sdfHHMMSS.format(today);

        insertData(INSERT_REWARD,
                new String[]{
                        rewardDiv,
                        rewardItemId,
                        itemCnt,
                        rewardType,
                        rewardDate,
                        rewardTime
                });

        List<Map<String, String>> rewardList = selectList(SEARCH_LAST_REWARD,
                new String[]{ rewardDiv });

        String rewardId;

        // The newest row for this REWARD_DIV is read back to get its id; a null list or a count
        // other than one gives an empty string.
        if (rewardList == null || rewardList.size() != 1) {
            rewardId = "";
        } else {
            rewardId = rewardList.get(0).get("REWARD_ID");
        }

        return rewardId;
    }

    public Map<String, String> getLastReward(String rewardDiv) {
        return selectData(SEARCH_LAST_REWARD,
                new String[]{ rewardDiv });
    }

    /**
     * Matches RECV_DT against today's eight-digit date string exactly, so rows received on earlier
     * days are left out.
     */
    public List<Map<String, String>> getTodayReward(String rewardDiv) {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdfYYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String rewardDate = sdfYYYYMMDD.format(today);

        return selectList(SEARCH_REWARD,
                new String[]{ rewardDiv, rewardDate });
    }
}
