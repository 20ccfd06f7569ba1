/*
 * Robolectric tests that play one short board to its end and check the outcome: the result dialog,
 * heart rewards, local stage rows and Firebase records. Each board is seeded through the game-stat
 * and save-game DAOs and opened with the intent extras the stage list sends, so it resumes exactly
 * as seeded. Simulated swipes go to the touch layout, and idle() or a five-second idle of the main
 * looper lets the dialogs, timers and database callbacks finish. Later checks read from the same
 * DAOs, from shadows of the dialogs and from the static sound pool.
 */
package com.dradato.tzfe.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.GameStatDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.SaveGameDAO;
import com.dradato.tzfe.app.dao.StageDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.module.sound.SoundPoolManager;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The end of a board: survival, the result dialog, the clear's records, pause and sounds. */
public class GameResultTest extends AppTestCase {

    /** Two 16s side by side: a swipe left makes the stage-1 goal, 32, in one turn. */
    private static final int[][] ONE_MOVE_TO_32 = {{16, 16, 0}, {0, 0, 0}, {0, 0, 0}};
    /** Swiping right and then left fills the last cells with no pair left to merge. */
    private static final int[][] TWO_MOVES_TO_LOSE = {{64, 128, 64}, {128, 64, 128}, {256, 0, 0}};

    /** TWO_MOVES_TO_LOSE's tiles: survival goes back to the snapshot before the last saved one. */
    private static final List<String> SEEDED = Arrays.asList("128", "128", "128", "256", "64", "64", "64");

    /**
     * The launched main activity; tests set it first and use it as the Context for every DAO and
     * intent the helpers build.
     */
    private MainActivity main;

    /** A player who has been registered by an earlier start, so the app knows its id. */
    private AppApplication returningPlayer() throws Exception {
        launch();
        // The first launch only registers the player; the activity and application the test uses
        // come from the second launch, after newProcess.
        newProcess();
        main = launch();
        return (AppApplication) main.getApplication();
    }

    /** Leaves a saved board as the game's own save does, then opens it with StageManager's extras. */
    private GameManager play(String mode, String level, String goal, String goalTurn, int[][] rows) {
        // The board is saved before the activity starts, so GameManager finds a saved game and
        // resumes it instead of dealing a fresh board.
        save(mode, level, goal, goalTurn, rows);
        String size = String.valueOf(rows.length);
        // The board size comes from the row count, so rows must be square; levelGoal and dispGoal
        // both get the same goal string.
        Intent intent = new Intent(main, GameManager.class)
                .putExtra("gameMode", mode).putExtra("tileSize", size).putExtra("level", level)
                .putExtra("levelGoal", goal).putExtra("dispGoal", goal).putExtra("goalTurn", goalTurn);
        return (GameManager) start(intent);
    }

    /** Leaves a saved board as the game's own save does. */
    private void save(String mode, String level, String goal, String goalTurn, int[][] rows) {
        GameStatDAO stat = new GameStatDAO(main);
        SaveGameDAO save = new SaveGameDAO(main);
        String size = String.valueOf(rows.length);
        // Each pair is one key and value for insertGameStat; the score and current turn start at
        // zero, and only the mode, size, level, goals and goal turn come from the arguments.
        String[][] stats = {{"SCORE", "0"}, {"OVER", "0"}, {"WON", "0"}, {"GAME_MODE", mode}, {"TILE_SIZE", size},
                {"LEVEL", level}, {"LEVEL_GOAL", goal}, {"DISP_GOAL", goal}, {"GOAL_TURN", goalTurn},
                {"CURR_TURN", "0"}, {"SURVIVAL_YN", "0"}, {"ITEM_USE_LMT_CNT", "5"}};
        for (String[] s : stats) {
            stat.insertGameStat(s);
        }
        // Cells are written column by column, with x as the column and y as the row of the rows
        // array, so the array reads as it looks on screen: ONE_MOVE_TO_32 stores 16 at (0,0) and
        // (1,0). An empty cell is stored as an empty string, not "0".
        for (int x = 0; x < rows.length; x++) {
            for (int y = 0; y < rows.length; y++) {
                save.insertSaveGame(new String[]{String.valueOf(x), String.valueOf(y), rows[y][x] == 0 ? "" : String.valueOf(rows[y][x])});
            }
        }
    }

    private GameManager clearStageOne() {
        // Stage 1 with goal 32 and a goal turn of 18, on a 3 x 3 board; the left swipe merges the
        // two 16s into 32 on the first turn.
        GameManager game = play("STAGE", "1", "32", "18", ONE_MOVE_TO_32);
        swipe(game, -250, 0);
        return game;
    }

