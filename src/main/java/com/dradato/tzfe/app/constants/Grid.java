/*
 * Holds the board of a sliding-tile game as a square array of Tile references indexed [x][y],
 * where null marks a free cell. Tiles carry their own coordinates, so insertTile and removeTile
 * place them by reading those, while the lookup methods check bounds first and answer null off the
 * board. Free cells are reported as fresh Tile objects, from which randomAvailableCell picks one,
 * and getMaxValue scans occupied cells for the largest value.
 */
package com.dradato.tzfe.app.constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Grid {
    private final String TAG = this.getClass().getName();

    private int size;
    /**
     * Indexed first by x, then by y; each side has length size.
     */
    private Tile[][] cells;

    public Grid(int size) {
        this.size = size;
        this.cells = this.empty();
    }

    /**
     * A null previous state gives an empty board; otherwise the board is rebuilt from new Tile
     * objects, so later moves on this grid do not change the tiles in the passed array.
     */
    public Grid(int size, Tile[][] previousState) {
        this.size = size;
        if (previousState == null)
            this.cells = this.empty();
        else
            this.setCells(this.fromState(previousState));
    }

    public void setCells(Tile[][] cells) {
        this.cells = cells;
    }

    public Tile[][] getCells() {
        return this.cells;
    }

    // Build a grid of the specified size
    public Tile[][] empty() {
        Tile[][] cells = new Tile[size][size];

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                cells[x][y] = null;
            }
        }

        return cells;
    }

    /**
     * Copies only the position and value of each tile, leaving previousPosition and mergedFrom
     * unset in the copies; it reads state[x][y] for every x and y below size, so state must be at
     * least size by size.
     */
    public Tile[][] fromState(Tile[][] state) {
        Tile[][] cells = new Tile[size][size];

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                Tile tile = state[x][y];
                cells[x][y] = (tile != null) ? new Tile(tile.getX(), tile.getY(), tile.getValue()) : null;
            }
        }

        return cells;
    }

    // Find a random available position
    public Tile randomAvailableCell() {
        List<Tile> cells = availableCells();
        Tile resultCell = null;

        if (cells.size() > 0) {
            // Math.random() is in [0, 1), so the floored product stays inside the list: with 3
            // free cells, 0.7 gives 2.1, floored to index 2.
            resultCell = cells.get((int)Math.floor(Math.random() * cells.size()));
        }

        return resultCell;
    }

    /**
     * Each free cell becomes a new Tile at that position, which the two-argument constructor gives
     * the value 2; the list is empty on a full board.
     */
    public List<Tile> availableCells() {
        List<Tile> cells = new ArrayList<Tile>();

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (this.cells[x][y] == null) {
                    cells.add(new Tile(x, y));
                }
            }
        }

        return cells;
    }

    // Check if there are any cells available
    public boolean cellsAvailable() {
        return this.availableCells().size() > 0;
    }

    // Check if the specified cell is free
    public boolean cellAvailable(Tile cell) {
        return !this.cellOccupied(cell);
    }

    /**
     * A cell counts as occupied only when it holds a tile whose value is not zero, so a stored
     * zero-valued tile and an off-board position both read as free.
     */
    public boolean cellOccupied(Tile cell) {
        Tile cellContent = this.cellContent(cell);

        if (cellContent != null && !cellContent.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public Tile cellContent(Tile cell) {
        if (this.withinBounds(cell)) {
            return this.cells[cell.getX()][cell.getY()];
        } else {
            return null;
        }
    }

    public Tile cellContent(int x, int y) {
        if (this.withinBounds(x, y)) {
            return this.cells[x][y];
        } else {
            return null;
        }
    }

    /**
     * Writes without a bounds check, so coordinates outside the board throw
     * ArrayIndexOutOfBoundsException.
     */
    public void insertTile(Tile tile) {
        this.cells[tile.getX()][tile.getY()] = tile;
    }

    public void removeTile(Tile tile) {
        this.cells[tile.getX()][tile.getY()] = null;
    }

    public void replaceTile(int x, int y, Tile tile) {
        this.cells[x][y] = tile;
    }

    public boolean withinBounds(Tile cell) {
        return cell.getX() >= 0 && cell.getX() < this.size &&
                cell.getY() >= 0 && cell.getY() < this.size;
    }

    public boolean withinBounds(int x, int y) {
        return x >= 0 && x < this.size &&
                y >= 0 && y < this.size;
    }

    public String getMaxValue() {
        BigDecimal maxValue = new BigDecimal("2");

        for (int x = 0; x < this.size; x++) {
            for (int y = 0; y < this.size; y++) {
                Tile tile = this.cells[x][y];

                // Starting from 2 means an empty board, or one holding only smaller values, still
                // reports "2"; compareTo ignores scale, so 4 and 4.0 count as equal.
                if (tile != null && !tile.isEmpty() && maxValue.compareTo(tile.getValue()) < 0) {
                    maxValue = tile.getValue();
                }
            }
        }

        return maxValue.toString();
    }
}
