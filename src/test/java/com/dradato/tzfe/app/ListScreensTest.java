/*
 * Robolectric tests of the list screens opened from MainActivity's buttons: stages, world stages,
 * the three world-record tabs and the all-clear ranking. Local clears are written with StageDAO,
 * and server records go through WorldRecord and Record as the game writes them, with idle()
 * letting the writes and the screen's reads finish. Rows are read by asking each list's adapter
 * for a view at a position, and taps go through performItemClick, so checks do not depend on which
 * rows are laid out. Spinner choices and tab clicks reload a list, and each is followed by idle()
 * before it is read.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.GameStatDAO;
import com.dradato.tzfe.app.dao.SaveGameDAO;
import com.dradato.tzfe.app.dao.StageDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.firebase.Record;
import com.dradato.tzfe.cmon.firebase.WorldRecord;
import com.dradato.tzfe.cmon.vo.Clear;
import com.dradato.tzfe.cmon.vo.World;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stage list, the world list, the world-records tabs and the all-clear ranking (4 X 4 is the start size). */
public class ListScreensTest extends AppTestCase {

    /**
     * The launched main activity; it is both the Context for the DAOs and writers and the screen
     * whose buttons open the lists.
     */
    private MainActivity main;

    /** A player an earlier start registered: only a later start gives the app its id and uuid. */
    private void returningPlayer() throws Exception {
        // The first launch only registers the player; the test uses the activity from the second
        // launch, after newProcess.
        launch();
        newProcess();
        main = launch();
    }

    private Activity open(int button) {
        // Clicks the main-screen button and starts whichever activity that click requested.
        click(main, button);
        return startNext(main);
    }

