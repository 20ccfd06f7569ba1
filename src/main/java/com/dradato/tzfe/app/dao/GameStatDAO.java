/*
 * Reads and writes the GAME_STAT table, which holds values keyed by DIV, through SQL helpers
 * inherited from CmonDAO. saveGameStat and updateBestScore each act as an upsert: the first looks
 * the key up before choosing insert or update, the second tries the update and inserts when no row
 * changed.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.app.vo.GameStatVO;
import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameStatDAO extends CmonDAO {
    private final String INSERT_GAME_STAT = " INSERT INTO GAME_STAT (DIV, VALUE) VALUES (?, ?) ";
    private final String UPDATE_GAME_STAT = " UPDATE GAME_STAT  SET    VALUE = ?  WHERE  DIV = ? ";
    private final String SEARCH_GAME_STAT_LIST = " SELECT DIV, VALUE  FROM   GAME_STAT ";
    private final String SEARCH_GAME_STAT = " SELECT DIV, VALUE  FROM   GAME_STAT  WHERE  DIV = ? ";
    private final String DELETE_GAME_STAT = " DELETE FROM GAME_STAT ";

    public GameStatDAO(Context context) {
        super(context);
    }

    public List<Map<String, String>> selectGameStatList() {
        return selectList(SEARCH_GAME_STAT_LIST, null);
    }

    public Map<String, String> selectGameStatData(String div) {
        return selectData(SEARCH_GAME_STAT, new String[] {div});
    }

    public void insertGameStat(String[] queryArgs) {
        insertData(INSERT_GAME_STAT, queryArgs);
    }

    public void updateGameStat(String[] queryArgs) {
        updateData(UPDATE_GAME_STAT, queryArgs);
    }

    /**
     * queryArgs holds DIV then VALUE, the order the insert statement takes, so it is passed
     * through unchanged on the insert path.
     */
    public void saveGameStat(String[] queryArgs) {
        Map<String, String> data = selectGameStatData(queryArgs[0]);

        if (data.isEmpty() || data.get("DIV") == null) {
            insertGameStat(queryArgs);
        } else {
            // the update statement expects VALUE first, then DIV
            updateGameStat(new String[]{queryArgs[1], queryArgs[0]});
        }
    }

    /**
     * Updates the BEST_SCORE row through the object-based updateData; a count of 0 means no row
     * matched, so a row carrying the score is inserted and, if insert reports success, 1 is
     * returned instead.
     */
    public int updateBestScore(String bestScore) {
        GameStatVO where = new GameStatVO();
        where.setTableName("GAME_STAT");
        where.setDIV("BEST_SCORE");

        Map<String, String> value = new HashMap<>();
        value.put("VALUE", bestScore);

        int updateCount = updateData(value, where);

        if (updateCount == 0) {
            where.setVALUE(bestScore);
            boolean success = insert(where);

            if (success) {
                updateCount = 1;
            }
        }

        return updateCount;
    }

    /**
     * Returns 0 when no BEST_SCORE value is found; a stored value that is not an integer string
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int selectBestSocre() {
        Map<String, String> data = selectData(SEARCH_GAME_STAT, new String[] {"BEST_SCORE"});

        if (data.get("VALUE") == null) {
            return 0;
        } else {
            return Integer.parseInt(data.get("VALUE"));
        }
    }

    /**
     * Removes every row, not only one key.
     */
    public void deleteGameStat() {
        deleteData(DELETE_GAME_STAT);
    }
}
