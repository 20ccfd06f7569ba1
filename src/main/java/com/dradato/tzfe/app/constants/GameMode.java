package com.dradato.tzfe.app.constants;

/**
 * Game modes, passed as the "gameMode" extra. STAGE and WORLD are also the GAME_MODE values of
 * STAGE_INFO.
 */
public class GameMode {
    public static final String STAGE = "STAGE";
    public static final String WORLD = "WORLD";
    public static final String TIME = "TIME";
    public static final String TURN = "TURN";
    public static final String LIMIT = "LIMIT";
}
