/*
 * Snapshot of one game: a grid, a BigDecimal score and over/won flags set at construction, plus
 * mode, tile size, level, goals, current turn, survival flag and item-use limit that start null,
 * false or 0 and are filled only through their setters.
 */
package com.dradato.tzfe.cmon.vo;

import com.dradato.tzfe.app.constants.Grid;

import java.math.BigDecimal;

public class GameState {
    private Grid grid;
    private BigDecimal score;
    private boolean over;
    private boolean won;

    private String gameMode;
    private String tileSize;
    private String level;
    private String levelGoal;
    private String dispGoal;
    /**
     * A BigDecimal, so it stays null until setCurrTurn runs; callers doing arithmetic on it must
     * set it first.
     */
    private BigDecimal currTurn;
    private boolean survivalYn;
    /**
     * Defaults to 0 until setItemUseLmtCnt is called.
     */
    private int itemUseLmtCnt;

    public GameState(Grid grid, BigDecimal score, boolean over, boolean won) {
        // Builds a new Grid from the passed grid's cell array, using the array's outer length as
        // the size argument, instead of keeping the passed reference; a null grid throws
        // NullPointerException here.
        this.grid = new Grid(grid.getCells().length, grid.getCells());
        // Score is stored as given, so a null score is accepted and surfaces only when read.
        this.setScore(score);
        this.setOver(over);
        this.setWon(won);
    }

    public Grid getGrid() {
        return grid;
    }

    /**
     * Unlike the constructor, this stores the given reference directly.
     */
    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public boolean isWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    public String getGameMode() {
        return gameMode;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public String getTileSize() {
        return tileSize;
    }

    public void setTileSize(String tileSize) {
        this.tileSize = tileSize;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelGoal() {
        return levelGoal;
    }

    public void setLevelGoal(String levelGoal) {
        this.levelGoal = levelGoal;
    }

    public String getDispGoal() {
        return dispGoal;
    }

    public void setDispGoal(String dispGoal) {
        this.dispGoal = dispGoal;
    }

    public BigDecimal getCurrTurn() {
        return currTurn;
    }

    public void setCurrTurn(BigDecimal currTurn) {
        this.currTurn = currTurn;
    }

    public boolean isSurvivalYn() {
        return survivalYn;
    }

    public void setSurvivalYn(boolean survivalYn) {
        this.survivalYn = survivalYn;
    }

    public int getItemUseLmtCnt() {
        return itemUseLmtCnt;
    }

    public void setItemUseLmtCnt(int itemUseLmtCnt) {
        this.itemUseLmtCnt = itemUseLmtCnt;
    }
}
