/*
 * Models one game tile: its board coordinates, its numeric value as a BigDecimal, and the previous
 * position and merged source tiles that a move can record. Coordinates and value start at -1 until
 * a constructor sets them.
 */
package com.dradato.tzfe.app.constants;

import java.math.BigDecimal;
import java.util.List;

public class Tile {
    private BigDecimal TWO = new BigDecimal("2");

    private int x = -1;
    private int y = -1;
    private BigDecimal value = new BigDecimal("-1");
    private Tile previousPosition;
    private List<Tile> mergedFrom;

    /**
     * A tile made from coordinates alone gets the value 2.
     */
    public Tile(int x, int y) {
        this.x = x;
        this.y = y;

        this.value = TWO;
    }

    public Tile(int x, int y, BigDecimal value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    /**
     * Copies coordinates and value only; previousPosition and mergedFrom stay null.
     */
    public Tile(Tile tile) {
        this.x = tile.getX();
        this.y = tile.getY();
        this.value = tile.getValue();
    }

    /**
     * Coordinates come from decimal strings, and Integer.parseInt throws NumberFormatException on
     * text such as "a"; a null value falls back to -1.
     */
    public Tile(String x, String y, BigDecimal value) {
        this.x = Integer.parseInt(x);
        this.y = Integer.parseInt(y);
        if (value == null)
            this.value = new BigDecimal("-1");
        else
            this.value = value;
    }

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public Tile getPreviousPosition() {
        return previousPosition;
    }

    public void setPreviousPosition(Tile previousPosition) {
        this.previousPosition = previousPosition;
    }

    public List<Tile> getMergedFrom() {
        return mergedFrom;
    }

    public void setMergedFrom(List<Tile> mergedFrom) {
        this.mergedFrom = mergedFrom;
    }

    /**
     * Snapshots the current coordinates and value as a separate Tile before a move changes them.
     */
    public void savePosition() {
        this.previousPosition = new Tile(this.x, this.y, this.value);
    }

    public void updatePosition(Tile position) {
        this.x = position.getX();
        this.y = position.getY();
    }

    /**
     * Uses compareTo rather than equals so that zero at any scale, such as 0.00, counts as empty.
     */
    public boolean isEmpty() {
        if (this.value.compareTo(BigDecimal.ZERO) == 0)
            return true;
        else
            return false;
    }
}
