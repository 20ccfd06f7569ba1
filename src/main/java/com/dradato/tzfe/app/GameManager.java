/*
 * Runs one board of a sliding-tile merge game as an Activity. A swipe on touchLayout reaches
 * moveTile, which merges and slides tiles in the Grid, adds a random tile and calls actuate.
 * actuate saves the board to the database and to StorageManager's snapshot stack, then action
 * posts a redraw to the UI thread and, once isGameTerminated holds, may open the survival offer or
 * the result page. LIMIT, STAGE and WORLD boards are won by reaching goalTileValue, TIME boards
 * end when makeTimer's clock reaches goalTime, and TURN boards when currTurn reaches goalTurn.
 * Item buttons set action to ITEM, and the next tapped tile goes through choicePosition to one of
 * eight item handlers.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.constants.GameMode;
import com.dradato.tzfe.app.constants.Grid;
import com.dradato.tzfe.app.constants.Tile;
import com.dradato.tzfe.app.dao.GameStatDAO;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.SaveGameDAO;
import com.dradato.tzfe.app.dao.StageDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Config;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.admob.FullAdmobManager;
import com.dradato.tzfe.cmon.admob.RewardAdmobManager;
import com.dradato.tzfe.cmon.constants.Action;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.firebase.Record;
import com.dradato.tzfe.cmon.firebase.WorldRecord;
import com.dradato.tzfe.cmon.module.bill.ItemInfo;
import com.dradato.tzfe.cmon.module.etc.AlertDialogManager;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.input.OnSwipeTouchListener;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;
import com.dradato.tzfe.cmon.module.sound.SoundPoolManager;
import com.dradato.tzfe.cmon.vo.Clear;
import com.dradato.tzfe.cmon.vo.GameState;
import com.dradato.tzfe.cmon.vo.World;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the click listener for the eight item buttons; tile buttons, swipes and
 * dialogs use their own listeners.
 */
public class GameManager extends Activity implements View.OnClickListener {
    /**
     * Filled from the measured gridLayout inside drawBackground's posted runnable; they stay 0
     * until that runs, and every cell and tile size is derived from them.
     */
    private int gridLayoutWidth = 0;
    private int gridLayoutHeight = 0;
    /**
     * Pixel size of one cell, set by drawColLayout and reused by addTile and the margin helpers to
     * place each tile button exactly over its background cell.
     */
    private int tileWidth = 0;
    private int tileHeight = 0;
    private LinearLayout gridLayout;
    private FrameLayout tileLayout;
    private LinearLayout touchLayout;
    private TextView tvGoal;
    private View choiceButton;
    private TextView tvBestScore;
    private TextView tvScore;
    private TextView tvCurrTurn;
    private TextView tvMaxValue;
    private TextView tvAvailUseItemCnt;
    private TextView tvItem01, tvItem02, tvItem03, tvItem04, tvItem05, tvItem06, tvItem07, tvItem08;
    private Grid grid;
    /**
     * Scores are BigDecimal so doubled values stay exact however large they grow; bestScore
     * follows score upward during a move and is written back to the database on each redraw.
     */
    private BigDecimal score = BigDecimal.ZERO;
    private BigDecimal bestScore = BigDecimal.ZERO;
    /**
     * over and won stop input through isGameTerminated, and action reads them to choose the loss
     * or win path.
     */
    private boolean over = false;
    private boolean won = false;
    /**
     * Input state: INIT from setup until the posted redraw sets IDLE, IDLE while swipes and item
     * buttons are free, ITEM while a chosen item button waits for a tile to be tapped.
     */
    private Action action = Action.IDLE;
    /**
     * Set by an item handler only when its effect took place; choicePosition charges for the item
     * only then, and redrawTile and addTile skip the move sound and animations while it is true.
     */
    private boolean useItemYn;
    /**
     * True when the last swipe shifted at least one tile; it gates the turn count, the new random
     * tile and the move sound.
     */
    private boolean moved = false;
    /**
     * TIME boards end when currTime, counted in seconds by makeTimer's ticks, reaches goalTime.
     */
    private int goalTime;
    private BigDecimal goalTurn;
    private String level;
    private String levelGoal;
    private String dispGoal;
    private int currTime;
    /**
     * Counts moves in this game. It is saved with the state, and in TURN mode the game ends when
     * it reaches goalTurn.
     */
    private BigDecimal currTurn;
    private String tileSize;
    private String gameMode;
    /**
     * Item id such as ITEM_01 picked in onClick, used as the key into itemCntMap and reset to an
     * empty string once the item is used or cancelled.
     */
    private String choiceItemId;
    /**
     * Item counts kept as strings and keyed by item id, taken from AppApplication; updateItemCnt
     * changes both this map and the application's copy together.
     */
    private Map<String, String> itemCntMap;
    /**
     * Heart balance read in setup; surviveByHeart spends 200 of it and updateItemCnt keeps it
     * matched with AppApplication.
     */
    private int heartCnt;
    /**
     * Created with the activity on the UI thread, so the TIME clock's worker thread posts its
     * ticks here before touching any view.
     */
    private Handler handler = new Handler();
    /**
     * Tile value that wins a LIMIT, STAGE or WORLD board; it stays null on TIME and TURN boards,
     * which is why the win check and the doubling item test for null first.
     */
    private BigDecimal goalTileValue;
    private BigDecimal currTileValue;
    private SaveGameDAO saveGameDAO;
    private GameStatDAO gameStatDAO;
    private ItemDAO itemDAO;
    private ItemChngHistDAO itemChngHistDAO;
    /**
     * Holds the in-memory stack of GameState snapshots pushed after each saved move; survival pops
     * from it to step the board back.
     */
    private StorageManager storageManager;
    private StageDAO stageDAO;
    private WorldRecord worldRecord;
    /**
     * Set once the player has survived a loss; it is saved with the board, and on a later loss
     * message skips the survival offer and shows the fail result.
     */
    private boolean survivalYn;
    /**
     * Item uses left on this board, starting at Config.ITEM_USE_LIMIT_CNT; onClick refuses every
     * item at zero, and survival resets it to the full limit.
     */
    private int itemUseLmtCnt;
    private ResultPageManager resultPageManager;

