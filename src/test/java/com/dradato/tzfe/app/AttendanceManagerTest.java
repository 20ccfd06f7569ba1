/*
 * Walks the daily attendance screen reached from the main screen's attendance button. Each day one
 * reward is taken with btnGetAttndRwrd. It is written as a REWARD row dated today and an
 * ITEM_CHNG_HIST row, and added to both ITEM_STAT and the counts on the application. Whether
 * today's reward is taken and which of the eight slots comes next both follow the REWARD rows, so
 * nextDay(), which redates every row to yesterday, moves the player on one day. Each test sets
 * main before open() or any query is used.
 */
package com.dradato.tzfe.app;

import android.app.Activity;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.dao.CmonDAO;
import com.dradato.tzfe.cmon.db.SQLiteHelper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AttendanceManagerTest extends AppTestCase {

    /**
     * Check marks in slot order; on the n-th day, counted from 0, the slot filled is n % 8.
     */
    private static final int[] CHECKS = {R.id.ivCheckAttndRwrd01, R.id.ivCheckAttndRwrd02, R.id.ivCheckAttndRwrd03,
            R.id.ivCheckAttndRwrd04, R.id.ivCheckAttndRwrd05, R.id.ivCheckAttndRwrd06, R.id.ivCheckAttndRwrd07,
            R.id.ivCheckAttndRwrd08};

    private MainActivity main;

    private Activity open() {
        click(main, R.id.btnMainAttendance);
        return startNext(main);
    }

    private List<Map<String, String>> rows(String sql, String... args) {
        List<Map<String, String>> rows = new CmonDAO(main).selectList(sql, args);
        // Empty results become an empty list, so size() and loops work when the DAO gives null.
        return rows == null ? new ArrayList<>() : rows;
    }

    /** Makes every daily reward look received yesterday, as when the player comes back a day later. */
    private void nextDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(yesterday.getTime());
        // Every row gets the same date, so all past rewards look like yesterday's and today's
        // reward looks untaken.
        SQLiteHelper.getInstance(main).update("UPDATE REWARD SET RECV_DT = ?", new Object[]{date});
    }

    private String itemStat(String itemId) {
        // get(0) assumes the item has a row in ITEM_STAT.
        return rows("SELECT ITEM_CNT FROM ITEM_STAT WHERE ITEM_ID = ?", itemId).get(0).get("ITEM_CNT");
    }

    @Test
    public void firstVisitGrantsTenHeartsOnceADay() {
        main = launch();
        AppApplication app = (AppApplication) main.getApplication();
        Activity attendance = open();

        // Slot labels show the amounts: 10 hearts on slot 1 and one item on slots 4 and 8. The
        // close button stays hidden until today's reward is taken.
        assertEquals("X10", text(attendance, R.id.tvAttndRwrdCnt01));
        assertEquals("X1", text(attendance, R.id.tvAttndRwrdCnt04));
        assertEquals("X1", text(attendance, R.id.tvAttndRwrdCnt08));
        assertEquals("Heart +10", text(attendance, R.id.tvDailyReward));
        assertFalse(shown(attendance, R.id.ivCheckAttndRwrd01));
        assertFalse(shown(attendance, R.id.btnCloseAttndRwrd));

        click(attendance, R.id.btnGetAttndRwrd);
        assertEquals(attendance.getString(R.string.attendance), lastToast());
        assertEquals(110, app.getHeartCnt());
        assertEquals("110", itemStat("HEART"));
        List<Map<String, String>> rewards = rows("SELECT * FROM REWARD");
        assertEquals(1, rewards.size());
        Map<String, String> reward = rewards.get(0);
        assertEquals("DAILY|HEART|10|REWARD_01|" + Utils.getCurrDate(), reward.get("REWARD_DIV") + "|"
                + reward.get("REWARD_ITEM_ID") + "|" + reward.get("REWARD_ITEM_CNT") + "|" + reward.get("REWARD_TYPE")
                + "|" + reward.get("RECV_DT"));
        List<Map<String, String>> hist = rows("SELECT * FROM ITEM_CHNG_HIST WHERE CHNG_DIV = 'DAILY_REWARD'");
        assertEquals(1, hist.size());
        // TABLE_ID ties the history row to the REWARD row it came from, with hearts going from 100
        // to 110.
        assertEquals("HEART|ADD|10|100|110|" + reward.get("REWARD_ID"), hist.get(0).get("ITEM_ID") + "|"
                + hist.get(0).get("ADD_SUB_DIV") + "|" + hist.get(0).get("CNT") + "|" + hist.get(0).get("BF_ITEM_CNT")
                + "|" + hist.get(0).get("AF_ITEM_CNT") + "|" + hist.get(0).get("TABLE_ID"));
        assertTrue(shown(attendance, R.id.ivCheckAttndRwrd01));
        assertEquals(attendance.getString(R.string.attendance_earned_reward), text(attendance, R.id.tvDailyReward));
        assertFalse(shown(attendance, R.id.btnGetAttndRwrd));
        click(attendance, R.id.btnCloseAttndRwrd);
        assertTrue(attendance.isFinishing());

        // Reopening the same day shows the reward as taken and offers only closing, and no second
        // row or hearts are added.
        Activity again = open();
        assertTrue(shown(again, R.id.ivCheckAttndRwrd01));
        assertEquals(again.getString(R.string.attendance_earned_reward), text(again, R.id.tvDailyReward));
        assertFalse(shown(again, R.id.btnGetAttndRwrd));
        assertTrue(shown(again, R.id.btnCloseAttndRwrd));
        assertEquals(1, rows("SELECT * FROM REWARD").size());
        assertEquals(110, app.getHeartCnt());
    }

    @Test
    public void laterDaysWalkTheEightRewardsAndStartOver() {
        main = launch();
        AppApplication app = (AppApplication) main.getApplication();
        // Nine days cover the eight slots once and then slot 1 again, which must offer hearts as
        // on day 1.
        String[] offers = {"Heart +10", "Heart +10", "Heart +10", "Multiply +1", "Heart +10", "Heart +10",
                "Heart +10", "Choice remove +1", "Heart +10"};
        for (int day = 0; day < offers.length; day++) {
            if (day > 0) {
                nextDay();
            }
            Activity attendance = open();
            assertEquals("day " + (day + 1), offers[day], text(attendance, R.id.tvDailyReward));
            for (int slot = 0; slot < CHECKS.length; slot++) {
                // slot < day % 8 means that on day 4 (day 3) slots 1 to 3 are checked, and on day
                // 9 (day 8) none are, since 8 % 8 is 0.
                assertEquals("day " + (day + 1) + " slot " + (slot + 1), slot < day % 8, shown(attendance, CHECKS[slot]));
            }
            click(attendance, R.id.btnGetAttndRwrd);
            assertTrue(shown(attendance, CHECKS[day % 8]));
            assertEquals(attendance.getString(R.string.attendance_earned_reward), text(attendance, R.id.tvDailyReward));
            click(attendance, R.id.btnCloseAttndRwrd);
        }
        // Seven heart days of 10 take hearts from 100 to 170; day 4 adds one ITEM_05 and day 8 one
        // ITEM_03, each going from 5 to 6.
        assertEquals(170, app.getHeartCnt());
        assertEquals("170", itemStat("HEART"));
        assertEquals("6", app.getItemCntMap().get("ITEM_05"));
        assertEquals("6", itemStat("ITEM_05"));
        assertEquals("6", app.getItemCntMap().get("ITEM_03"));
        assertEquals("6", itemStat("ITEM_03"));
        // The newest reward is REWARD_01 again, which shows the cycle restarted instead of going
        // on to a ninth slot.
        assertEquals("REWARD_01", rows("SELECT REWARD_TYPE FROM REWARD ORDER BY REWARD_ID DESC").get(0).get("REWARD_TYPE"));
        assertEquals(9, rows("SELECT * FROM ITEM_CHNG_HIST WHERE CHNG_DIV = 'DAILY_REWARD'").size());
        for (String itemId : new String[]{"ITEM_05", "ITEM_03"}) {
            Map<String, String> hist = rows("SELECT * FROM ITEM_CHNG_HIST WHERE ITEM_ID = ?", itemId).get(0);
            assertEquals(itemId + "|ADD|1|5|6", hist.get("ITEM_ID") + "|" + hist.get("ADD_SUB_DIV") + "|" + hist.get("CNT")
                    + "|" + hist.get("BF_ITEM_CNT") + "|" + hist.get("AF_ITEM_CNT"));
        }
    }
}
