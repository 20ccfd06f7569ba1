/*
 * Keeps the best score, the current GameState and an undo stack of GameStates in one in-memory
 * map. Game code records the current state with setGameState and adds states with pushGameState,
 * which caps the stack at 51 entries. Undo calls popGameState, which skips an entry equal to the
 * current state and leaves the returned state on top. clearGameState drops the current state and
 * installs a fresh empty stack.
 */
package com.dradato.tzfe.app;

import android.util.Log;

import com.dradato.tzfe.app.constants.Tile;
import com.dradato.tzfe.cmon.vo.GameState;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class StorageManager {

    private final String TAG = "StorageManager";

    /**
     * Values have mixed types under fixed keys and are cast back on each read.
     */
    Map<String, Object> storage;

    private final String bestScoreKey = "bestScore";

    private final String gameStateKey = "gameState";

    private final String gameStateStackKey = "gameStateStack";

    // 현재의 GameState를 저장
    // Undo 기능을 사용하기 위한 GameState Stack 저장
    public StorageManager() {
        storage = new HashMap<>();

        // Seeds the score so that the unboxing cast in getBestScore never sees a missing value.
        setBestScore(0);

        Stack<GameState> gameStatesStack = new Stack<>();
        storage.put(gameStateStackKey, gameStatesStack);
    }

    public void setGameState(GameState gameState) {
        storage.put(gameStateKey, gameState);
    }

    public void clearGameState() {
        // 현재 게임 상태 제거
        storage.remove(gameStateKey);

        // 이동 목록 스택 제거
        Stack<GameState> gameStatesStack = new Stack<>();
        storage.put(gameStateStackKey, gameStatesStack);
    }

    @SuppressWarnings("unchecked")
    public GameState popGameState() {
        // 이동 목록 가져오기
        Stack<GameState> gameStatesStack = (Stack<GameState>) storage.get(gameStateStackKey);

        // 현재 게임 상태 가져오기
        GameState activeState = (GameState) storage.get(gameStateKey);

        GameState poppedState = null;

        Log.d(TAG, "POP STACK SIZE : " + gameStatesStack.size());

        // Stack [A,B,C] with current C: pop C, which equals current, so pop B. B is pushed back,
        // leaving [A,B], and B is returned.
        if (gameStatesStack.size() > 0) {
            poppedState = gameStatesStack.pop();

            if (activeState.equals(poppedState)) {
                poppedState = gameStatesStack.pop();
            }
        } else {
            poppedState = null;
        }

        // Re-pushing keeps the returned state as the top entry. When the stack was empty, null is
        // pushed.
        gameStatesStack.push(poppedState);

        Log.d(TAG, "         POP               : " + gameStatesStack.size());

        logGameState(TAG, poppedState);

        storage.put(gameStateStackKey, gameStatesStack);

        return poppedState;
    }

    @SuppressWarnings("unchecked")
    public void pushGameState(GameState gameState)
    {
        Stack<GameState> gameStatesStack = (Stack<GameState>) storage.get(gameStateStackKey);

        Log.d(TAG, "PUSH BEFORE STACK SIZE : " + gameStatesStack.size());
        logGameState(TAG, gameState);

        if (gameStatesStack != null && gameStatesStack.size() > 0) {

            // undo 최대 횟수 제한 : 50개 초과 시 가장 오래된 상태 제거
            if (gameStatesStack.size() > 50) {
                gameStatesStack.remove(0);
            }
        } else {
            gameStatesStack = new Stack<>();
        }

        // 이동 목록 저장
        gameStatesStack.add(gameState);

        // 이동 목록 세팅
        storage.put(gameStateStackKey, gameStatesStack);
    }

    public int getLengthOfGameStatesStack() {
        Stack<GameState> gameStatesStack = (Stack<GameState>) storage.get(gameStateStackKey);

        // The count includes the entry that popGameState pushes back.
        return gameStatesStack.size();
    }

    public int getBestScore() {
        return (int) storage.get(bestScoreKey);
    }

    public void setBestScore(int score) {
        storage.put(bestScoreKey, score);
    }

    /**
     * Logs x, y and value for each non-null cell, followed by score, over and won flags.
     */
    public void logGameState(String tag, GameState gameState) {
        Log.d(tag, "=============================================");
        Log.d(tag, "         GameState object value");
        Log.d(tag, "=============================================");

        if (gameState == null) {
            Log.d(tag, "GameState object is null");
        } else {
            Tile[][] gridTiles = gameState.getGrid().getCells();

            for (Tile[] rows : gridTiles) {
                for (Tile tile : rows) {
                    if (tile != null) {
                        Log.d(tag, "TILE X/Y/VALUE : " + tile.getX() + "/" + tile.getY() + "/" + tile.getValue());
                    }
                }
            }

            Log.d(tag, "GAME STATE SCORE : " + gameState.getScore());
            Log.d(tag, "GAME STATE OVER : " + gameState.isOver());
            Log.d(tag, "GAME STATE WON : " + gameState.isWon());
            Log.d(tag, "=============================================");
        }
    }
}
