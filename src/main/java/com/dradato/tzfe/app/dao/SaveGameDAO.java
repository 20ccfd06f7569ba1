/*
 * Persists a saved board in SAVE_GAME as one row per cell holding X, Y and VALUE, read back sorted
 * by X and then Y.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.List;
import java.util.Map;

public class SaveGameDAO extends CmonDAO {
    private final String INSERT_SAVE_GAME = " INSERT INTO SAVE_GAME (X, Y, VALUE) VALUES (?, ?, ?) ";
    private final String UPDATE_SAVE_GAME = " UPDATE SAVE_GAME " +
            " SET    VALUE = ? " +
            " WHERE  X = ? " +
            " AND    Y = ? ";
    private final String SEARCH_SAVE_GAME_LIST = " SELECT X, Y, VALUE " +
            " FROM   SAVE_GAME " +
            " ORDER BY X ASC, Y ASC ";
    private final String DELETE_SAVE_GAME = " DELETE FROM SAVE_GAME ";

    public SaveGameDAO(Context context) {
        super(context);
    }

    /**
     * The empty argument array binds no parameters.
     */
    public List<Map<String, String>> selectSaveGameList() {
        return selectList(SEARCH_SAVE_GAME_LIST, new String[0]);
    }

    public void insertSaveGame(String[] values) {
        insertData(INSERT_SAVE_GAME, values);
    }

    /**
     * Removes all saved cells at once; insertSaveGame only adds rows, so earlier rows stay until
     * this runs.
     */
    public void deleteSaveGame() {
        deleteData(DELETE_SAVE_GAME);
    }
}
