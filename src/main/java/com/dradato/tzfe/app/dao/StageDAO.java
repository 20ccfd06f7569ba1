/*
 * Reads and updates rows of the STAGE_INFO table, keyed by game mode, size and level, through the
 * query helpers inherited from CmonDAO. Each method binds a String array whose order matches the ?
 * placeholders of one SQL constant. updateStageClear runs its updates in a fixed order: it records
 * the first clearer of an unclaimed level, then lowers the stored turn count and raises the stored
 * score when the new values beat them, then reads the row back for logging. resetStage returns
 * every level of a mode to the unclaimed state that the first update looks for.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.List;
import java.util.Map;

public class StageDAO extends CmonDAO {

    // 스테이지 리스트 검색
    private final String SEARCH_STAGE_LIST =
            " SELECT GAME_MODE, SIZE, LEVEL, LEVEL_GOAL, DISP_GOAL, GOAL_TURN, CLEAR_TURN, CLEAR_SCORE, CLEAR_TIME, CLEAR_USER_ID, NATION, REWARD_ITEM_ID, REWARD_ITEM_CNT " +
            "  FROM   STAGE_INFO " +
            " WHERE  GAME_MODE = ? " +
            " AND    SIZE      = ? ";

    // 스테이지 정보 검색
    private final String SEARCH_STAGE_INFO =
            " SELECT GAME_MODE, SIZE, LEVEL, LEVEL_GOAL, DISP_GOAL, GOAL_TURN, CLEAR_TURN, CLEAR_SCORE, CLEAR_TIME, CLEAR_USER_ID, NATION, REWARD_ITEM_ID, REWARD_ITEM_CNT " +
            " FROM   STAGE_INFO " +
            " WHERE  GAME_MODE = ? " +
            " AND    SIZE      = ? " +
            " AND    LEVEL     = ? ";

    /**
     * Matches only a row whose CLEAR_USER_ID is '', the value resetStage writes, so a level is
     * claimed once; later clears leave the recorded user, time and nation alone.
     */
    private final String UPDATE_STAGE_CLEAR =
            " UPDATE STAGE_INFO " +
            " SET    CLEAR_TURN     = ?, " +
            "        CLEAR_SCORE    = ?, " +
            "        CLEAR_TIME     = ?, " +
            "        CLEAR_USER_ID  = ?, " +
            "        NATION         = ?  " +
            " WHERE  GAME_MODE      = ?  " +
            " AND    SIZE           = ?  " +
            " AND    LEVEL          = ?  " +
            " AND    CLEAR_USER_ID  = ''  ";

    /**
     * The strict > means the stored turn count only goes down: with 30 stored, a new 25 updates
     * the row, while a new 30 or 35 leaves it.
     */
    private final String UPDATE_STAGE_CLEAR_TURN =
            " UPDATE STAGE_INFO " +
            " SET    CLEAR_TURN = ? " +
            " WHERE  GAME_MODE  = ?  " +
            " AND    SIZE       = ?  " +
            " AND    LEVEL      = ?  " +
            " AND    CLEAR_TURN > ?  ";

    /**
     * The score rule mirrors the turn rule: the stored score only goes up, and an equal score
     * changes nothing.
     */
    private final String UPDATE_STAGE_CLEAR_SCORE =
            " UPDATE STAGE_INFO " +
            " SET    CLEAR_SCORE = ?  " +
            " WHERE  GAME_MODE   = ?  " +
            " AND    SIZE        = ?  " +
            " AND    LEVEL       = ?  " +
            " AND    CLEAR_SCORE < ?  ";

    /**
     * There is no SIZE or LEVEL filter, so every stage of the given mode is cleared.
     */
    private final String UPDATE_RESET_STAGE_INFO =
            " UPDATE STAGE_INFO " +
            " SET    CLEAR_TURN     = 0, " +
            "        CLEAR_SCORE    = 0, " +
            "        CLEAR_TIME     = '', " +
            "        CLEAR_USER_ID  = '', " +
            "        NATION         = ''  " +
            " WHERE  GAME_MODE      = ? ";


    public StageDAO(Context mContext) {
        super(mContext);
    }

    /**
     * 스테이지 리스트 검색
     *
     * @param gameMode
     * @param size
     * @return
     */
    public List<Map<String, String>> selectStageList(String gameMode, String size) {
        return super.selectList(SEARCH_STAGE_LIST, new String[]{gameMode, size});
    }

    /**
     * 스테이지 정보 검색
     *
     * @param gameMode
     * @param size
     * @param level
     * @return
     */
    public Map<String, String> selectStageInfo(String gameMode, String size, String level) {
        return super.selectData(SEARCH_STAGE_INFO, new String[]{gameMode, size, level});
    }

    /**
     * 스테이지 정보 수정
     * - STAGE 클리어 유저 UPDATE
     *
     * @param gameMode
     * @param size
     * @param level
     * @param clearTurn
     * @param clearScore
     * @param clearTime
     * @param clearUserId
     * @param nation
     */
    public void updateStageClear(String gameMode, String size, String level, String clearTurn, String clearScore, String clearTime, String clearUserId, String nation) {
        super.updateData(UPDATE_STAGE_CLEAR, new String[]{clearTurn, clearScore, clearTime, clearUserId, nation, gameMode, size, level});

        // Runs after the claim: on a first clear the row already holds these values, so the strict
        // comparisons skip it; on later clears they improve turn and score without changing the
        // recorded user.
        updateStageClearTurn(gameMode, size, level, clearTurn);

        updateStageClearScore(gameMode, size, level, clearScore);

        // Re-reads the row only to log it; nothing is returned.
        Map<String, String> map = selectStageInfo(gameMode, size, level);
        Utils.print("STAGE_DAO", map);
        System.out.println(map);
    }

    /**
     * 스테이지 정보 수정
     * - 클리어 턴 수 갱신
     *
     * @param gameMode
     * @param size
     * @param level
     * @param clearTurn
     */
    public void updateStageClearTurn(String gameMode, String size, String level, String clearTurn) {
        // clearTurn fills both the SET value and the final comparison placeholder.
        super.updateData(UPDATE_STAGE_CLEAR_TURN,new String[]{clearTurn, gameMode, size, level, clearTurn});
    }

    /**
     * 스테이지 정보 수정
     * - 클리어 스코어 갱신
     *
     * @param gameMode
     * @param size
     * @param level
     * @param clearScore
     */
    public void updateStageClearScore(String gameMode, String size, String level, String clearScore) {
        super.updateData(UPDATE_STAGE_CLEAR_SCORE,new String[]{clearScore, gameMode, size, level, clearScore});
    }

    /**
     * 스테이지 정보 초기화
     *
     * @param gameMode
     */
    public void resetStage(String gameMode) {
        super.updateData(UPDATE_RESET_STAGE_INFO, new String[]{gameMode});
    }
}