    private SurvivalDialogManager mSurvivalDialogManager;
    private View.OnClickListener survivalCloseListener, survivalHeartListener
            , survivalAdsListener, dialogCloseListener, dialogRetryListener, dialogNextStageListener;
    private CountDownTimer survivalTimer;
    /**
     * The TIME board's clock, kept so that the next board and onDestroy can stop it.
     */
    private Thread timer;
    private String userId;
    private String uuid;
    private String nation;
    /**
     * Direction codes passed from the swipe listener; getVector turns each into a unit step, with
     * y growing downward.
     */
    private final int UP = 0;
    private final int RIGHT = 1;
    private final int DOWN = 2;
    private final int LEFT = 3;
    private final String TAG = this.getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_game);

        // A copy of the launching intent; its extras carry the board's mode, size, level, goal
        // strings and turn goal. goalTurn must be a numeric string or the BigDecimal constructor
        // throws.
        Intent intent = new Intent(getIntent());
        gameMode = intent.getStringExtra("gameMode");
        tileSize = intent.getStringExtra("tileSize");
        level = intent.getStringExtra("level");
        levelGoal = intent.getStringExtra("levelGoal");
        dispGoal = intent.getStringExtra("dispGoal");
        goalTurn = new BigDecimal(intent.getStringExtra("goalTurn"));
        itemUseLmtCnt = Config.ITEM_USE_LIMIT_CNT;

        Log.d(TAG, "GAME MODE  : " + gameMode);
        Log.d(TAG, "TILE SIZE  : " + tileSize);
        Log.d(TAG, "LEVEL      : " + level);
        Log.d(TAG, "LEVEL GOAL : " + levelGoal);
        Log.d(TAG, "DISP GOAL  : " + dispGoal);
        Log.d(TAG, "GOAL TURN  : " + String.valueOf(goalTurn));
        Log.d(TAG, "ITEM_USE_LMT_CNT : " + itemUseLmtCnt);

        initializeAdvertise();
        initializeComponent();

        // drawBackground's runnable is queued on gridLayout before the one that setup's first
        // redraw posts there, so tileWidth and tileHeight are set before any tile is drawn.
        drawBackground();
        setup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Immersive flags are reapplied in each lifecycle callback so the system bars are hidden
        // again whenever the window returns.
        applyFullScreen();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
        applyFullScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        applyFullScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        applyFullScreen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        applyFullScreen();
    }

    /**
     * survivalTimer is only created when a survival offer is shown, so the catch absorbs the call
     * on null. A TIME board's clock stops here too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        applyFullScreen();
        try {
            survivalTimer.cancel();
        } catch (Exception e) { }
        survivalTimer = null;
        if (timer != null) {
            timer.interrupt();
        }
    }

    private void initializeAdvertise() {
        // The banner loads only when ads have not been removed; the rewarded ad below is set up
        // either way, since surviveByAds depends on it.
        if (!((AppApplication) this.getApplication()).isAdsRemove()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdView mAdView = findViewById(R.id.adView);
            AdRequest mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
        }

        RewardAdmobManager.getInstance().initialize(this, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "onRewardedAdLoaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int i) {
                Log.d(TAG, "onRewardedAdFailedToLoad : " + i);
                String message;
                // Codes 0 to 3 each get a fixed explanation; the message is only logged and
                // nothing else reacts to a failed load.
                switch (i) {
                    case 0:
                        message = "광고 서버에서 잘못된 응답을 받는 등 내부적으로 오류가 발생했다는 의미입니다";
                        break;
                    case 2:
                        message = "네트워크 연결로 인해 광고 요청에 성공하지 못했다는 의미입니다";
                        break;
                    case 1:
                        message = "광고 단위 ID가 잘못된 경우처럼 광고 요청이 잘못되었다는 의미입니다";
                        break;
                    case 3:
                        message = "광고 요청에는 성공했지만 광고 인벤토리의 부족으로 광고가 반환되지 않았다는 의미입니다";
                        break;
                    default:
                        // Any other error code is logged with its number.
                        message = "Unexpected value: " + i;
                }
                Log.d(TAG, "onRewardedAdFailedToLoad Message : " + message);
            }
        });
    }

    private void initializeComponent() {
        this.gridLayout = findViewById(R.id.gridLayout);
        this.tileLayout = findViewById(R.id.tileLayout);
        this.touchLayout = findViewById(R.id.touchLayout);
        this.tvGoal = findViewById(R.id.tvGoal);
        this.tvBestScore = findViewById(R.id.tvBestScore);
        this.tvScore = findViewById(R.id.tvScore);
        this.tvCurrTurn = findViewById(R.id.tvCurrTurn);
        this.tvMaxValue = findViewById(R.id.tvMaxValue);
        this.tvAvailUseItemCnt = findViewById(R.id.tvAvailUseItemCnt);
        ImageButton btnItem01 = findViewById(R.id.btnItem01);
        ImageButton btnItem02 = findViewById(R.id.btnItem02);
        ImageButton btnItem03 = findViewById(R.id.btnItem03);
        ImageButton btnItem04 = findViewById(R.id.btnItem04);
        ImageButton btnItem05 = findViewById(R.id.btnItem05);
        ImageButton btnItem06 = findViewById(R.id.btnItem06);
        ImageButton btnItem07 = findViewById(R.id.btnItem07);
        ImageButton btnItem08 = findViewById(R.id.btnItem08);
        this.tvItem01 = findViewById(R.id.tvItem01);
        this.tvItem02 = findViewById(R.id.tvItem02);
        this.tvItem03 = findViewById(R.id.tvItem03);
        this.tvItem04 = findViewById(R.id.tvItem04);
        this.tvItem05 = findViewById(R.id.tvItem05);
        this.tvItem06 = findViewById(R.id.tvItem06);
        this.tvItem07 = findViewById(R.id.tvItem07);
        this.tvItem08 = findViewById(R.id.tvItem08);

        // One StorageManager and one of each DAO serve the whole activity; every later save, load,
        // stage update and item change goes through these instances.
        this.storageManager = new StorageManager();
        this.worldRecord = new WorldRecord(this);
        this.itemDAO = new ItemDAO(this);
        this.stageDAO = new StageDAO(this);
        this.gameStatDAO = new GameStatDAO(this);
        this.saveGameDAO = new SaveGameDAO(this);
        this.itemChngHistDAO = new ItemChngHistDAO(this);

        btnItem01.setOnClickListener(this);
        btnItem02.setOnClickListener(this);
        btnItem03.setOnClickListener(this);
        btnItem04.setOnClickListener(this);
        btnItem05.setOnClickListener(this);
        btnItem06.setOnClickListener(this);
        btnItem07.setOnClickListener(this);
        btnItem08.setOnClickListener(this);

        // Each swipe direction calls moveTile with its matching code; swipes only arrive while
        // touchLayout is visible, which onClick turns off while an item waits for a target.
        touchLayout.setOnTouchListener(new OnSwipeTouchListener(GameManager.this) {
            public void onSwipeTop() {
                moveTile(UP);
            }

            public void onSwipeRight() {
                moveTile(RIGHT);
            }

            public void onSwipeDown() {
                moveTile(DOWN);
            }

            public void onSwipeLeft() {
                moveTile(LEFT);
            }
        });

        // Closing the offer only dismisses it; the five-second countdown keeps running and still
        // shows the fail result when it ends.
        this.survivalCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurvivalDialogManager.dismiss();
            }
        };
        this.survivalHeartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    surviveByHeart();
            }
        };
        this.survivalAdsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surviveByAds();
            }
        };
        // Closing the result page ends the activity; resultDialogShow already cleared the saved
        // state, so nothing is left to resume.
        this.dialogCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                resultPageManager.dismiss();
            }
        };
        // Retry restarts the same level: resultDialogShow cleared the save, so setup finds no
        // cells and builds a fresh board. moved is reset so the first redraw plays no move sound.
        this.dialogRetryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moved = false;
                setup();
                resultPageManager.dismiss();
            }
        };
        this.dialogNextStageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load the next level's stage info and restart
                clearGameState();
                // The level string is parsed and increased by one, so level 4 looks up stage 5 of
                // the same mode and size; that row's LEVEL, LEVEL_GOAL, DISP_GOAL and GOAL_TURN
                // replace the current values before setup reads them.
                Map<String, String> stageInfo = stageDAO.selectStageInfo(gameMode, tileSize, String.valueOf(Integer.parseInt(level) + 1));

                moved = false;
                level = stageInfo.get("LEVEL");
                levelGoal = stageInfo.get("LEVEL_GOAL");
                dispGoal = stageInfo.get("DISP_GOAL");
                goalTurn = new BigDecimal(stageInfo.get("GOAL_TURN"));
                Log.d(TAG, "NEXT STAGE : " + level + "/" + levelGoal + "/" + dispGoal+ "/" + String.valueOf(goalTurn));
                setup();
                resultPageManager.dismiss();
            }
        };
    }

    /**
     * Plays one swipe: visits every tile in buildTraversals order, merging it into an equal
     * neighbour or sliding it as far as it can go. Example, a row 2,2,2,_ swiped LEFT: the first 2
     * stays, the second merges into it to give 4 and adds 4 to the score, and the third slides to
     * the second cell because the 4 already has mergedFrom set, leaving 4,2,_,_.
     */
    public void moveTile(int direction) {
        Log.d(this.TAG, "===============================================================");
        if (direction == UP) {
            Log.d(this.TAG, "moveTile : UP");
        } else if (direction == RIGHT) {
            Log.d(this.TAG, "moveTile : RIGHT");
        } else if (direction == DOWN) {
            Log.d(this.TAG, "moveTile : DOWN");
        } else if (direction == LEFT) {
            Log.d(this.TAG, "moveTile : LEFT");
        }
        Log.d(this.TAG, "===============================================================");

        // Swipes after a win, a loss, or a reached TIME or TURN goal are ignored.
        if (isGameTerminated()) {
            return;
        } else {
            // 0: up, 1: right, 2: down, 3: left
            Map<String,Integer> vector = getVector(direction);
            Map<String,List<Integer>> traversals = buildTraversals(vector);
            // moved is reset here so only this swipe's shifts decide whether a turn is counted.
            this.moved = false;

            // Clears each tile's merge record and saves its position before anything moves, so the
            // merge test below allows at most one merge into a tile per swipe and the redraw knows
            // where each tile started.
            prepareTiles();
            for (int i = 0; i < Integer.parseInt(this.tileSize); i++) {
                int x = traversals.get("x").get(i);
                for (int j = 0; j < Integer.parseInt(this.tileSize); j++) {
                    int y = traversals.get("y").get(j);
                    // cell only holds coordinates as a probe; cellContent returns the tile in that
                    // cell or null.
                    Tile cell = new Tile(x, y);
                    Tile tile = this.grid.cellContent(cell);

                    if (tile != null) {
                        // A copy goes in, since findFarthestPosition advances its argument and
                        // cell must stay the tile's original cell for positionsEqual below.
                        Map<String,Tile> positions = findFarthestPosition(new Tile(x, y), vector);
                        Tile next = this.grid.cellContent(positions.get("next"));

                        // Only one merger per row traversal?
                        if (next != null && next.getValue().compareTo(tile.getValue()) == 0 && next.getMergedFrom() == null) {
                            // The merged tile takes next's cell and twice the value, so two 8s
                            // make a 16, and it lists both sources, which blocks a second merge
                            // into it this swipe.
                            Tile merged = new Tile(next.getX(), next.getY(), tile.getValue().multiply(new BigDecimal(2)));
                            List<Tile> mergedFrom = new ArrayList<>();
                            mergedFrom.add(tile);
                            mergedFrom.add(next);
                            merged.setMergedFrom(mergedFrom);

                            // Inserting merged replaces next in its cell; tile is then taken out
                            // of its own cell.
                            this.grid.insertTile(merged);
                            this.grid.removeTile(tile);

                            // Converge the two tiles' positions
                            tile.updatePosition(next);
                            // The score rises by the merged value, so two 8s merging add 16.
                            score = this.score.add(merged.getValue());
                            // 최고 점수 update
                            if (this.score.compareTo(this.bestScore) > 0) {
                                this.bestScore = this.score;
                            }

                            // Exact compareTo equality, so a merge that passes the goal without
                            // hitting it does not win. TIME and TURN boards have no goal tile.
                            if (goalTileValue != null && merged.getValue().compareTo(goalTileValue) == 0)
                                this.won = true;

                        } else {
                            // With no merge the tile slides to the last free cell before the
                            // obstacle, which may be the cell it is already in.
                            this.moveTile(tile, positions.get("farthest"));
                        }

                        // cell still has the tile's starting coordinates while tile now carries
                        // its new ones, so any difference marks a real move.
                        if (!this.positionsEqual(cell, tile)) {
                            this.moved = true; // The tile moved from its original cell!
                        }
                    }
                }
            }
            Log.d(this.TAG, "moveTile : " + moved);
            Log.d(this.TAG, "movesAvailable : " + this.movesAvailable());
            // Only a real move counts a turn, adds a tile, checks for game over and saves. A swipe
            // that changes nothing leaves the board as it was.
            if (this.moved) {
                this.currTurn = this.currTurn.add(BigDecimal.ONE);
                // Places a 2 or 4 in a free cell when one exists.
                this.addRandomTile();
                // Checked after the new tile is placed, because that tile may fill the last free
                // cell. A TURN board's last turn also ends the game, as the last tick does a TIME
                // board's.
                if (!this.movesAvailable() || (GameMode.TURN.equals(this.gameMode) && this.goalTurn.compareTo(this.currTurn) <= 0)) {
                    this.over = true; // Game over!
                }
                // actuate saves unless this swipe ended the game, then posts the redraw that also
                // opens the end-of-game path.
                this.actuate();
            }
        }
    }

    /**
     * True once input should stop. TIME boards also stop when currTime reaches goalTime, e.g. 60
     * of 60, and TURN boards when currTurn reaches goalTurn, e.g. 30 of 30; other modes end only
     * on over or won.
     */
    public boolean isGameTerminated() {
        if (GameMode.TIME.equals(this.gameMode)) {
            if (this.goalTime <= this.currTime || this.over || this.won)
                return true;
        } else if (GameMode.TURN.equals(this.gameMode)) {
            if (this.goalTurn.compareTo(this.currTurn) <= 0 || this.over || this.won)
                return true;
        } else {
            if (this.over || this.won) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the visit order 0 to size-1 for both axes and reverses it along a positive step, so
     * tiles nearest the leading edge move first and free room for those behind; RIGHT on a 4-board
     * gives x = 3,2,1,0. Both keys hold the same list, so a reversal shows under both, and only
     * the moving axis's order affects the result.
     */
    public Map<String,List<Integer>> buildTraversals(Map<String,Integer> vector) {
        Map<String,List<Integer>> traversals = new HashMap<>();
        List<Integer> positions = new ArrayList<>();
        for (int pos = 0; pos < Integer.parseInt(this.tileSize); pos++) {
            positions.add(pos);
        }

        traversals.put("x", positions);
        traversals.put("y", positions);

        // Always traverse from the farthest cell in the chosen direction
        if (vector.get("x") == 1) {
            List<Integer> positionX = traversals.get("x");
            Collections.reverse(positionX);
            traversals.put("x", positionX);
        }

        if (vector.get("y") == 1) {
            List<Integer> positionY = traversals.get("y");
            Collections.reverse(positionY);
            traversals.put("y", positionY);
        }

        return traversals;
    }

    /**
     * Runs once before each swipe and skips null and empty cells.
     */
    public void prepareTiles() {
        Tile[][] cells = this.grid.getCells();
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[x].length; y++) {
                if (cells[x][y] != null) {
                    if (!cells[x][y].isEmpty()) {
                        cells[x][y].setMergedFrom(null);
                        cells[x][y].savePosition();
                    }
                }
            }
        }
    }

    /**
     * Steps the argument cell along vector until it leaves the board or reaches an occupied cell,
     * changing it in place. farthest is the last free cell reached, the start itself when blocked
     * at once, and next is the first blocking cell, possibly off the board. Example: the tile at
     * x=3 of _,_,8,2 moving LEFT finds x=2 taken, so farthest is x=3 and next is x=2.
     */
    public Map<String,Tile> findFarthestPosition(Tile cell, Map<String,Integer> vector) {
        Tile previous;

        // Progress towards the vector direction until an obstacle is found
        do {
            previous = new Tile(cell.getX(), cell.getY(), cell.getValue());
            cell.setX(previous.getX() + vector.get("x"));
            cell.setY(previous.getY() + vector.get("y"));
            cell.setValue(previous.getValue());
        } while (this.grid.withinBounds(cell) && this.grid.cellAvailable(cell));

        Map<String,Tile> positions = new HashMap<>();
        positions.put("farthest", previous);
        positions.put("next", cell); // Used to check if a merge is required

        return positions;
    }

    /**
     * A move exists while any cell is free or two equal tiles touch.
     */
    public boolean movesAvailable() {
        return this.grid.cellsAvailable() || this.tileMatchesAvailable();
    }

    // Check for available matches between tiles (more expensive check)
    public boolean tileMatchesAvailable() {
        for (int x = 0; x < Integer.parseInt(this.tileSize); x++) {
            for (int y = 0; y < Integer.parseInt(this.tileSize); y++) {
                Tile tile = this.grid.cellContent(x, y);
                if (tile != null) {
                    // Only directions 0 and 1, up and right, are tried: every touching pair is one
                    // tile's upper or right neighbour, so checking those two from every tile
                    // covers all pairs.
                    for (int direction = 0; direction < 2 ; direction++) {
                        Map<String,Integer> vector = this.getVector(direction);
                        Tile cell = new Tile(vector.get("x") + x, vector.get("y") + y);

                        Tile other = this.grid.cellContent(cell);

                        if (other != null && other.getValue().compareTo(tile.getValue()) == 0)
                            return true; // These two tiles can be merged
                    }
                }
            }
        }
        return false;
    }

    public Map<String,Integer> getVector(int direction) {
        // Vectors representing tile movement
        Map<String,Integer> map = new HashMap<>();
        // Steps are (0,-1) up, (1,0) right, (0,1) down and (-1,0) left; y falls as a tile moves
        // up, matching getTileTopMargin where row 0 is on top.
        if (direction == UP) {
            map.put("x", 0);
            map.put("y", -1);
        } else if (direction == RIGHT) {
            map.put("x", 1);
            map.put("y", 0);
        } else if (direction == DOWN) {
            map.put("x", 0);
            map.put("y", 1);
        } else if (direction == LEFT) {
            map.put("x", -1);
            map.put("y", 0);
        }
        return map;
    }

    /**
     * Clears the tile's old cell before placing it at the target, then updates its coordinates;
     * when the target is its own cell it is removed and put straight back.
     */
    public void moveTile(Tile tile, Tile cell) {
        this.grid.removeTile(tile);
        this.grid.replaceTile(cell.getX(), cell.getY(), tile);

        tile.updatePosition(cell);
    }

    public boolean positionsEqual(Tile first, Tile second) {
        return first.getX() == second.getX() && first.getY() == second.getY();
    }

    /**
     * Builds the empty board as one horizontal LinearLayout per row, each holding tileSize cell
     * buttons. The work is posted to gridLayout so it runs after layout, when getWidth and
     * getHeight return measured sizes.
     */
    public void drawBackground() {
        Log.d(TAG, "drawBackground");
        gridLayout.removeAllViews();

        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                gridLayoutWidth = gridLayout.getWidth();
                gridLayoutHeight = gridLayout.getHeight();

                for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                    LinearLayout layout = new LinearLayout(GameManager.this);
                    LinearLayout.LayoutParams parentsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every row has left and top margins; only the last row adds a bottom margin
                    // so the board's lower edge matches its top.
                    if (i < Integer.parseInt(tileSize) - 1) {
                        parentsParams.setMargins(
                                Utils.convertDpToPx(getMargin()),
                                Utils.convertDpToPx(getMargin()),
                                0, 0);
                    } else {
                        parentsParams.setMargins(
                                Utils.convertDpToPx(getMargin()),
                                Utils.convertDpToPx(getMargin()),
                                0,
                                Utils.convertDpToPx(getMargin()));
                    }
                    parentsParams.width = gridLayoutWidth;
                    // Row height splits the height left after one margin into tileSize parts and
                    // takes one margin off each. Example: 1000 px high, 4 rows, margin 24 px gives
                    // (1000-24)/4-24 = 220 px, using integer division.
                    parentsParams.height = ((gridLayoutHeight - Utils.convertDpToPx(getMargin())) / Integer.parseInt(tileSize)) - Utils.convertDpToPx(getMargin());
                    layout.setLayoutParams(parentsParams);
                    drawColLayout(layout, Integer.parseInt(tileSize));

                    gridLayout.addView(layout);
                }
            }
        });
    }

    /**
     * Adds size equal cells to one row, each with a right margin; cell width follows the same
     * formula as row height. The last computed size becomes tileWidth and tileHeight, which
     * addTile uses for every tile button.
     */
    public void drawColLayout(LinearLayout layout, int size) {
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(0, 0, Utils.convertDpToPx(getMargin()), 0);
            cellParams.width = ((gridLayoutWidth - Utils.convertDpToPx(getMargin())) / size) - Utils.convertDpToPx(getMargin());
            cellParams.height = ((gridLayoutHeight - Utils.convertDpToPx(getMargin())) / size) - Utils.convertDpToPx(getMargin());
            tileWidth = cellParams.width;
            tileHeight = cellParams.height;
            Button cell = new Button(this);
            cell.setBackgroundResource(R.color.game_tile_bg);
            layout.addView(cell, cellParams);
        }
    }

    /**
     * Starts or resumes a board: shows a full-screen ad unless ads are removed, reads the best
     * score and any saved game, sets goals for the mode, then restores the saved grid or builds a
     * new one. Called from onCreate, retry and next stage.
     */
    public void setup() {
        if (!((AppApplication) this.getApplication()).isAdsRemove()) {
            FullAdmobManager.show();
        }

        selectBestScore();
        // getGameState also writes score, mode, size, level and turns into the fields as it reads
        // them, so the goal below is the saved board's own.
        Map<String, Object> previousState = this.getGameState();

        // The goals here come from levelGoal, which getGameState may have just replaced from the
        // save. Turn and time counters start at zero; a resumed board's currTurn is put back
        // further down.
        if (GameMode.LIMIT.equals(gameMode) || GameMode.STAGE.equals(gameMode) || GameMode.WORLD.equals(gameMode)) {
            this.goalTileValue = new BigDecimal(levelGoal);
            this.currTileValue = BigDecimal.ZERO;
            this.currTurn = BigDecimal.ZERO;
        } else if (GameMode.TIME.equals(gameMode)) {
            this.goalTime = Integer.parseInt(levelGoal);
            this.currTime = 0;
            this.currTurn = BigDecimal.ZERO;
            // currTime is not saved, so a resumed TIME game still counts up from 0.
            this.makeTimer();
        } else if (GameMode.TURN.equals(gameMode)) {
            // In TURN mode levelGoal gives goalTurn; a resumed board takes goalTurn from the save
            // instead.
            this.goalTurn = new BigDecimal(levelGoal);
            this.currTurn = BigDecimal.ZERO;
        }
        String goalText = "";
        if (GameMode.LIMIT.equals(gameMode) || GameMode.STAGE.equals(gameMode) || GameMode.WORLD.equals(gameMode)) {
            goalText = this.currTileValue + "/" + this.goalTileValue;
            // These boards show dispGoal as their goal text.
            goalText = dispGoal;
        } else if (GameMode.TIME.equals(gameMode)) {
            // TIME shows seconds used over the goal, e.g. 0/60, and makeTimer updates it every
            // second.
            goalText = this.currTime + "/" + this.goalTime;
        } else if (GameMode.TURN.equals(gameMode)) {
            goalText = this.currTurn + "/" + this.goalTurn;
        }
        this.tvGoal.setText(goalText);

        this.action = Action.INIT;

        // Item, heart and user values are read from AppApplication again on every setup, including
        // a retry or next stage.
        itemCntMap = ((AppApplication) this.getApplication()).getItemCntMap();
        heartCnt = ((AppApplication) this.getApplication()).getHeartCnt();
        uuid = ((AppApplication) this.getApplication()).getUuid();
        userId = ((AppApplication) this.getApplication()).getAppUserId();
        nation = ((AppApplication) this.getApplication()).getNation();

        // cells is non-null only when saved tile rows existed, and in that case getGameState also
        // filled every other key, so the casts below find values.
        Object cells = previousState.get("cells");
        if (cells != null) {
            Log.d(TAG, "cell is not null :  " + previousState.get("tileSize"));
            // The grid is sized from the saved tile size because the saved rows were laid out for
            // it.
            this.grid = new Grid(Integer.parseInt((String) previousState.get("tileSize")), (Tile[][]) cells);
            this.score = (BigDecimal) previousState.get("score");
            this.over = (boolean) previousState.get("over");
            this.won = (boolean) previousState.get("won");
            this.currTurn = (BigDecimal) previousState.get("currTurn");
            this.goalTurn = (BigDecimal) previousState.get("goalTurn");
            this.survivalYn = (boolean) previousState.get("survivalYn");
            this.itemUseLmtCnt = (int) previousState.get("itemUseLmtCnt");
        } else {
            this.grid = new Grid(Integer.parseInt(this.tileSize));
            this.score = BigDecimal.ZERO;
            this.over = false;
            this.won = false;
            this.currTurn = BigDecimal.ZERO;
            this.survivalYn = false;
            this.itemUseLmtCnt = Config.ITEM_USE_LIMIT_CNT;

            // A fresh board gets Config.START_TILES random tiles.
            this.addStartTiles();
        }

        // Saves the new or restored board at once and posts its first draw.
        this.actuate();
    }

    /**
     * A worker thread paces the ticks. Each tick is posted to handler, which was created on the UI
     * thread, so the views are only touched there. A retry or next stage replaces the clock, so
     * the one before it is interrupted, which ends it in its sleep.
     */
    private void makeTimer() {
        if (timer != null) {
            timer.interrupt();
        }
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first tick comes one second after start; each tick adds one second on
                    // the UI thread and, at goalTime, sets over and calls actuate, which opens the
                    // end-of-game path.
                    Thread.sleep(1000);

                    while (!over) {
                        // The loop stops once over is set, or at an interrupt. Reaching goalTime
                        // sets over, so the last tick also ends the loop.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                currTime++;
                                String text = currTime + "/" + goalTime;
                                tvGoal.setText(text);
                                Log.d(TAG, "타이머 : " + currTime);
                                if (goalTime <= currTime) {
                                    over = true;
                                    actuate();
                                }
                            }
                        });
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timer.start();
    }

    // Set up the initial tiles to start the game with
    public void addStartTiles() {
        for (int i = 0; i < Config.START_TILES; i++) {
            this.addRandomTile();
        }
    }

    // Adds a tile in a random position
    public void addRandomTile() {
        if (this.grid.cellsAvailable()) {
            // About nine tiles in ten are 2 and the rest 4; nothing is added when the board is
            // full.
            int value = Math.random() < 0.9 ? 2 : 4;
            Tile tile = this.grid.randomAvailableCell();

            tile.setValue(new BigDecimal(value));
            this.grid.insertTile(tile);
        }
    }

    /**
     * Saves twice: a snapshot onto the in-memory stack that survival steps back through, and the
     * full board into the database used to resume after a relaunch.
     */
    public void setGameState() {
        this.setGameStateToStorage();

        this.setGameStateToDatabase();
    }

    private void setGameStateToStorage() {
        // Every snapshot records over as false; survival also clears over itself when it restores
        // one.
        GameState gameState = new GameState(this.grid, this.score, false, this.won);
        gameState.setGameMode(this.gameMode);
        gameState.setTileSize(this.tileSize);
        gameState.setLevel(this.level);
        gameState.setLevelGoal(this.levelGoal);
        gameState.setDispGoal(this.dispGoal);
        gameState.setCurrTurn(this.currTurn);
        gameState.setSurvivalYn(this.survivalYn);
        gameState.setItemUseLmtCnt(this.itemUseLmtCnt);

        this.storageManager.setGameState(gameState);
        this.storageManager.pushGameState(gameState);
    }

    private void setGameStateToDatabase() {
        // The old rows are deleted and the whole board is rewritten each time, so the tables hold
        // only the latest board.
        saveGameDAO.deleteSaveGame();
        gameStatDAO.deleteGameStat();
        // The delete above also takes BEST_SCORE, so it is written back with the other rows.
        gameStatDAO.updateBestScore(String.valueOf(bestScore));
        Tile[][] cells = grid.getCells();
        for (int j = 0; j < Integer.parseInt(tileSize); j++) {
            for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                // One row per cell, x first then y, with an empty value for an empty cell;
                // getGameState turns that empty value back into null.
                saveGameDAO.insertSaveGame(new String[]{String.valueOf(j), String.valueOf(i), cells[j][i] == null ? "" : String.valueOf(cells[j][i].getValue()) });
            }
        }
        // Each stat is a DIV and VALUE pair, and getGameState matches these same DIV names when
        // reading them back.
        gameStatDAO.insertGameStat(new String[]{"SCORE", String.valueOf(score)});
        gameStatDAO.insertGameStat(new String[]{"OVER", Utils.boolToString(over)});
        gameStatDAO.insertGameStat(new String[]{"WON", Utils.boolToString(won)});
        gameStatDAO.insertGameStat(new String[]{"GAME_MODE", String.valueOf(gameMode)});
        gameStatDAO.insertGameStat(new String[]{"TILE_SIZE", String.valueOf(tileSize)});
        gameStatDAO.insertGameStat(new String[]{"LEVEL", String.valueOf(level)});
        gameStatDAO.insertGameStat(new String[]{"LEVEL_GOAL", String.valueOf(levelGoal)});
        gameStatDAO.insertGameStat(new String[]{"DISP_GOAL", String.valueOf(dispGoal)});
        gameStatDAO.insertGameStat(new String[]{"GOAL_TURN", String.valueOf(goalTurn)});
        gameStatDAO.insertGameStat(new String[]{"CURR_TURN", String.valueOf(currTurn)});
        gameStatDAO.insertGameStat(new String[]{"SURVIVAL_YN", Utils.boolToString(survivalYn)});
        gameStatDAO.insertGameStat(new String[]{"ITEM_USE_LMT_CNT", String.valueOf(itemUseLmtCnt)});
    }

    // Restores the saved game state from the database
    public Map<String, Object> getGameState() {
        // Copies each known DIV row into its field while reading, so fields such as gameMode and
        // tileSize change before setup even looks at the map; rows with any other DIV are skipped.
        Map<String, Object> map = new HashMap<>();
        Tile[][] tiles = null;
        List<Map<String, String>> gameStatList = gameStatDAO.selectGameStatList();

        if (gameStatList != null) {
            for (Map<String, String> statRow : gameStatList) {
                String div = statRow.get("DIV");
                String val = statRow.get("VALUE");

                if ("SCORE".equals(div)) {
                    score = new BigDecimal(val);
                } else if ("OVER".equals(div)) {
                    over = Utils.nullToBoolean(val);
                } else if ("WON".equals(div)) {
                    won = Utils.nullToBoolean(val);
                } else if ("GAME_MODE".equals(div)) {
                    gameMode = Utils.nullToString(val);
                } else if ("TILE_SIZE".equals(div)) {
                    tileSize = Utils.nullToString(val);
                } else if ("LEVEL".equals(div)) {
                    level = Utils.nullToString(val);
                } else if ("LEVEL_GOAL".equals(div)) {
                    levelGoal = Utils.nullToString(val);
                } else if ("DISP_GOAL".equals(div)) {
                    dispGoal = Utils.nullToString(val);
                } else if ("GOAL_TURN".equals(div)) {
                    goalTurn = new BigDecimal(val);
                } else if ("CURR_TURN".equals(div)) {
                    currTurn = new BigDecimal(val);
                } else if ("SURVIVAL_YN".equals(div)) {
                    survivalYn = Utils.nullToBoolean(val);
                } else if ("ITEM_USE_LMT_CNT".equals(div)) {
                    itemUseLmtCnt = Utils.nullToInteger(val);
                }
            }

            // Tile rows are read after the stats because the array size comes from TILE_SIZE; with
            // no rows, cells stays null and setup starts a new board.
            List<Map<String, String>> saveGameList = saveGameDAO.selectSaveGameList();
            if (saveGameList != null && saveGameList.size() > 0) {
                Log.d(TAG, "SAVE SIZE : " + saveGameList.size());
                tiles = new Tile[Integer.parseInt(tileSize)][Integer.parseInt(tileSize)];

                for (int i = 0; i < saveGameList.size(); i++) {
                    Map<String, String> tile = saveGameList.get(i);
                    Log.d(TAG, "X/Y/VAL : " + tile.get("X") + "/" + tile.get("Y") + "/" + tile.get("VALUE"));
                    int x = Integer.parseInt(tile.get("X"));
                    int y = Integer.parseInt(tile.get("Y"));
                    if (Utils.isEmpty(tile.get("VALUE"))) {
                        tiles[x][y] = null;
                    } else {
                        tiles[x][y] = new Tile(tile.get("X"), tile.get("Y"), new BigDecimal(tile.get("VALUE")));
                    }
                }
            }

            // These keys are filled only when the stat list came back; cells is always set,
            // possibly to null.
            map.put("score", score);
            map.put("over", over);
            map.put("won", won);
            map.put("gameMode", gameMode);
            map.put("tileSize", tileSize);
            map.put("level", level);
            map.put("levelGoal", levelGoal);
            map.put("dispGoal", dispGoal);
            map.put("goalTurn", goalTurn);
            map.put("currTurn", currTurn);
            map.put("survivalYn", survivalYn);
            map.put("itemUseLmtCnt", itemUseLmtCnt);
        }

        map.put("cells", tiles);

        return map;
    }

    /**
     * Wipes both database tables, all but the best score, and the in-memory stack, so neither a
     * resume nor a survival can return to this game.
     */
    public void clearGameState() {
        saveGameDAO.deleteSaveGame();
        gameStatDAO.deleteGameStat();
        gameStatDAO.updateBestScore(String.valueOf(bestScore));
        storageManager.clearGameState();
    }

    /**
     * Adds itemCnt to, or subtracts it from, one item, keeping hearts apart from the count map,
     * then writes a history row and mirrors the result to AppApplication. Example: 250 hearts with
     * SUB 200 gives prevHeartCnt 250, newCnt 50 and heartCnt 50. For other items the history gets
     * the current heart count and the item's new count.
     */
    private void updateItemCnt(String itemId, String itemCnt, String addSubDiv, String chngReason, String chngRmkAbout) {
        int prevHeartCnt = 0;
        int afterCnt = 0;
        int newCnt = 0;

        if ("ADD".equals(addSubDiv)) {
            itemDAO.updateItemAdd(itemId, itemCnt);
            if (!"HEART".equals(itemId)) {
                newCnt = Integer.parseInt(itemCntMap.get(itemId)) + Integer.parseInt(itemCnt);
                prevHeartCnt = heartCnt;
                afterCnt = newCnt;

                itemCntMap.put(itemId, String.valueOf(newCnt));
            } else {
                prevHeartCnt = heartCnt;
                newCnt = prevHeartCnt + Integer.parseInt(itemCnt);
                afterCnt = 0;

                heartCnt += Integer.parseInt(itemCnt);
            }
        } else if ("SUB".equals(addSubDiv)) {
            itemDAO.updateItemSub(itemId, itemCnt);
            if (!"HEART".equals(itemId)) {
                newCnt = Integer.parseInt(itemCntMap.get(itemId)) - Integer.parseInt(itemCnt);
                prevHeartCnt = heartCnt;
                afterCnt = newCnt;

                itemCntMap.put(itemId, String.valueOf(newCnt));
            } else {
                prevHeartCnt = heartCnt;
                newCnt = prevHeartCnt - Integer.parseInt(itemCnt);
                afterCnt = 0;

                heartCnt -= Integer.parseInt(itemCnt);
            }
        } else {
            Log.e(TAG, "아이템 추가/차감 구분이 없습니다.");
        }
        itemChngHistDAO.insertItemCntChngHist(itemId, addSubDiv, itemCnt, chngReason, chngRmkAbout, prevHeartCnt, newCnt);

        if ("HEART".equals(itemId)) {
            ((AppApplication) this.getApplication()).setHeartCnt(heartCnt);
        } else {
            itemCntMap.put(itemId, String.valueOf(afterCnt));
            ((AppApplication) this.getApplication()).setItemCntMap(itemCntMap);
        }
        // Refreshes the counts shown under the item buttons.
        setBtnItemCnt();
    }

    // saves the state and re-renders the board
    public void actuate() {

        // Once over is set nothing is saved, so the stack and the database keep the last playable
        // board; the redraw below still runs and opens the loss path.
        if (!over) {
            this.setGameState();
            setBtnItemCnt();
        }

        this.action();
    }

    /**
     * Refreshes the score, turn and largest-tile labels, then writes bestScore to the database on
     * every call.
     */
    private void updateScreenValue() {
        this.tvScore.setText(String.valueOf(this.score));
        this.tvCurrTurn.setText(String.valueOf(this.currTurn));
        this.tvMaxValue.setText(this.grid.getMaxValue());

        updateBestScore();
    }

    private void updateBestScore() {
        gameStatDAO.updateBestScore(String.valueOf(bestScore));
        this.tvBestScore.setText(String.valueOf(bestScore));
    }

    private void selectBestScore() {
        // The stored best score must be a numeric string; it is read at the start of each setup.
        this.bestScore = new BigDecimal(gameStatDAO.selectBestSocre());
    }

    /**
     * Marks this level cleared with the turns, score, UTC time, user and nation. For STAGE it then
     * walks this mode and size's stages in order, counting those whose clear turn earns
     * icon_complete_03 and stopping at the first that does not; only when every one does is a
     * Clear record written. WORLD boards send a World record instead.
     */
    private void saveGameResult() {
        Log.d(TAG, "saveGameResult : " + gameMode);
        Log.d(TAG, "clearTurn : " + currTurn);
        String clearTime = Utils.convertDttmWithDelimeter(Utils.getUTCCurrDttm());
        stageDAO.updateStageClear(gameMode, tileSize, level, String.valueOf(currTurn), String.valueOf(score), clearTime, userId, nation);

        if (GameMode.STAGE.equals(gameMode)) {
            List<Map<String, String>> list = stageDAO.selectStageList(gameMode, tileSize);
            int clearCnt = 0;
            for (Map<String, String> map : list) {
                int bestClrTurnId = Utils.searchArchievementResId(map.get("GOAL_TURN"), map.get("CLEAR_TURN"));

                if (R.drawable.icon_complete_03 != bestClrTurnId) {
                    break;
                } else {
                    clearCnt++;
                }
            }
            if (clearCnt == list.size()) {
                Record record = new Record(GameManager.this);
                record.setRecord(new Clear(tileSize, 0L, userId, nation, Utils.getUTCCurrDttm(), uuid));
            }
        } else if (GameMode.WORLD.equals(gameMode)) {
            World world = new World();
            world.setSize(tileSize);
            world.setLevel(level);
            world.setClearUserId(userId);
            world.setNation(nation);
            world.setClearTime(clearTime);
            world.setClearScore(score.toString());
            world.setClearTurn(currTurn.toString());

            worldRecord.setRecord(world);
        }
    }

    /**
     * Reads the stage row before saveGameResult stores its clear time, so an empty CLEAR_TIME
     * marks a first clear and only then is the reward item added; repeat clears pay nothing. The
     * row is returned for getRewardItemResId.
     */
    private Map<String, String> getReward() {
        Log.d(TAG, "getReward");
        Map<String, String> stageInfo = stageDAO.selectStageInfo(gameMode, tileSize, level);

        if (GameMode.STAGE.equals(gameMode) || GameMode.WORLD.equals(gameMode)) {

            if (Utils.isEmpty(stageInfo.get("CLEAR_TIME"))) {
                Log.d(TAG, " Reward : " + stageInfo.get("REWARD_ITEM_ID") + "/" + stageInfo.get("REWARD_ITEM_CNT"));
                updateItemCnt(stageInfo.get("REWARD_ITEM_ID"), stageInfo.get("REWARD_ITEM_CNT"), "ADD", "CLEAR", " ");
            } else {
                Log.d(TAG, "이미 클리어 한 게임 : " + stageInfo.get("CLEAR_TIME"));
            }
        }
        return stageInfo;
    }

    /**
     * Shows counts in ItemInfo.ARRAY_ITEM order under the eight buttons, plus the uses left; with
     * no map, or an id missing from it, a label reads X null.
     */
    public void setBtnItemCnt() {
        String[] arrayItemCnt = new String[ItemInfo.ARRAY_ITEM.length];
        if (itemCntMap != null) {
            for (int i = 0; i < ItemInfo.ARRAY_ITEM.length; i++) {
                arrayItemCnt[i] = String.valueOf(itemCntMap.get(ItemInfo.ARRAY_ITEM[i]));
            }
        }
        tvItem01.setText("X " + arrayItemCnt[0]);
        tvItem02.setText("X " + arrayItemCnt[1]);
        tvItem03.setText("X " + arrayItemCnt[2]);
        tvItem04.setText("X " + arrayItemCnt[3]);
        tvItem05.setText("X " + arrayItemCnt[4]);
        tvItem06.setText("X " + arrayItemCnt[5]);
        tvItem07.setText("X " + arrayItemCnt[6]);
        tvItem08.setText("X " + arrayItemCnt[7]);
        this.tvAvailUseItemCnt.setText(String.valueOf(this.itemUseLmtCnt));
    }

    /**
     * Posted to gridLayout so the redraw runs on the UI thread after pending layout work; it
     * redraws tiles and labels, opens the loss or win path once the game has ended, and returns
     * action to IDLE.
     */
    public void action() {
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                redrawTile();
                updateScreenValue();
                if (isGameTerminated()) {
                    // over is tested first, so a swipe that both wins and leaves no move takes the
                    // loss path.
                    if (over) {
                        message(false); // You lose
                    } else if (won) {
                        message(true); // You won Game!
                    }
                }
                action = Action.IDLE;
            }
        });
    }

    /**
     * Rebuilds every tile button from the grid; the move sound plays only after a swipe that
     * moved, not after an item.
     */
    private void redrawTile() {
        tileLayout.removeAllViews();
        Tile[][] cells = grid.getCells() ;
        for (Tile[] tiles : cells) {
            for (Tile tile : tiles) {
                if (tile != null) {
                    addTile(tile);
                }
            }
        }
        if (!useItemYn && moved) {
            SoundPoolManager.playMove();
        }
    }

    /**
     * Creates one button for a tile at its pixel position, coloured by the first digits of its
     * display text, and animates it unless an item caused the redraw. Tapping it sends the tile's
     * coordinates to choicePosition.
     */
    private void addTile(final Tile tile) {
        String disp = Utils.getDispValue(tile.getValue());

        final Button cell = new Button(GameManager.this);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellParams.width = tileWidth;
        cellParams.height = tileHeight;
        cellParams.topMargin = getTileTopMargin(tile);
        cellParams.leftMargin = getTileLeftMargin(tile);

        int bgId = 0;
        int colorId = 0;
        // Prefixes are tested top to bottom, so 16 and 128 must stay above the bare 1 check and
        // 256 above the bare 2 check; 1024 reaches the 1 branch.
        if (disp.startsWith("4")) {
            bgId = R.color.tile_4;
            colorId = R.color.tile_text_dark;
        } else if (disp.startsWith("8")) {
            bgId = R.color.tile_8;
            colorId = R.color.tile_text_dark;
        } else if (disp.startsWith("16")) {
            bgId = R.color.tile_16;
            colorId = R.color.tile_text_dark;
        } else if (disp.startsWith("32")) {
            bgId = R.color.tile_32;
            colorId = R.color.tile_text_light;
        } else if (disp.startsWith("64")) {
            bgId = R.color.tile_64;
            colorId = R.color.tile_text_light;
        } else if (disp.startsWith("128")) {
            bgId = R.color.tile_128;
            colorId = R.color.tile_text_light;
        } else if (disp.startsWith("256")) {
            bgId = R.color.tile_256;
            colorId = R.color.tile_text_light;
        } else if (disp.startsWith("512")) {
            bgId = R.color.tile_512;
            colorId = R.color.tile_text_light;
        } else if (disp.startsWith("1")) {
            bgId = R.color.tile_1024;
            colorId = R.color.tile_text_light;
        } else if (disp.startsWith("2")) {
            bgId = R.color.tile_2;
            colorId = R.color.tile_text_dark;
        }
        int textSize = getTextSize(disp);

        Log.d(TAG, "addTile useItemYn/moved : " + useItemYn + "/" + moved);
        // Item redraws skip animation. Otherwise a tile with a previous position slides from it
        // over 50 ms, a tile with mergedFrom plays the tile_merge resource, and any other scales
        // up from its centre over 50 ms.
        if (!useItemYn) {
            if (tile.getPreviousPosition() != null) {
                Log.d(TAG, "MOVE");
                final int start_y = getTileTopMargin(tile.getPreviousPosition());
                final int start_x = getTileLeftMargin(tile.getPreviousPosition());
                final int end_x = getTileLeftMargin(tile);
                final int end_y = getTileTopMargin(tile);

                cellParams.width = tileWidth;
                cellParams.height = tileHeight;
                // The button starts at the old cell and the animation moves its margins to the new
                // one; a 220 px tile with 24 px gaps moving from x=0 to x=1 goes from left 24 to
                // left 268.
                cellParams.topMargin = start_y;
                cellParams.leftMargin = start_x;

                Animation mAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.getLayoutParams();
                        params.leftMargin = start_x + (int) ((end_x - start_x) * interpolatedTime);
                        params.topMargin = start_y + (int) ((end_y - start_y) * interpolatedTime);
                        cell.setLayoutParams(params);
                    }
                };
                mAnimation.setDuration(50);
                mAnimation.setRepeatCount(0);
                mAnimation.setFillBefore(true);
                mAnimation.setFillAfter(false);
                cell.startAnimation(mAnimation);
            } else if (tile.getMergedFrom() != null) {
                Log.d(TAG, "MERGE");
                Animation mAnimation
                        = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tile_merge);
                cell.startAnimation(mAnimation);
            } else {
                Log.d(TAG, "CREATE");
                Animation mAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mAnimation.setDuration(50);
                mAnimation.setRepeatCount(0);
                mAnimation.setFillBefore(true);
                mAnimation.setFillAfter(false);
                cell.startAnimation(mAnimation);
            }
        }

        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cell.setLayoutParams(cellParams);
        cell.setText(disp);
        cell.setTextColor(ContextCompat.getColor(this, colorId));
        cell.setBackgroundResource(bgId);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choicePosition(tile.getX(), tile.getY());
            }
        });

        tileLayout.addView(cell);
    }

    /**
     * Picks a base sp size by screen class and board size, then takes 10 off when the display text
     * has more than three characters. Example: a normal screen, a 4x4 board and 1024 give 30 - 10
     * = 20 sp. Other screen classes or board sizes start from 0.
     */
    private int getTextSize(String disp) {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.d(TAG, "SCREENLAYOUT_SIZE_SMALL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.d(TAG, "SCREENLAYOUT_SIZE_NORMAL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.d(TAG, "SCREENLAYOUT_SIZE_LARGE");
                break;
            default:
                Log.d(TAG, "ELSE");
        }

        int defaultTextSize = 0;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if ("3".equals(tileSize)) {
                defaultTextSize = 60;
            } else if ("4".equals(tileSize)) {
                defaultTextSize = 40;
            } else if ("5".equals(tileSize)) {
                defaultTextSize = 30;
            } else if ("6".equals(tileSize)) {
                defaultTextSize = 25;
            }
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if ("3".equals(tileSize)) {
                defaultTextSize = 40;
            } else if ("4".equals(tileSize)) {
                defaultTextSize = 30;
            } else if ("5".equals(tileSize)) {
                defaultTextSize = 25;
            } else if ("6".equals(tileSize)) {
                defaultTextSize = 20;
            }
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if ("3".equals(tileSize)) {
                defaultTextSize = 30;
            } else if ("4".equals(tileSize)) {
                defaultTextSize = 25;
            } else if ("5".equals(tileSize)) {
                defaultTextSize = 20;
            } else if ("6".equals(tileSize)) {
                defaultTextSize = 18;
            }
        }

        int len = disp.length();
        if (len > 3) {
            defaultTextSize -= 10;
        }
        
        return defaultTextSize;
    }
    
    /**
     * Win path: STAGE and WORLD pay any first-clear reward, record the clear and show the result,
     * while a win in other modes opens no dialog here. Loss path: the first loss offers survival
     * for five seconds before the fail result, and after a survival a loss goes straight to it.
     * TIME and TURN boards end through over, so they always take the loss path.
     */
    private void message(boolean win) {
        if (win) {
            if (GameMode.STAGE.equals(gameMode) || GameMode.WORLD.equals(gameMode)) {
                // getReward must run before saveGameResult, which stores the clear time that
                // getReward checks.
                Map<String, String> stageInfo = getReward();

                saveGameResult();

                // The result icon is chosen from goalTurn and the turns used; the item icon is -1
                // unless getRewardItemResId finds a first STAGE clear.
                resultDialogShow(Utils.searchArchievementResId(String.valueOf(goalTurn), String.valueOf(currTurn)), getRewardItemResId(stageInfo));
            }
        } else {
            if (!survivalYn) {
                this.mSurvivalDialogManager = new SurvivalDialogManager(this, survivalCloseListener, survivalHeartListener, survivalAdsListener);
                mSurvivalDialogManager.getWindow().setGravity(Gravity.CENTER);
                mSurvivalDialogManager.show();

                survivalTimer = new CountDownTimer(5000, 1000) { // 시간을 세는 타이머 5초(첫숫자), 반복하는 주기(두번 째 숫자)
                    public void onTick(long millisUntilFinished) { }
                    public void onFinish() {
                        Log.d(TAG, "onFinish!!!");
                        mSurvivalDialogManager.dismiss();
                        resultDialogShow(R.drawable.icon_fail_01, -1);
                    } // 5 초가 지나면 호출, 화면에 보여지던 다이얼로그를 닫음
                };
                survivalTimer.start();

            } else {
                resultDialogShow(R.drawable.icon_fail_01, -1);
            }
        }
    }

    /**
     * Clears every saved state first, so neither a resume nor a survival returns to the finished
     * board. The page cannot be cancelled, leaving close, retry and next stage as the ways out;
     * the fail icon plays the lose sound and any other the win sound.
     */
    private void resultDialogShow(int resultIcon, int itemIcon) {
        Log.d(TAG, "resultDialogShow!!!!!!!!!!!!!!");
        clearGameState();
        resultPageManager = new ResultPageManager(this, resultIcon, itemIcon, dialogCloseListener, dialogRetryListener, dialogNextStageListener);
        resultPageManager.setCancelable(false);
        resultPageManager.getWindow().setGravity(Gravity.CENTER);
        resultPageManager.show();

        if (resultIcon == R.drawable.icon_fail_01) {
            SoundPoolManager.playLose();
        } else {
            SoundPoolManager.playWin();
        }
    }

    /**
     * Returns an icon for the reward item only on a first STAGE clear, otherwise -1; WORLD boards
     * get -1 even when getReward paid a reward.
     */
    private int getRewardItemResId(Map<String, String> stageInfo) {
        int retValue = -1;
        if (GameMode.STAGE.equals(gameMode) && Utils.isEmpty(stageInfo.get("CLEAR_TIME"))) {
            if (Item.HEART.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.icon_heart_04;
            } else if (Item.COLUMN_REMOVE.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_column_remove_01;
            } else if (Item.ROW_REMOVE.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_row_remove_01;
            } else if (Item.CHOICE_REMOVE.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_choice_remove_01;
            } else if (Item.RANDOM_REMOVE.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_choice_remove_01;
            } else if (Item.MULTIPLE.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_multiply_01;
            } else if (Item.DIVIDE.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_divide_01;
            } else if (Item.DELAY_TIME_10.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_delay_time_10;
            } else if (Item.DELAY_TIME_30.getId().equals(stageInfo.get("REWARD_ITEM_ID"))) {
                retValue = R.drawable.item_delay_time_30;
            }
        }

        return retValue;
    }

    /**
     * Removes every tile in the tapped column x unless that column holds all tiles on the board.
     * Example: three tiles, all at x=1, give tileCnt 3 equal to columnTileCnt 3, so a toast
     * refuses. posY is used only for the bounds check.
     */
    private void procItem01(int posX, int posY) {
        if (posX >= Integer.parseInt(tileSize) || posY >= Integer.parseInt(tileSize))
            return;

        int tileCnt = 0;
        int columnTileCnt = 0;
        for (int j = 0; j < Integer.parseInt(tileSize); j++) {
            for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                if (grid.cellContent(j, i) != null && !grid.cellContent(j, i).isEmpty()) {
                    tileCnt++;
                    if (posX == j) {
                        columnTileCnt++;
                    }
                }
            }
        }

        if (tileCnt <= columnTileCnt) {
            Toast.makeText(GameManager.this, getString(R.string.game_item_use_fail), Toast.LENGTH_SHORT).show();
        } else {
            for (int j = 0; j < Integer.parseInt(tileSize); j++) {
                for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                    if (posX == j) {
                        grid.removeTile(new Tile(j, i));
                    }
                }
            }
            useItemYn = true;
            redrawTile();
        }
    }

    /**
     * Works as procItem01 but on the tapped row y; posX is only bounds-checked.
     */
    private void procItem02(int posX, int posY) {
        if (posX >= Integer.parseInt(tileSize) || posY >= Integer.parseInt(tileSize))
            return;

        int tileCnt = 0;
        int rowTileCnt = 0;
        for (int j = 0; j < Integer.parseInt(tileSize); j++) {
            for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                if (grid.cellContent(j, i) != null && !grid.cellContent(j, i).isEmpty()) {
                    tileCnt++;
                    if (posY == i) {
                        rowTileCnt++;
                    }
                }
            }
        }

        if (tileCnt <= rowTileCnt) {
            Toast.makeText(GameManager.this, getString(R.string.game_item_use_fail), Toast.LENGTH_SHORT).show();
        } else {
            for (int j = 0; j < Integer.parseInt(tileSize); j++) {
                for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                    if (posY == i) {
                        grid.removeTile(new Tile(j, i));
                    }
                }
            }
            useItemYn = true;
            redrawTile();
        }
    }

    /**
     * Removes the tapped tile unless it is the last tile on the board.
     */
    private void procItem03(int posX, int posY) {
        if (posX >= Integer.parseInt(tileSize) || posY >= Integer.parseInt(tileSize))
            return;

        int tileCnt = 0;
        for (int j = 0; j < Integer.parseInt(tileSize); j++) {
            for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                if (grid.cellContent(j, i) != null && !grid.cellContent(j, i).isEmpty()) {
                    tileCnt++;
                }
            }
        }

        if (tileCnt == 1) {
            Toast.makeText(GameManager.this, getString(R.string.game_item_use_fail), Toast.LENGTH_SHORT).show();
        } else {
            grid.removeTile(new Tile(posX, posY));
            useItemYn = true;
            redrawTile();
        }
    }

    /**
     * Removes one tile chosen at random, wherever the tap was, unless it is the only tile left.
     */
    private void procItem04() {
        List<Tile> tiles = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(tileSize); j++) {
            for (int i = 0; i < Integer.parseInt(tileSize); i++) {
                if (grid.cellContent(j, i) != null && !grid.cellContent(j, i).isEmpty()) {
                    tiles.add(grid.cellContent(j, i));
                }
            }
        }

        if (tiles.size() == 1) {
            Toast.makeText(GameManager.this, getString(R.string.game_item_use_fail), Toast.LENGTH_SHORT).show();
        } else {
            grid.removeTile(tiles.get((int) Math.floor(Math.random() * tiles.size())));
            useItemYn = true;
            redrawTile();
        }
    }

    private void procItem05(int posX, int posY) {
        if (posX >= Integer.parseInt(tileSize) || posY >= Integer.parseInt(tileSize))
            return;

        // Doubles the tapped tile in its cell, so an 8 becomes 16.
        Tile tile = grid.cellContent(posX, posY);
        // Refused if doubling would hit the goal exactly, so items cannot win the game. TIME and
        // TURN boards have no goal tile.
        if (goalTileValue != null && tile.getValue().multiply(new BigDecimal(2)).compareTo(goalTileValue) == 0) {
            Toast.makeText(GameManager.this, getString(R.string.game_item_use_finish_fail), Toast.LENGTH_SHORT).show();
        } else {
            tile.setValue(tile.getValue().multiply(new BigDecimal(2)));
            grid.insertTile(tile);

            useItemYn = true;
            redrawTile();
        }
    }

    private void procItem06(int posX, int posY) {
        if (posX >= Integer.parseInt(tileSize) || posY >= Integer.parseInt(tileSize))
            return;

        // Halves the tapped tile in its cell, so an 8 becomes 4; a 2 is refused, which keeps every
        // tile at 2 or more.
        Tile tile = grid.cellContent(posX, posY);
        if (tile.getValue().compareTo(new BigDecimal(2)) == 0) {
            Toast.makeText(GameManager.this, getString(R.string.game_item_use_divide_fail), Toast.LENGTH_SHORT).show();
        } else {
            tile.setValue(tile.getValue().divide(new BigDecimal(2)));
            grid.insertTile(tile);

            useItemYn = true;
            redrawTile();
        }
    }

    /**
     * Moves currTime forward by 10 seconds, capped at goalTime: with goal 60 and 55 used it
     * becomes 60, and the next tick sets over. It acts only after the clock has ticked once, so it
     * does nothing while currTime is 0.
     */
    private void procItem07() {
        if (currTime > 0) {
            useItemYn = true;
            if (goalTime >= currTime + 10) {
                currTime = currTime + 10;
            } else {
                currTime = goalTime;
            }
        }
    }

    /**
     * Works as procItem07 with 30 seconds: 20 used of 60 becomes 50, and 40 used becomes 60.
     */
    private void procItem08() {
        if (currTime > 0) {
            useItemYn = true;
            if (goalTime >= currTime + 30) {
                currTime = currTime + 30;
            } else {
                currTime = goalTime;
            }
        }
    }

    /**
     * Cell gap in dp, narrower as boards grow from 3 to 7 cells; any other size gets 0.
     */
    private int getMargin() {
        int margin = 0;

        switch (Integer.parseInt(tileSize)) {
            case 3:
                margin = 9;
                break;
            case 4:
                margin = 8;
                break;
            case 5:
                margin = 7;
                break;
            case 6:
                margin = 6;
                break;
            case 7:
                margin = 5;
                break;
            default:
                break;
        }
        return margin;
    }
    
    private int getTileTopMargin(Tile tile) {
        // Pixel offset of a tile's row: y full tiles plus y+1 gaps. Example: y=2, 220 px tiles and
        // 24 px gaps give 440 + 72 = 512; the same helper places the start of a slide from the
        // previous position.
        return (tile.getY() * tileHeight) + ((tile.getY() + 1) * Utils.convertDpToPx(getMargin()));
    }

    private int getTileLeftMargin(Tile tile) {
        return (tile.getX() * tileWidth) + ((tile.getX() + 1) * Utils.convertDpToPx(getMargin()));
    }

    /**
     * Handles the item buttons. In IDLE a tap selects the item if any are left, hides touchLayout
     * so swipes stop, and marks the button; in ITEM a second tap on the same button cancels and
     * taps on other buttons are ignored. A finished game and an exhausted use limit are refused
     * before either.
     */
    @Override
    public void onClick(View v) {
        if (isGameTerminated()) {
            return;
        }
        if (itemUseLmtCnt == 0) {
            Toast.makeText(GameManager.this, R.string.game_item_use_limit, Toast.LENGTH_SHORT).show();
            return;
        }

        if (action == Action.ITEM) {
            if (choiceButton == v) {
                touchLayout.setVisibility(View.VISIBLE);
                choiceButton = null;
                choiceItemId = "";
                action = Action.IDLE;
            } else {
                return;
            }
        } else if (action == Action.IDLE) {
            switch (v.getId()) {
                case R.id.btnItem01 :
                    choiceItemId = "ITEM_01";
                    break;
                case R.id.btnItem02 :
                    choiceItemId = "ITEM_02";
                    break;
                case R.id.btnItem03 :
                    choiceItemId = "ITEM_03";
                    break;
                case R.id.btnItem04 :
                    choiceItemId = "ITEM_04";
                    break;
                case R.id.btnItem05 :
                    choiceItemId = "ITEM_05";
                    break;
                case R.id.btnItem06 :
                    choiceItemId = "ITEM_06";
                    break;
                case R.id.btnItem07 :
                    choiceItemId = "ITEM_07";
                    break;
                case R.id.btnItem08 :
                    choiceItemId = "ITEM_08";
                    break;
            }
            // Counts are stored as strings; an item with none left does nothing, with no toast.
            if (Integer.parseInt(this.itemCntMap.get(choiceItemId)) <= 0) {
                return;
            }

            touchLayout.setVisibility(View.INVISIBLE);
            choiceButton = v;
            useItemYn = false;

            action = Action.ITEM;
        }
        // While action is still INIT neither branch above runs, and drawItemButtonBoarder leaves
        // the button as it is.
        drawItemButtonBoarder(v);
    }

    private void drawItemButtonBoarder(View btn) {
        if (action == Action.ITEM) {
            btn.setBackgroundResource(R.drawable.main_button_clicked);
        } else if (action == Action.IDLE) {
            btn.setBackgroundResource(R.drawable.normal_button);
        }
    }

    private void choicePosition(int posX, int posY) {
        // Dispatches on the selected button to its item handler with the tapped tile's
        // coordinates; items 04, 07 and 08 ignore the coordinates.
        switch (choiceButton.getId()) {
            case R.id.btnItem01 :
                procItem01(posX, posY);
                break;
            case R.id.btnItem02 :
                procItem02(posX, posY);
                break;
            case R.id.btnItem03 :
                procItem03(posX, posY);
                break;
            case R.id.btnItem04 :
                procItem04();
                break;
            case R.id.btnItem05 :
                procItem05(posX, posY);
                break;
            case R.id.btnItem06 :
                procItem06(posX, posY);
                break;
            case R.id.btnItem07 :
                procItem07();
                break;
            case R.id.btnItem08 :
                procItem08();
                break;
        }
        Log.d(TAG, "choicePosition : " + useItemYn);

        // Only a successful use costs a limit slot and one item, shows the new board's values and
        // saves it.
        if (useItemYn) {
            itemUseLmtCnt--;
            updateItemCnt(choiceItemId, "1", "SUB", "USE", " ");
            Log.d(TAG, "ITEM_ID / ITEM_CNT : " + choiceItemId + " / " + this.itemCntMap.get(choiceItemId));

            useItemYn = false;
            updateScreenValue();
            setGameState();
        }

        // Whether or not the item took effect, selection ends: action returns to IDLE, the border
        // resets and swipes are enabled again.
        action = Action.IDLE;
        drawItemButtonBoarder(choiceButton);
        choiceButton = null;
        choiceItemId = "";
        touchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Survival costs 200 hearts. Paying closes the offer and stops its countdown, as opening the
     * ad does, so the fail result does not follow.
     */
    private void surviveByHeart() {
        if (heartCnt >= 200) {
            updateItemCnt(Item.HEART.getId(), "200", "SUB", "USE", " ");
            survivalTimer.cancel();
            mSurvivalDialogManager.dismiss();

            // Restores the previous snapshot and marks the board as survived.
            survival();
        } else {
            Toast.makeText(this, R.string.product_few_heart, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the rewarded ad if one is loaded, otherwise a toast asks to try again and the
     * countdown keeps running. Opening the ad stops the countdown and closes the offer, earning
     * the reward restores the board, and closing without it shows the fail result.
     */
    private void surviveByAds() {
        if (RewardAdmobManager.getInstance().isAdLoaded()) {
            RewardAdmobManager.getInstance().showAd(new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    Log.d(TAG, "onRewardedAdOpened : " + survivalYn);
                    // 이 시점엔 광고가 열렸으며 광고가 노출되고 있습니다.
                    survivalTimer.cancel();
                    mSurvivalDialogManager.dismiss();
                }

                @Override
                public void onRewardedAdClosed() {
                    Log.d(TAG, "onRewardedAdClosed :" + survivalYn);
                    // 이 시점엔 광고가 닫힌 상태입니다. 보상을 받지 못했으면 결과 화면을 보여줍니다.
                    if (!survivalYn) {
                        resultDialogShow(R.drawable.icon_fail_01, -1);
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "onUserEarnedReward : " + survivalYn + "/" + rewardItem.getType() +"/" + rewardItem.getAmount());
                    // survivalYn is set before survival so a close callback that follows skips the
                    // fail result.
                    survivalYn = true;
                    survival();
                    // 사용자가 보상을 받아야 할 상태입니다. 보상 지급 조치를 취하세요.
                }

                @Override
                public void onRewardedAdFailedToShow(int i) {
                    Log.d(TAG, "onRewardedAdFailedToShow : " + i);
                    String message;
                    // Unlike the load callback, an unknown code here throws IllegalStateException;
                    // known codes are only logged.
                    switch (i) {
                        case 0:
                            message = "내부적으로 오류가 발생했다는 의미입니다";
                            break;
                        case 1:
                            message = "보상형 광고가 이미 게재되었습니다. RewardedAd 객체는 일회용 객체로 한 번만 게재될 수 있습니다. 새 광고를 표시하려면 새 RewardedAd를 인스턴스화하여 로드하세요";
                            break;
                        case 2:
                            message = "광고가 성공적으로 로드되지 않았습니다";
                            break;
                        case 3:
                            message = "앱이 포그라운드에 있지 않은 경우 광고를 게재할 수 없습니다";
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + i);
                    }
                    Log.d(TAG, "onRewardedAdFailedToShow Message : " + message);
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.product_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Discards the newest snapshot on the stack and restores the one below it: with A, B and C
     * pushed, C is dropped and B becomes the board. over and won are cleared, the item limit
     * resets, and actuate saves and redraws.
     */
    private void survival() {
        GameState currGameState = storageManager.popGameState();
        Log.d(TAG, "======== 이전꺼라 죽어있는 상태임 ===========");
        storageManager.logGameState(TAG, currGameState);
        GameState backState = storageManager.popGameState();
        Log.d(TAG, "======== 이건 살아 있는 상태일께 ===========");
        storageManager.logGameState(TAG, backState);

        grid = backState.getGrid();
        score = backState.getScore();
        over = false;
        won = false;
        currTurn = backState.getCurrTurn();
        survivalYn = true;
        itemUseLmtCnt = Config.ITEM_USE_LIMIT_CNT;

        applyFullScreen();
        actuate();
    }

    /**
     * Hides the status and navigation bars while keeping layout stable; with IMMERSIVE, a swipe
     * from the edge shows them again until the flags are reapplied.
     */
    private void applyFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Pauses with a dialog: the negative button continues the game and the positive one leaves for
     * MainActivity.
     */
    public void onBackPressed() {
        AlertDialogManager mAlertDialog = new AlertDialogManager(this);
        mAlertDialog.setTitle(getString(R.string.pause));
        mAlertDialog.setContent(getString(R.string.game_pause_content));
        mAlertDialog.setPositiveButton(getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit deletes the saved board, so the next launch starts a new game rather than
                // resuming. The best score is kept.
                saveGameDAO.deleteSaveGame();
                gameStatDAO.deleteGameStat();
                gameStatDAO.updateBestScore(String.valueOf(bestScore));

                mAlertDialog.dismiss();

                Intent intent = new Intent(GameManager.this, MainActivity.class);
                // NO_HISTORY keeps the launched MainActivity off the back stack once the user
                // leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        mAlertDialog.setNegativeButtonName(getString(R.string.to_be_continue));
        mAlertDialog.show();
    }

    /**
     * Logs each key and value of a map at debug level.
     */
    private void printLog(Map<String, String> map) {
        for (String type : map.keySet()) {
            String value = map.get(type);
            Log.d(TAG, "key/val : " + type + "/" + value);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, LanguageModule.getLanguage()));
    }
}
