/*
 * Plays GameManager boards through the screen the way a player does and reads results back from
 * the drawn tiles and labels. stage() builds the intent StageManager would send from a STAGE_INFO
 * row. openSaved() first writes a 4x4 game into the save tables so the board opens on known tiles.
 * board() rebuilds the grid from each tile's margins in tileLayout, swipe() sends a touch sequence
 * to touchLayout, and useItem() presses an item button and then a tile. Both swipe() and useItem()
 * idle the looper so the game's work finishes before any check. In these tests every move that
 * shifts tiles adds one new tile, so checks after a move count tiles or read cells the new tile
 * cannot have filled.
 */
package com.dradato.tzfe.app;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.constants.GameMode;
import com.dradato.tzfe.app.dao.GameStatDAO;
import com.dradato.tzfe.app.dao.SaveGameDAO;
import com.dradato.tzfe.app.dao.StageDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Playing a board: opening, swipes, resume and items. Boards are opened with the extras
 * StageManager sends for a row of STAGE_INFO; a fixed board is a game saved earlier.
 */
public class GamePlayTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openApp() {
        // Launched fresh before each test; stage() and the DAOs use it as their context.
        main = launch();
    }

    private Intent stage(String size, String level) {
        // Every extra is the string read from the row, so GameManager gets the size, level and
        // goals just as it would from the stage list.
        Map<String, String> info = new StageDAO(main).selectStageInfo(GameMode.STAGE, size, level);
        Intent intent = new Intent(main, GameManager.class);
        intent.putExtra("gameMode", GameMode.STAGE);
        intent.putExtra("tileSize", info.get("SIZE"));
        intent.putExtra("level", info.get("LEVEL"));
        intent.putExtra("levelGoal", info.get("LEVEL_GOAL"));
        intent.putExtra("dispGoal", info.get("DISP_GOAL"));
        intent.putExtra("goalTurn", info.get("GOAL_TURN"));
        return intent;
    }

    /** Opens a 4x4 stage on a game saved with these rows, top row first ("." is empty). */
    private GameManager openSaved(String level, String... rows) {
        SaveGameDAO saveGame = new SaveGameDAO(main);
        GameStatDAO gameStat = new GameStatDAO(main);
        // Old save rows and stats are cleared, so only the cells written below exist when the game
        // loads.
        saveGame.deleteSaveGame();
        gameStat.deleteGameStat();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // rows[y] is row y, and its x-th word is column x; "." is saved as an empty value.
                String value = rows[y].split(" ")[x];
                saveGame.insertSaveGame(new String[]{String.valueOf(x), String.valueOf(y), ".".equals(value) ? "" : value});
            }
        }
        // Score and turn start at 0, so later counts come from the moves alone.
        gameStat.insertGameStat(new String[]{"SCORE", "0"});
        gameStat.insertGameStat(new String[]{"CURR_TURN", "0"});
        return (GameManager) start(stage("4", level));
    }

    /** The board as drawn, top row first ("." is empty). */
    private static String[] board(GameManager game) {
        FrameLayout tiles = game.findViewById(R.id.tileLayout);
        // The grid size comes from the intent extra, so the same code reads 4x4 and 6x6 boards.
        int size = Integer.parseInt(game.getIntent().getStringExtra("tileSize"));
        String[][] cells = new String[size][size];
        for (String[] row : cells) {
            Arrays.fill(row, ".");
        }
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Button tile = (Button) tiles.getChildAt(i);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) tile.getLayoutParams();
            // A tile's margin over the layout size gives its cell: on a 400-pixel-wide 4x4 layout,
            // a leftMargin of 200 gives 200*4/400 = column 2.
            cells[at.topMargin * size / tiles.getHeight()][at.leftMargin * size / tiles.getWidth()] = tile.getText().toString();
        }
        String[] rows = new String[size];
        for (int y = 0; y < size; y++) {
            rows[y] = String.join(" ", cells[y]);
        }
        return rows;
    }

    private static int tileCount(GameManager game) {
        return ((FrameLayout) game.findViewById(R.id.tileLayout)).getChildCount();
    }

    /** A fling across the board through its touch listener; dx, dy is -1, 0 or 1. */
    private static void swipe(GameManager game, int dx, int dy) {
        View touch = game.findViewById(R.id.touchLayout);
        float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The fling starts 120 pixels behind the centre and ends 120 pixels past it, all within 20
        // ms; a dx of -1 runs from x+120 to x-120, which is a leftward fling.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - dx * 120, y - dy * 120, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx * 120, y + dy * 120, 0));
        // Lets the game's queued work run, so the board and labels are updated before checking.
        idle();
    }

    /** Presses an item button, then the tile at column x, row y on a 4x4 board (any tile when x is -1). */
    private static void useItem(GameManager game, int button, int x, int y) {
        click(game, button);
        FrameLayout tiles = game.findViewById(R.id.tileLayout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) tiles.getChildAt(i).getLayoutParams();
            // An x of -1 takes the first child; otherwise this is the same margin-to-cell sum as
            // board(), on a 4-cell grid.
            if (x == -1 || (at.leftMargin * 4 / tiles.getWidth() == x && at.topMargin * 4 / tiles.getHeight() == y)) {
                tiles.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Reached when no tile sits on the requested cell.
        throw new AssertionError("no tile at " + x + "," + y);
    }

    private static void assertRefused(GameManager game, int button, int x, int y, int message) {
        // Cleared first so lastToast() reports this attempt and not an earlier one.
        ShadowToast.reset();
        useItem(game, button, x, y);
        assertEquals(game.getString(message), lastToast());
    }

    @Test
    public void aNewBoardOpensWithTwoTilesAndItsCounters() {
        GameManager game = (GameManager) start(stage("4", "1"));

        assertEquals(2, tileCount(game));
        // Each opening tile is a 2 or a 4, so the max shown depends on whether a 4 came up.
        String max = String.join(" ", board(game)).contains("4") ? "4" : "2";
        assertEquals(max, text(game, R.id.tvMaxValue));
        // Level 1 of size 4 has the goal 32; every item starts at 5, with 5 uses left.
        assertEquals("32", text(game, R.id.tvGoal));
        assertEquals("0", text(game, R.id.tvScore));
        assertEquals("0", text(game, R.id.tvCurrTurn));
        assertEquals("0", text(game, R.id.tvBestScore));
        assertEquals("X 5", text(game, R.id.tvItem01));
        assertEquals("5", text(game, R.id.tvAvailUseItemCnt));
    }

    @Test
    public void aFlingSlidesAndMergesTilesAndCountsTheTurn() {
        GameManager game = openSaved("10", ". . . .", ". 2 . 2", ". . . .", ". . . .");

        // Row 1 ". 2 . 2" slides left into one 4 in column 0; one new tile makes two tiles, and
        // the merge scores 4.
        swipe(game, -1, 0);

        assertEquals("4", board(game)[1].split(" ")[0]);
        assertEquals(2, tileCount(game));
        assertEquals("4", text(game, R.id.tvScore));
        assertEquals("4", text(game, R.id.tvBestScore));
        assertEquals("4", text(game, R.id.tvMaxValue));
        assertEquals("1", text(game, R.id.tvCurrTurn));
    }

    @Test
    public void eachTileMergesOncePerMoveAndASwipeThatMovesNothingAddsNoTileNorTurn() {
        GameManager game = openSaved("10",
                "2 4 2 .",
                "2 4 2 .",
                "2 8 4 .",
                "2 . . .");

        // No row can shift or merge left, so no tile is added and the turn stays at 0.
        swipe(game, -1, 0);
        assertEquals(10, tileCount(game));
        assertEquals("2 8 4 .", board(game)[2]);
        assertEquals("0", text(game, R.id.tvCurrTurn));

        // On the up swipe, column 0's four 2s make two 4s rather than one 8, column 1's 4, 4, 8
        // becomes 8, 8, and column 2's 2, 2, 4 becomes 4, 4. The four merges score 4+4+8+4 = 20
        // and leave 6 tiles, and one new tile makes 7.
        swipe(game, 0, -1);
        String[] rows = board(game);
        assertTrue(rows[0], rows[0].startsWith("4 8 4"));
        assertTrue(rows[1], rows[1].startsWith("4 8 4"));
        assertEquals(7, tileCount(game));
        assertEquals("20", text(game, R.id.tvScore));
        assertEquals("1", text(game, R.id.tvCurrTurn));
    }

    @Test
    public void aBoardIsOverOnlyWhenItIsFullAndNoNeighboursMatch() {
        GameManager game = openSaved("10",
                "2 2 8 2",
                "32 64 128 4",
                "4 8 16 32",
                "32 64 128 256");
        // "2 2 8 2" becomes "4 8 2" plus a new tile at the end. A new 2 would match the 2 beside
        // it and a new 4 the 4 below it, so the game goes on.
        swipe(game, -1, 0);
        assertEquals(16, tileCount(game));
        assertNull(ShadowDialog.getLatestDialog());

        game = openSaved("10",
                "2 2 8 16",
                "32 64 128 256",
                "4 8 16 32",
                "32 64 128 256");
        // "2 2 8 16" becomes "4 8 16" plus a new tile next to the 16 and above a 256. Whether the
        // new tile is 2 or 4 it matches neither, and no other neighbours are equal, so the
        // survival dialog opens.
        swipe(game, -1, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SurvivalDialogManager);
    }

    @Test
    public void reopeningTheBoardRestoresItAsAfterTheLastMove() throws Exception {
        Intent intent = stage("6", "10");
        GameManager game = (GameManager) start(intent);
        int[][] directions = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
        // Thirty swipes taken in turn left, up, right and down, then one random remove, build a
        // board whose state after the last action is saved.
        for (int move = 0; move < 30; move++) {
            swipe(game, directions[move % 4][0], directions[move % 4][1]);
        }
        useItem(game, R.id.btnItem03, -1, -1);
        String[] before = board(game);
        int[] shown = {R.id.tvScore, R.id.tvBestScore, R.id.tvCurrTurn, R.id.tvMaxValue, R.id.tvAvailUseItemCnt, R.id.tvItem03};
        String[] texts = new String[shown.length];
        for (int i = 0; i < shown.length; i++) {
            texts[i] = text(game, shown[i]);
        }
        assertEquals("4", texts[4]);
        // The save holds one row per cell of the 6x6 board, and the one item used leaves 4 uses.
        assertEquals(36, new SaveGameDAO(main).selectSaveGameList().size());

        // The new process and launch start from the stored tables only, so the same board and
        // labels must be rebuilt from them.
        newProcess();
        main = launch();
        GameManager reopened = (GameManager) start(intent);

        assertEquals(Arrays.asList(before), Arrays.asList(board(reopened)));
        for (int i = 0; i < shown.length; i++) {
            assertEquals(texts[i], text(reopened, shown[i]));
        }
    }

    @Test
    public void aRestoredBoardKeepsItsOwnGoalWhicheverStageIsTapped() throws Exception {
        // The board is saved under level 4, and then the game is started from level 1's stage.
        openSaved("4", "16 16 . .", ". . . .", ". . . .", ". . . .");
        newProcess();
        main = launch();
        GameManager game = (GameManager) start(stage("4", "1"));

        // The goal label follows the saved level, and 16+16 making 32, which is level 1's goal,
        // does not end the game.
        assertEquals(stage("4", "4").getStringExtra("dispGoal"), text(game, R.id.tvGoal));
        swipe(game, -1, 0);
        assertEquals("32", board(game)[0].split(" ")[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachItemAppliesToTheTappedTileAndCountsDown() {
        GameManager game = openSaved("10",
                "2 4 8 16",
                "32 . . .",
                ". . . .",
                "4 . . 16");

        // Multiply turns the 4 into 8, divide turns that 8 into 4, and choice remove takes the 16,
        // leaving the 32 below as the max.
        useItem(game, R.id.btnItem05, 1, 0);
        assertEquals("2 8 8 16", board(game)[0]);
        useItem(game, R.id.btnItem06, 2, 0);
        assertEquals("2 8 4 16", board(game)[0]);
        useItem(game, R.id.btnItem03, 3, 0);
        assertEquals("2 8 4 .", board(game)[0]);
        assertEquals("32", text(game, R.id.tvMaxValue));
        // Column remove on column 0 takes 2, 32 and 4, so the max drops to 16; row remove on row 0
        // then clears the 8 and the 4. No new tile appears after an item.
        useItem(game, R.id.btnItem01, 0, 0);
        assertEquals(Arrays.asList(". 8 4 .", ". . . .", ". . . .", ". . . 16"), Arrays.asList(board(game)));
        assertEquals("16", text(game, R.id.tvMaxValue));
        useItem(game, R.id.btnItem02, 1, 0);
        assertEquals(Arrays.asList(". . . .", ". . . .", ". . . .", ". . . 16"), Arrays.asList(board(game)));

        // Each of the five items used goes from 5 to 4. Five uses exhaust the board's allowance,
        // so item 4 is refused with the limit toast and the touch layer stays shown.
        for (int label : new int[]{R.id.tvItem01, R.id.tvItem02, R.id.tvItem03, R.id.tvItem05, R.id.tvItem06}) {
            assertEquals("X 4", text(game, label));
        }
        assertEquals("X 5", text(game, R.id.tvItem04));
        assertEquals("0", text(game, R.id.tvAvailUseItemCnt));

        click(game, R.id.btnItem04);
        assertEquals(game.getString(R.string.game_item_use_limit), lastToast());
        assertTrue(shown(game, R.id.touchLayout));
    }

    @Test
    public void randomRemoveTakesOneTileButNeverTheLast() {
        GameManager game = (GameManager) start(stage("4", "1"));

        // Item 4 removes one of the two opening tiles at random.
        useItem(game, R.id.btnItem04, -1, -1);
        assertEquals(1, tileCount(game));
        assertEquals("X 4", text(game, R.id.tvItem04));
        assertEquals("4", text(game, R.id.tvAvailUseItemCnt));

        // With one tile left, the same item is refused, and neither its count nor the uses left
        // change.
        assertRefused(game, R.id.btnItem04, -1, -1, R.string.game_item_use_fail);
        assertEquals(1, tileCount(game));
        assertEquals("X 4", text(game, R.id.tvItem04));
        assertEquals("4", text(game, R.id.tvAvailUseItemCnt));
    }

    @Test
    public void refusedItemsToastAndCostNothing() {
        GameManager game = openSaved("1", "2 16 . .", ". . . .", ". . . .", ". . . .");

        // Removing row 0 would take every tile, 16 doubled would reach level 1's goal of 32, and
        // the 2 is not divided.
        assertRefused(game, R.id.btnItem02, 0, 0, R.string.game_item_use_fail);
        assertRefused(game, R.id.btnItem05, 1, 0, R.string.game_item_use_finish_fail);
        assertRefused(game, R.id.btnItem06, 0, 0, R.string.game_item_use_divide_fail);
        // Column 0 holds only the 2, so this removal goes through and leaves the 16 as the last
        // tile, which column and choice remove then refuse.
        useItem(game, R.id.btnItem01, 0, 0);
        assertEquals(". 16 . .", board(game)[0]);
        assertRefused(game, R.id.btnItem01, 1, 0, R.string.game_item_use_fail);
        assertRefused(game, R.id.btnItem03, 1, 0, R.string.game_item_use_fail);

        assertEquals(". 16 . .", board(game)[0]);
        // Only the one successful item is paid for: item 1 shows 4, the rest show 5, and 4 uses
        // are left.
        assertEquals("X 4", text(game, R.id.tvItem01));
        for (int label : new int[]{R.id.tvItem02, R.id.tvItem03, R.id.tvItem05, R.id.tvItem06}) {
            assertEquals("X 5", text(game, label));
        }
        assertEquals("4", text(game, R.id.tvAvailUseItemCnt));
        assertTrue(shown(game, R.id.touchLayout));
    }
}