    /** The row a list shows at this position, as the user sees it. */
    private static View row(Activity screen, int list, int position) {
        ListView lv = screen.findViewById(list);
        // Passing null as the recycled view makes the adapter build a new row, so any position can
        // be read, even one off screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // Gives 0 when the ImageView has no drawable, so an unset icon can be checked with
        // assertEquals(0, ...).
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static void tap(Activity screen, int list, int position) {
        ListView lv = screen.findViewById(list);
        // The row, its position and position again as the item id go to the list's click listener,
        // the same path a finger tap takes.
        lv.performItemClick(row(screen, list, position), position, position);
        idle();
    }

    private static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Another player's world clear, written as GameManager writes one. */
    private void worldClear(String size, String level, String user, String score, String turn) {
        // The arguments are size, level, user, "us", clear time, score and turn.
        new WorldRecord(main).setRecord(new World(size, level, user, "us", "2024-01-02 03:04:05", score, turn));
        idle();
    }

    /** An all-clear, written as GameManager writes one. */
    private void allClear(String size, String user, String uuid) {
        // Every record is written with 0L in the rank slot, yet
        // recordsPastRankNineGetTheNextRankAndListInRankOrder sees ranks 1 to 11, so the rank
        // shown does not come from this argument.
        new Record(main).setRecord(new Clear(size, 0L, user, "us", "20240102030405", uuid));
        idle();
    }

    @Test
    public void stageListShowsStagesAndPlaysOpenOnesWhoseClearShowsOnReturn() throws Exception {
        returningPlayer();
        click(main, R.id.btnMainStage);
        // The started intent is built through a controller instead of startNext, so the test can
        // pause, stop, restart and resume the same stage screen around the game.
        ActivityController<StageManager> stages = Robolectric.buildActivity(StageManager.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        StageManager screen = stages.get();
        // The start size lists 17 stages; stage 1 has goal 32 and a reward of 20 hearts, and shows
        // neither the complete icon nor the reward-taken mark.
        assertEquals(17, ((ListView) screen.findViewById(R.id.lvStage)).getCount());
        View first = row(screen, R.id.lvStage, 0);
        assertEquals("1", text(first, R.id.tvStageLevel));
        assertEquals("32", text(first, R.id.tvStageLevelGoal));
        assertEquals("20", text(first, R.id.tvStageRewardItemCnt));
        assertEquals(R.drawable.icon_heart_04, image(first, R.id.ivStageRewardItem));
        assertEquals(0, image(first, R.id.ivStageComplete));
        assertEquals(View.GONE, first.findViewById(R.id.ivStageRewardItemGetYn).getVisibility());

        tap(screen, R.id.lvStage, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameManager.class.getName(), play.getComponent().getClassName());
        assertEquals("STAGE", play.getStringExtra("gameMode"));
        assertEquals("4", play.getStringExtra("tileSize"));
        assertEquals("1", play.getStringExtra("level"));
        assertEquals("32", play.getStringExtra("levelGoal"));
        assertEquals("32", play.getStringExtra("dispGoal"));

        // The board resumes with two 16s side by side; one swipe left makes 32 and clears stage 1.
        stages.pause().stop();
        // The intent carries no goalTurn extra here, so saveBoard stores whatever getStringExtra
        // returns for it.
        saveBoard(play, new int[][]{{16, 16, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        swipeLeft((GameManager) start(play));
        stages.restart().resume();
        idle();

        // The row is built again after the restart, so it reflects the reloaded stage data:
        // complete icon and reward-taken mark both shown.
        first = row(screen, R.id.lvStage, 0);
        assertEquals(R.drawable.icon_complete_03, image(first, R.id.ivStageComplete));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivStageRewardItemGetYn).getVisibility());
        // Level 2 starts because level 1 is now cleared; in the next test the same tap gives a
        // toast.
        tap(screen, R.id.lvStage, 1);
        assertEquals("2", shadowOf(screen).getNextStartedActivity().getStringExtra("level"));

        choose(screen, R.id.spStageTileSize, 0);
        // Spinner position 0 lists 10 stages, and its first one is not complete, since the clear
        // was on the start size.
        assertEquals(10, ((ListView) screen.findViewById(R.id.lvStage)).getCount());
        assertEquals(0, image(row(screen, R.id.lvStage, 0), R.id.ivStageComplete));
    }

    @Test
    public void aLockedStageToastsAndStartsNothing() {
        main = launch();
        Activity screen = open(R.id.btnMainStage);
        tap(screen, R.id.lvStage, 1);
        assertEquals(screen.getString(R.string.stage_not_clear), lastToast());
        // A locked stage gives the toast and starts no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Leaves the saved board the game resumes, as its own save does. */
    private void saveBoard(Intent play, int[][] rows) {
        GameStatDAO stat = new GameStatDAO(main);
        // Each pair is one key and value for insertGameStat, with the mode, size, level and goals
        // copied from the intent the stage list sent.
        String[][] stats = {{"SCORE", "0"}, {"OVER", "0"}, {"WON", "0"}, {"GAME_MODE", play.getStringExtra("gameMode")},
                {"TILE_SIZE", play.getStringExtra("tileSize")}, {"LEVEL", play.getStringExtra("level")},
                {"LEVEL_GOAL", play.getStringExtra("levelGoal")}, {"DISP_GOAL", play.getStringExtra("dispGoal")},
                {"GOAL_TURN", play.getStringExtra("goalTurn")}, {"CURR_TURN", "0"}, {"SURVIVAL_YN", "0"}, {"ITEM_USE_LMT_CNT", "5"}};
        for (String[] s : stats) {
            stat.insertGameStat(s);
        }
        SaveGameDAO save = new SaveGameDAO(main);
        // Same cell layout as the game's save: x is the column, y the row of the rows array, and
        // an empty cell is stored as an empty string.
        for (int x = 0; x < rows.length; x++) {
            for (int y = 0; y < rows.length; y++) {
                save.insertSaveGame(new String[]{String.valueOf(x), String.valueOf(y), rows[y][x] == 0 ? "" : String.valueOf(rows[y][x])});
            }
        }
    }

    private static void swipeLeft(GameManager game) {
        View board = game.findViewById(R.id.touchLayout);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // A 250-pixel drag to the left in two steps over 20 ms, from (300,300) to (50,300).
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 175, 300, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 300, 0));
        idle();
    }

    @Test
    public void worldListShowsWorldStagesFilledFromServerRecordsWhereNoLocalClearExists() throws Exception {
        returningPlayer();
        // Server clears by another player on levels 1 and 2; level 1 also gets a local clear
        // below, level 2 does not.
        worldClear("4", "1", "rival", "300", "20");
        worldClear("4", "2", "rival", "700", "40");
        AppApplication app = (AppApplication) main.getApplication();
        new StageDAO(main).updateStageClear("WORLD", "4", "1", "15", "400", "2024-05-06 07:08:09", app.getAppUserId(), "kr");

        Activity screen = open(R.id.btnMainWorld);
        assertEquals(17, ((ListView) screen.findViewById(R.id.lvWorld)).getCount());
        View first = row(screen, R.id.lvWorld, 0);
        // The first world stage carries a reward of 50.
        assertEquals("50", text(first, R.id.tvWorldRewardItemCnt));
        // Level 1 shows the local clear's user and time rather than the server's record.
        assertEquals(app.getAppUserId(), text(first, R.id.tvWorldClearUserId));
        assertEquals("2024-05-06 07:08:09", text(first, R.id.tvWorldClearTime));
        View second = row(screen, R.id.lvWorld, 1);
        // Level 2 has no local clear, so it is filled from the rival's server record.
        assertEquals("rival", text(second, R.id.tvWorldClearUserId));
        assertEquals("2024-01-02 03:04:05", text(second, R.id.tvWorldClearTime));
        // Level 3 has no clear anywhere, so its user field is empty.
        assertEquals("", text(row(screen, R.id.lvWorld, 2), R.id.tvWorldClearUserId));

        // Level 3 opens because level 2 has a clear; level 4 stays locked because level 3 has
        // none.
        tap(screen, R.id.lvWorld, 2);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("WORLD", play.getStringExtra("gameMode"));
        assertEquals("3", play.getStringExtra("level"));
        tap(screen, R.id.lvWorld, 3);
        assertEquals(screen.getString(R.string.stage_not_clear), lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void worldListFillsAStageFromItsServerRecordWhateverTheNumberOfRecords() {
        main = launch();
        // Only level 2 has a record and level 1 has no clear at all; level 2 is still filled from
        // it and level 3 still opens.
        worldClear("4", "2", "rival", "700", "40");

        Activity screen = open(R.id.btnMainWorld);
        assertEquals("rival", text(row(screen, R.id.lvWorld, 1), R.id.tvWorldClearUserId));
        tap(screen, R.id.lvWorld, 2);
        assertEquals("3", shadowOf(screen).getNextStartedActivity().getStringExtra("level"));
    }

    @Test
    public void worldRecordsShowTheirThreeTabsAndReloadOnSizeOrTab() {
        main = launch();
        worldClear("4", "1", "rival", "300", "20");
        // Two clears of level 1: rival first with 20 turns and 300, champ second with 18 turns and
        // 500.
        worldClear("4", "1", "champ", "500", "18");
        worldClear("5", "1", "big", "900", "30");

        Activity screen = open(R.id.btnMainWorldAdvance);
        TabHost tabs = screen.findViewById(R.id.tabHost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        View first = row(screen, R.id.lvWorldMinTurn, 0);
        // The first tab ranks by turns, so champ's 18 beats rival's 20.
        assertEquals("18", text(first, R.id.tvWorldMinTurn));
        assertEquals("champ", text(first, R.id.tvWorldMinTurnClearUserId));

        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        first = row(screen, R.id.lvWorldFirstClear, 0);
        // The second tab ranks by order of clearing, so rival, written first, leads.
        assertEquals("rival", text(first, R.id.tvWorldFirstClearUserId));
        assertEquals("2024-01-02 03:04:05", text(first, R.id.tvWorldFirstClearTime));

        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        first = row(screen, R.id.lvWorldMaxValue, 0);
        // The third tab ranks by value, so champ's 500 beats rival's 300.
        assertEquals("500", text(first, R.id.tvWorldMaxValue));
        assertEquals("champ", text(first, R.id.tvWorldMaxValueClearUserId));

        choose(screen, R.id.spWorldTileSize, 2);
        // Spinner position 2 lists 26 rows, and its first row holds the size-5 record, so the
        // reload follows the chosen size.
        assertEquals(26, ((ListView) screen.findViewById(R.id.lvWorldMaxValue)).getCount());
        first = row(screen, R.id.lvWorldMaxValue, 0);
        assertEquals("900", text(first, R.id.tvWorldMaxValue));
        assertEquals("big", text(first, R.id.tvWorldMaxValueClearUserId));
    }

    @Test
    public void worldRecordsShowAStageHolderWhateverTheNumberOfRecordsOnEachTab() {
        main = launch();
        worldClear("4", "2", "rival", "700", "40");

        Activity screen = open(R.id.btnMainWorldAdvance);
        TabHost tabs = screen.findViewById(R.id.tabHost);
        // On every tab, row 1 holds the lone level-2 record even though level 1 has none.
        assertEquals("rival", text(row(screen, R.id.lvWorldMinTurn, 1), R.id.tvWorldMinTurnClearUserId));
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        assertEquals("rival", text(row(screen, R.id.lvWorldFirstClear, 1), R.id.tvWorldFirstClearUserId));
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        assertEquals("rival", text(row(screen, R.id.lvWorldMaxValue, 1), R.id.tvWorldMaxValueClearUserId));
        // Tapping level 3 on the value tab starts it, since level 2 holds a record.
        tap(screen, R.id.lvWorldMaxValue, 2);
        assertEquals("3", shadowOf(screen).getNextStartedActivity().getStringExtra("level"));
    }

    @Test
    public void recordsListTheAllClearRankingOfTheChosenSizeWithTheOwnRank() throws Exception {
        returningPlayer();
        allClear("4", "rival", "uuid-rival");
        // The player's own all-clear is matched by its uuid, which only a returning player has.
        allClear("4", "player1", ((AppApplication) main.getApplication()).getUuid());
        allClear("3", "small", "uuid-small");

        Activity screen = open(R.id.btnMainRecord);
        ListView list = screen.findViewById(R.id.lvRecord);
        // Only the two size-4 records are listed; the size-3 one is left out.
        assertEquals(2, list.getCount());
        View first = row(screen, R.id.lvRecord, 0);
        assertEquals("1", text(first, R.id.tvRecordRank));
        assertEquals("rival", text(first, R.id.tvRecordUserId));
        assertEquals("2", text(row(screen, R.id.lvRecord, 1), R.id.tvRecordRank));
        // The own rank shows 2, matching the player's row in the list.
        assertEquals("2", text(screen, R.id.tvMyRank));
        assertFalse(shown(screen, R.id.tvRecordNoData));

        choose(screen, R.id.spinTileSize, 0);
        assertEquals(1, list.getCount());
        assertEquals("small", text(row(screen, R.id.lvRecord, 0), R.id.tvRecordUserId));
        // On spinner position 0 only "small" is listed, so the player has no rank there and 0 is
        // shown.
        assertEquals("0", text(screen, R.id.tvMyRank));
    }

    @Test
    public void recordsPastRankNineGetTheNextRankAndListInRankOrder() {
        main = launch();
        // Eleven all-clears of one size, to check that ranks keep rising past 9.
        for (int i = 1; i <= 11; i++) {
            allClear("4", "p" + i, "uuid-" + i);
        }
        Activity screen = open(R.id.btnMainRecord);
        assertEquals(11, ((ListView) screen.findViewById(R.id.lvRecord)).getCount());
        for (int i = 0; i < 11; i++) {
            assertEquals(String.valueOf(i + 1), text(row(screen, R.id.lvRecord, i), R.id.tvRecordRank));
        }
    }

    @Test
    public void recordsShowTheNoDataTextForASizeWithoutRecords() {
        main = launch();
        allClear("4", "rival", "uuid-rival");
        Activity screen = open(R.id.btnMainRecord);
        // Spinner position 2 has no records: the no-data text replaces the list, and the own rank
        // shows 0.
        choose(screen, R.id.spinTileSize, 2);
        assertTrue(shown(screen, R.id.tvRecordNoData));
        assertFalse(shown(screen, R.id.lvRecord));
        assertEquals("0", text(screen, R.id.tvMyRank));
    }
}