    private GameManager lose() {
        // The right swipe and then the left swipe are the two moves TWO_MOVES_TO_LOSE needs before
        // no move is left.
        GameManager game = play("STAGE", "1", "32", "18", TWO_MOVES_TO_LOSE);
        swipe(game, 250, 0);
        swipe(game, -250, 0);
        return game;
    }

    /** A finger's fling across the board. */
    private static void swipe(GameManager game, float dx, float dy) {
        View board = game.findViewById(R.id.touchLayout);
        long t = SystemClock.uptimeMillis();
        // Down at (300,300), halfway at 10 ms and up at 20 ms: a short fast drag of dx and dy
        // pixels, so -250 on dx is a left swipe and 250 a right one.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
        idle();
    }

    /** The tile values on the board, sorted. */
    private static List<String> tiles(GameManager game) {
        ViewGroup layout = game.findViewById(R.id.tileLayout);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            values.add(((Button) layout.getChildAt(i)).getText().toString());
        }
        // The sort is by string, so "128" and "256" come before "64"; that is why SEEDED lists its
        // tiles in that order.
        Collections.sort(values);
        return values;
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static boolean shownIn(Dialog dialog, int id) {
        // Only VISIBLE counts as shown, so a view that is INVISIBLE and one that is GONE both give
        // false.
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int image(Dialog dialog, int id) {
        // Gives the resource id the drawable was inflated from, so a test can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static DataSnapshot server(String path) {
        DataSnapshot[] found = new DataSnapshot[1];
        // A single read of the path; the result is only delivered once idle() runs the pending
        // callbacks.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null if onDataChange never ran, for example when the read was cancelled; a missing node
        // still gives a snapshot whose exists() is false.
        return found[0];
    }

    private static SoundPool soundPool() throws Exception {
        // Reflection reads the private static pool, hence field.get(null); the shadow of that pool
        // keeps a record of which raw resources were played.
        Field field = SoundPoolManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(null);
    }

    private void giveHearts(int count) {
        AppApplication app = (AppApplication) main.getApplication();
        // Adds only the difference to the stored item count, then sets the in-memory count to
        // match: with 100 hearts held, giveHearts(300) adds 200.
        new ItemDAO(main).updateItemAdd("HEART", String.valueOf(count - app.getHeartCnt()));
        app.setHeartCnt(count);
    }

    @Test
    public void stageClearShowsSuccessGrantsTheRewardAndWritesTheClear() throws Exception {
        AppApplication app = returningPlayer();
        clearStageOne();

        Dialog result = ShadowDialog.getLatestDialog();
        // The newest dialog must be the result page itself and still showing after the swipe.
        assertTrue(result instanceof ResultPageManager && result.isShowing());
        assertTrue(shownIn(result, R.id.llMissionSuccess));
        assertFalse(shownIn(result, R.id.llMissionFail));
        assertEquals(R.drawable.icon_complete_03, image(result, R.id.ivResultAchievement));
        assertEquals(R.drawable.icon_heart_04, image(result, R.id.ivResultCompleteReward));
        assertTrue(shownIn(result, R.id.btnDialogRetry) && shownIn(result, R.id.btnDialogNextStage));
        // The reward must show both in the application's in-memory count and in the stored HEART
        // item row.
        assertEquals(120, app.getHeartCnt());
        assertEquals("120", new ItemDAO(main).selectItemCnt("HEART").get("ITEM_CNT"));

        // The local stage row is keyed by mode, size "3" and level "1": one turn and a score of
        // 32, from the single merge.
        Map<String, String> stage = new StageDAO(main).selectStageInfo("STAGE", "3", "1");
        assertEquals("1", stage.get("CLEAR_TURN"));
        assertEquals("32", stage.get("CLEAR_SCORE"));
        assertEquals("player1", stage.get("CLEAR_USER_ID"));
        assertFalse(stage.get("CLEAR_TIME").isEmpty());
        // Null here means the clear leaves no saved board to resume.
        assertNull(new SaveGameDAO(main).selectSaveGameList());
        // one stage of ten is not an all-clear
        assertFalse(server("record/3").exists());
    }

    @Test
    public void theRewardComesOnlyWithTheFirstClear() throws Exception {
        AppApplication app = returningPlayer();
        clearStageOne();
        clearStageOne();

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(shownIn(result, R.id.llMissionSuccess));
        // On a repeated clear the reward icon is hidden and the heart count stays at the first
        // clear's 120.
        assertFalse(shownIn(result, R.id.ivResultCompleteReward));
        assertEquals(120, app.getHeartCnt());
    }

    @Test
    public void retryRestartsTheStageAndNextStageOpensTheNextLevel() throws Exception {
        main = launch();
        // A plain launch is enough here; nothing in this test depends on the player's id.
        GameManager game = clearStageOne();
        Dialog result = ShadowDialog.getLatestDialog();
        clickIn(result, R.id.btnDialogRetry);
        assertFalse(result.isShowing());
        assertEquals("32", text(game, R.id.tvGoal));
        assertEquals("0", text(game, R.id.tvCurrTurn));
        // Retry deals a fresh board: two tiles, turn 0, the same goal of 32.
        assertEquals(2, tiles(game).size());

        // clearStageOne saves the board again and starts a new GameManager, so each round starts
        // from the same one-move board.
        game = clearStageOne();
        result = ShadowDialog.getLatestDialog();
        clickIn(result, R.id.btnDialogNextStage);
        assertFalse(result.isShowing());
        // Next stage moves to level 2, whose goal is 64.
        assertEquals("64", text(game, R.id.tvGoal));
        assertEquals(2, tiles(game).size());

        game = clearStageOne();
        clickIn(ShadowDialog.getLatestDialog(), R.id.btnDialogClose);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theBestScoreOutlastsEachGameRetryNextStageAndExit() {
        main = launch();
        GameManager game = clearStageOne();
        clickIn(ShadowDialog.getLatestDialog(), R.id.btnDialogNextStage);
        assertEquals("32", text(game, R.id.tvBestScore));

        game.onBackPressed();
        // Confirms the exit in the pause dialog, so the following lose() starts from a finished
        // game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        game = lose();
        assertEquals("32", text(game, R.id.tvBestScore));
        // Five seconds lets the survival offer run out and the fail result appear; the best score
        // of 32 must survive it and the retry after it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        clickIn(ShadowDialog.getLatestDialog(), R.id.btnDialogRetry);
        assertEquals("32", text(game, R.id.tvBestScore));
    }

    @Test
    public void worldClearLandsInTheWorldRecords() throws Exception {
        returningPlayer();
        GameManager game = play("WORLD", "1", "32", "18", ONE_MOVE_TO_32);
        swipe(game, -250, 0);

        assertTrue(shownIn(ShadowDialog.getLatestDialog(), R.id.llMissionSuccess));
        // Each of the three world categories gets exactly one record for size 3, holding the same
        // level, user, turn and score.
        for (String category : new String[]{"firstClear", "minTurn", "maxValue"}) {
            DataSnapshot records = server("world/" + category + "/3");
            assertEquals(category, 1, records.getChildrenCount());
            Map<?, ?> record = (Map<?, ?>) records.getChildren().iterator().next().getValue();
            assertEquals("1", record.get("level"));
            assertEquals("player1", record.get("clearUserId"));
            assertEquals("1", record.get("clearTurn"));
            assertEquals("32", record.get("clearScore"));
        }
        assertEquals("1", new StageDAO(main).selectStageInfo("WORLD", "3", "1").get("CLEAR_TURN"));
        assertFalse(server("record/3").exists());
    }

    @Test
    public void aUtcClearTimeReadsInTheDevicesTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Seoul is nine hours ahead of UTC with no daylight saving, so 00:30 UTC reads as
        // 09:30 on the same day in the yyyyMMddHHmmss form.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            assertEquals("20240102093000", Utils.convertFromUTCtoLocal("20240102003000"));
        } finally {
            // The default zone is process-wide, so it is put back even if the assertion fails and
            // cannot leak into other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void clearingTheLastStageOfASizeWritesTheAllClearRecord() throws Exception {
        AppApplication app = returningPlayer();
        StageDAO stages = new StageDAO(main);
        // Levels 2 to 10 of size 3 are marked cleared by hand, so clearing level 1 is what
        // completes the tenth stage.
        for (int level = 2; level <= 10; level++) {
            stages.updateStageClear("STAGE", "3", String.valueOf(level), "5", "64", "2020-01-01 00:00:00", "player1", app.getNation());
        }
        clearStageOne();

        DataSnapshot records = server("record/3");
        assertEquals(1, records.getChildrenCount());
        Map<?, ?> record = (Map<?, ?>) records.getChildren().iterator().next().getValue();
        // Firebase hands numbers back as Long, hence 1L; the first all-clear of the size takes
        // rank 1.
        assertEquals(1L, record.get("rank"));
        assertEquals("player1", record.get("clearUserId"));
        assertEquals(app.getUuid(), record.get("uuid"));
    }

    @Test
    public void aLostBoardOffersSurvivalAndThenShowsTheFailResult() throws Exception {
        main = launch();
        lose();
        Dialog survival = ShadowDialog.getLatestDialog();
        // A lost board first shows the survival offer, not the result page.
        assertTrue(survival instanceof SurvivalDialogManager && survival.isShowing());

        // Left alone, the offer closes after the five-second idle and the fail result takes its
        // place.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(survival.isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof ResultPageManager && result.isShowing());
        assertTrue(shownIn(result, R.id.llMissionFail));
        assertFalse(shownIn(result, R.id.llMissionSuccess));
        assertEquals(R.drawable.icon_fail_01, image(result, R.id.ivResultAchievement));
        assertFalse(shownIn(result, R.id.btnDialogNextStage));
        assertTrue(shownIn(result, R.id.btnDialogRetry));
        // The fail result also clears the saved board.
        assertNull(new SaveGameDAO(main).selectSaveGameList());
    }

    @Test
    public void survivalForTwoHundredHeartsTakesTheBoardBackOnce() throws Exception {
        main = launch();
        // 300 hearts, so paying 200 for survival leaves the 100 checked below.
        giveHearts(300);
        GameManager game = lose();
        Dialog survival = ShadowDialog.getLatestDialog();
        clickIn(survival, R.id.ivSurviveHeart);

        assertEquals(100, ((AppApplication) main.getApplication()).getHeartCnt());
        assertEquals("100", new ItemDAO(main).selectItemCnt("HEART").get("ITEM_CNT"));
        assertFalse(survival.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The same survival dialog is still the newest one after the idle, so no result page
        // appeared once survival was taken.
        assertSame(survival, ShadowDialog.getLatestDialog());
        // The board is back to the seeded tiles, that is, as it stood before the two losing
        // swipes.
        assertEquals(SEEDED, tiles(game));

        // a second loss in the same game goes straight to the fail result
        swipe(game, 250, 0);
        swipe(game, -250, 0);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof ResultPageManager && shownIn(result, R.id.llMissionFail));
    }

    @Test
    public void survivalWithTooFewHeartsIsRefused() throws Exception {
        main = launch();
        lose();
        clickIn(ShadowDialog.getLatestDialog(), R.id.ivSurviveHeart);
        // Without enough hearts only the few-hearts toast appears, and the count stays at 100.
        assertEquals(main.getString(R.string.product_few_heart), lastToast());
        assertEquals(100, ((AppApplication) main.getApplication()).getHeartCnt());
    }

    @Test
    public void survivalByWatchingAnAdTakesTheBoardBack() throws Exception {
        main = launch();
        GameManager game = lose();
        Dialog survival = ShadowDialog.getLatestDialog();
        clickIn(survival, R.id.ivSurviveAds);

        assertFalse(survival.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // As with hearts, taking the ad closes the offer and no result page follows, but no hearts
        // are spent.
        assertSame(survival, ShadowDialog.getLatestDialog());
        assertEquals(SEEDED, tiles(game));
        assertEquals(100, ((AppApplication) main.getApplication()).getHeartCnt());
    }

    @Test
    public void aSecondSurvivalByAdOnTheSameScreenTakesTheBoardBackToo() throws Exception {
        main = launch();
        GameManager game = lose();
        clickIn(ShadowDialog.getLatestDialog(), R.id.ivSurviveAds);
        swipe(game, 250, 0);
        swipe(game, -250, 0);
        // The second loss in this game goes straight to the fail result, which is kept to press
        // retry on.
        Dialog result = ShadowDialog.getLatestDialog();
        // The fail result cleared the saved board, so the losing board is seeded again before
        // retry; after retry the same two swipes end in a loss again.
        save("STAGE", "1", "32", "18", TWO_MOVES_TO_LOSE);
        clickIn(result, R.id.btnDialogRetry);
        swipe(game, 250, 0);
        swipe(game, -250, 0);

        Dialog survival = ShadowDialog.getLatestDialog();
        // After the retry, survival is offered again even though this screen has already used one
        // ad survival.
        assertTrue(survival instanceof SurvivalDialogManager && survival.isShowing());
        clickIn(survival, R.id.ivSurviveAds);
        assertFalse(survival.isShowing());
        assertEquals(SEEDED, tiles(game));
    }

    @Test
    public void backAsksToPauseAndExitReturnsToTheMainScreen() {
        main = launch();
        GameManager game = play("STAGE", "1", "32", "18", ONE_MOVE_TO_32);
        game.onBackPressed();
        AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.game_pause_content), shadowOf(pause).getMessage());
        // The negative button only closes the pause dialog; the game keeps running.
        pause.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(pause.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        pause = ShadowAlertDialog.getLatestAlertDialog();
        pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        // The positive button finishes the game, starts MainActivity and leaves no saved board
        // behind.
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SaveGameDAO(main).selectSaveGameList());
    }

    @Test
    public void soundsFollowTheSoundEffectSetting() throws Exception {
        main = launch();
        clearStageOne();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.move));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.win));

        // Clears the played-sound record so the checks below see only what the losing game plays.
        shadowOf(soundPool()).clearPlayed();
        // With SOUND_EFFECT set to OFF, neither the move sound nor the lose sound may play, even
        // after the five-second idle that brings the fail result.
        PreferenceManager.setValue("SOUND_EFFECT", "OFF");
        lose();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.move));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.lose));
    }
}
