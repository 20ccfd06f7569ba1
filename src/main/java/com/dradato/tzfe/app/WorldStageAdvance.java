/*
 * Shows world-stage leaderboards for one tile size in three tabs: fewest turns, first clear and
 * highest value. Each tab asks WorldRecord for records through a FirebaseCallback. It merges them
 * with the local stage rows from StageDAO for the current gameMode and tileSize, then refills that
 * tab's adapter. The tile-size spinner, a tab change and onResume all call drawList with the
 * current tab tag, so the visible list is rebuilt from the shared tileSize field. Tapping a row
 * starts GameManager for that stage, but only once the stage in the row above has a recorded
 * clearer.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.tzfe.R;
import com.dradato.tzfe.app.adapter.WorldStageFirstClearListViewAdapter;
import com.dradato.tzfe.app.adapter.WorldStageMaxValueListViewAdapter;
import com.dradato.tzfe.app.adapter.WorldStageMinTurnListViewAdapter;
import com.dradato.tzfe.app.constants.GameMode;
import com.dradato.tzfe.app.dao.StageDAO;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.adapter.CustomSpinnerAdapter;
import com.dradato.tzfe.cmon.constants.TileSize;
import com.dradato.tzfe.cmon.firebase.FirebaseCallback;
import com.dradato.tzfe.cmon.firebase.WorldRecord;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.StageListViewItem;
import com.dradato.tzfe.cmon.vo.World;

import java.util.List;
import java.util.Map;

public class WorldStageAdvance extends Activity {
    /**
     * Log tag built from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getName();

    /**
     * Source of the stage rows; it is queried again on every redraw, not cached.
     */
    private StageDAO stageDAO;
    /**
     * Supplies the record lists for each tab; results arrive through FirebaseCallback.success or
     * fail.
     */
    private WorldRecord worldRecord;

	/**
	 * Its current tab tag ("tabMinTurn", "tabFirstClear" or "tabMaxValue") decides which list
	 * drawList rebuilds.
	 */
	private TabHost tabHost;

    private ListView lvWorldMinTurn;
    private ListView lvWorldFirstClear;
    private ListView lvWorldMaxValue;

    /**
     * Each adapter backs exactly one ListView and is cleared and refilled on every draw of its
     * tab.
     */
    private WorldStageMinTurnListViewAdapter worldStageMinTurnAdapter;
    private WorldStageFirstClearListViewAdapter worldStageFirstClearAdapter;
    private WorldStageMaxValueListViewAdapter worldStageMaxValueAdapter;

    private CustomSpinnerAdapter spinnerAdapter;
    private Spinner spWorldTileSize;

    /**
     * Level of the stage most recently launched from any of the three lists.
     */
    private String level;

    /**
     * Taken from the launching intent and used only as a filter in the stage query.
     */
    private String gameMode;
    /**
     * Starts as the intent extra and is replaced by the spinner's code whenever a selection is
     * delivered; record and stage queries both read it.
     */
    private String tileSize;

    /**
     * Written on every row tap, before the unlock check, so it also changes for taps that are
     * rejected.
     */
    private int selectedPosition;

    /**
     * The whole UI and its listeners are built here, before onResume performs the first draw.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * Redraws the visible tab on every resume, so records refresh after returning from
     * GameManager; on first start this is the initial draw.
     */
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        drawList(tabHost.getCurrentTabTag());
    }

    private void initialize() {
    	initializeComponent();
    }

    private void initializeComponent() {
        setContentView(R.layout.activity_world_advance);

        Intent intent = getIntent();
        // May be null if the caller sent no extra; the spinner callback overwrites it with a
        // concrete code.
        this.tileSize = intent.getStringExtra("tileSize");
        this.gameMode = intent.getStringExtra("gameMode");

        this.stageDAO = new StageDAO(this);
        this.worldRecord = new WorldRecord(this);

        this.tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        worldStageMinTurnAdapter = new WorldStageMinTurnListViewAdapter(this);
        worldStageFirstClearAdapter = new WorldStageFirstClearListViewAdapter(this);
        worldStageMaxValueAdapter = new WorldStageMaxValueListViewAdapter(this);

        spWorldTileSize = findViewById(R.id.spWorldTileSize);
        lvWorldMinTurn = findViewById(R.id.lvWorldMinTurn);
        lvWorldFirstClear = findViewById(R.id.lvWorldFirstClear);
        lvWorldMaxValue = findViewById(R.id.lvWorldMaxValue);

        // The spinner shows TileSize.getSpinnerList(), but the default position below is an index
        // into TileSize.getList(), so both lists must keep the same order.
        spinnerAdapter = new CustomSpinnerAdapter(this, TileSize.getSpinnerList());
        spWorldTileSize.setAdapter(spinnerAdapter);

        // Finds the index of the saved TILE_SIZE preference in TileSize.getList(); e.g. if the
        // third entry's code matches, position 2 is selected. With no match, including a missing
        // preference, position 1 is used.
        String defTileSize = PreferenceManager.getInstance().getStringValue("TILE_SIZE");
        int defTileSpinner = 1;

        for (int i = 0; i < TileSize.getList().size(); i++) {
            TileSize tile = TileSize.getList().get(i);
            if(tile.getCode().equals(defTileSize)) {
                defTileSpinner = i;
                break;
            }
        }

        // 타일 사이즈에 따라 Spinner를 설정한다.
        spWorldTileSize.setSelection(defTileSpinner);

        // Each selection copies the item's "code" into tileSize and redraws the current tab with
        // the new size.
        spWorldTileSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // 선택된 아이템을 출력
                Log.d(TAG, "CHOICE ITEM : " + spWorldTileSize.getSelectedItem());
                // The cast relies on every spinner item being a Map with a "code" entry, and
                // tileSize must be set before drawList runs because both queries read the field.
                setTileSize(((Map<String, String>)spWorldTileSize.getSelectedItem()).get("code"));
                String curTab = tabHost.getCurrentTabTag();
                drawList(curTab);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // These tab tags must match the literals tested in drawList, or that tab will never load.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("tabMinTurn");
        spec1.setContent(R.id.llWorldTabMinTurn);
        spec1.setIndicator(getTabIndicator(R.string.game_min_turn));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("tabFirstClear");
        spec2.setContent(R.id.llWorldTabFirstClear);
        spec2.setIndicator(getTabIndicator(R.string.game_first_clear));
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("tabMaxValue");
        spec3.setContent(R.id.llWorldTabMaxValue);
        spec3.setIndicator(getTabIndicator(R.string.game_max_value));
        tabHost.addTab(spec3);

        // The first tab is chosen before the change listener is attached, so this call triggers no
        // draw; onResume does the first load.
        tabHost.setCurrentTab(0);

    	// Switching tabs reloads the chosen tab from scratch each time rather than reusing earlier
    	// results.
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Log.d(TAG, "onTabChanged : " + tabId);
				drawList(tabId);
			}
		});

        lvWorldMinTurn.setAdapter(worldStageMinTurnAdapter);

        // Lists are in stage order, so a row is unlocked only if the row above has a clear user
        // id; the first row is always playable.
        lvWorldMinTurn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View convertView, int position, long id) {
            	selectedPosition = position;
                // 이전 레벨 완료 체크하여, 완료되지 않았을 경우 플레이 할 수 없다.
                if (position > 0) {
                    // For a tap on position 3, the row at position 2 is checked; an empty clear
                    // user id shows the stage_not_clear toast and nothing launches.
                    StageListViewItem prevItem = (StageListViewItem)parent.getItemAtPosition(position-1);
                    if (Utils.isEmpty(prevItem.getClearUserId())) {
                        Log.d(TAG, "이전 스테이지를 완료해야지 플레이 할 수 있습니다.");
                        Toast.makeText(getApplicationContext(), getString(R.string.stage_not_clear), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                StageListViewItem item = (StageListViewItem) parent.getItemAtPosition(position);

                level = item.getLevel();

                // GameManager always receives GameMode.WORLD, and tileSize comes from the row's
                // own size rather than from the spinner field.
                Intent intent = new Intent(WorldStageAdvance.this, GameManager.class);
                intent.putExtra("gameMode", GameMode.WORLD);
                intent.putExtra("tileSize", item.getSize());
                intent.putExtra("level", level);
                intent.putExtra("levelGoal", item.getLevelGoal());
                intent.putExtra("dispGoal", item.getDispGoal());
                intent.putExtra("goalTurn", item.getGoalTurn());

                startActivity(intent);
            }
        });

        lvWorldFirstClear.setAdapter(worldStageFirstClearAdapter);

        // Same unlock rule and launch extras as the min-turn list, but rows come from the
        // first-clear adapter, whose clear ids come from the first-clear records.
        lvWorldFirstClear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View convertView, int position, long id) {
            	selectedPosition = position;
                // 이전 레벨 완료 체크하여, 완료되지 않았을 경우 플레이 할 수 없다.
                if (position > 0) {
                    StageListViewItem prevItem = (StageListViewItem)parent.getItemAtPosition(position-1);
                    if (Utils.isEmpty(prevItem.getClearUserId())) {
                        Log.d(TAG, "이전 스테이지를 완료해야지 플레이 할 수 있습니다.");
                        Toast.makeText(getApplicationContext(), getString(R.string.stage_not_clear), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                StageListViewItem item = (StageListViewItem) parent.getItemAtPosition(position);
                level = item.getLevel();

                Intent intent = new Intent(WorldStageAdvance.this, GameManager.class);
                intent.putExtra("gameMode", GameMode.WORLD);
                intent.putExtra("tileSize", item.getSize());
                intent.putExtra("level", level);
                intent.putExtra("levelGoal", item.getLevelGoal());
                intent.putExtra("dispGoal", item.getDispGoal());
                intent.putExtra("goalTurn", item.getGoalTurn());

                startActivity(intent);
            }
        });

        lvWorldMaxValue.setAdapter(worldStageMaxValueAdapter);

        // Same unlock rule and launch extras, applied to the max-value list, so a stage can be
        // open in one tab and locked in another.
        lvWorldMaxValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View convertView, int position, long id) {
            	selectedPosition = position;
                // 이전 레벨 완료 체크하여, 완료되지 않았을 경우 플레이 할 수 없다.
                if (position > 0) {
                    StageListViewItem prevItem = (StageListViewItem)parent.getItemAtPosition(position-1);
                    if (Utils.isEmpty(prevItem.getClearUserId())) {
                        Log.d(TAG, "이전 스테이지를 완료해야지 플레이 할 수 있습니다.");
                        Toast.makeText(getApplicationContext(), getString(R.string.stage_not_clear), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                StageListViewItem item = (StageListViewItem) parent.getItemAtPosition(position);
                level = item.getLevel();

                Intent intent = new Intent(WorldStageAdvance.this, GameManager.class);
                intent.putExtra("gameMode", GameMode.WORLD);
                intent.putExtra("tileSize", item.getSize());
                intent.putExtra("level", level);
                intent.putExtra("levelGoal", item.getLevelGoal());
                intent.putExtra("dispGoal", item.getDispGoal());
                intent.putExtra("goalTurn", item.getGoalTurn());

                startActivity(intent);
            }
        });
    }

    /**
     * Inflates a fresh tab_layout view with no parent and sets its tvTabTitle text from the given
     * string resource id.
     */
    private View getTabIndicator(int tabResId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View tabIndicator = layoutInflater.inflate(R.layout.tab_layout, null);
        TextView tabTextView = tabIndicator.findViewById(R.id.tvTabTitle);
    	tabTextView.setText(tabResId);
        return tabIndicator;
    }

    /**
     * A null or unknown tag matches none of the branches and draws nothing; comparing from the
     * literal side avoids a NullPointerException on null.
     */
    public void drawList(String tabTag) {
        Log.d(TAG, "drawList");

        if ("tabMinTurn".equals(tabTag))
            drawListForTabMinTurn();
        else if ("tabFirstClear".equals(tabTag))
            drawListForTabFirstClear();
        else if ("tabMaxValue".equals(tabTag))
            drawListForTabMaxValue();
    }

    /**
     * On success, clears the min-turn adapter, builds one row per stage row and attaches the
     * matching record holder if one exists; on failure, leaves the list empty.
     */
    private void drawListForTabMinTurn() {
        worldRecord.getMinTurnList(tileSize, new FirebaseCallback() {
            @Override
            public void success(Object data) {
                Log.d(TAG, "getMinTurnList success");
                // The callback payload is cast to a List of World, which
                // WorldRecord.getMinTurnList is relied on to deliver.
                List<World> recordList = (List<World>)data;

                worldStageMinTurnAdapter.clearList();

                // 스테이지 마스터 정보 조회
                List<Map<String, String>> stageList = getStageInfoList();

                Log.i(TAG, "stageList size : " + stageList.size());
                // 스테이지 마스터 정보 수 만큼 루프
                for (int i = 0; i < stageList.size(); i++) {

                    Map<String, String> stageData = stageList.get(i);

                    // 리스트용 데이터셋
                    StageListViewItem item = new StageListViewItem();
                    item.setGameMode(stageData.get("GAME_MODE"));
                    item.setSize(stageData.get("SIZE"));
                    item.setLevel(stageData.get("LEVEL"));
                    item.setLevelGoal(stageData.get("LEVEL_GOAL"));
                    item.setDispGoal(stageData.get("DISP_GOAL"));
                    item.setGoalTurn(stageData.get("GOAL_TURN"));
                    // Completion value for this tab is the stage's CLEAR_TURN column; the other
                    // tabs use CLEAR_TIME and CLEAR_SCORE.
                    item.setCompleteValue(stageData.get("CLEAR_TURN"));

                    // 기록보유자 정보 검색
                    if (!recordList.isEmpty()) {
                        // Every record is compared with the stage's LEVEL; if two records share a
                        // level, the later one in the list overwrites the earlier holder.
                        for (int j = 0; j < recordList.size(); j++) {
                            World rec = recordList.get(j);
                            // 기록이 있는 스테이지
                            if (stageData.get("LEVEL").equals(rec.getLevel())) {
                                // Records without a clear user id are ignored, so that stage shows
                                // no holder and the stage after it stays locked.
                                if (!Utils.isEmpty(rec.getClearUserId())) {
                                    item.setClearUserId(rec.getClearUserId());
                                    item.setNation(rec.getNation());
                                    item.setMinTurn(rec.getClearTurn());
                                }
                            }
                        }
                    }

                    worldStageMinTurnAdapter.addItem(item);
                    worldStageMinTurnAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String msg) {
                Log.d(TAG, "getMinTurnList fail : " + msg);
                // Clearing on failure keeps rows from an earlier tile size from staying on screen.
                worldStageMinTurnAdapter.clearList();
                worldStageMinTurnAdapter.notifyDataSetChanged();
            }
        });
    }

    private void drawListForTabFirstClear() {
        // Same merge as the min-turn tab, but records come from getFirstClearList and fill the
        // clear time instead of a turn count.
        worldRecord.getFirstClearList(tileSize, new FirebaseCallback() {
            @Override
            public void success(Object data) {
                Log.d(TAG, "getFirstClearList success");
                List<World> recordList = (List<World>)data;

                worldStageFirstClearAdapter.clearList();

                // 스테이지 마스터 정보 조회
                List<Map<String, String>> stageList = getStageInfoList();

                Log.i(TAG, "stageList size : " + stageList.size());
                // 스테이지 마스터 정보 수 만큼 루프
                for (int i = 0; i < stageList.size(); i++) {

                    Map<String, String> stageData = stageList.get(i);

                    // 리스트용 데이터셋
                    StageListViewItem item = new StageListViewItem();
                    item.setGameMode(stageData.get("GAME_MODE"));
                    item.setSize(stageData.get("SIZE"));
                    item.setLevel(stageData.get("LEVEL"));
                    item.setLevelGoal(stageData.get("LEVEL_GOAL"));
                    item.setDispGoal(stageData.get("DISP_GOAL"));
                    item.setGoalTurn(stageData.get("GOAL_TURN"));
                    // CLEAR_TIME from the stage row becomes the target shown for this tab.
                    item.setCompleteValue(stageData.get("CLEAR_TIME"));

                    // 기록보유자 정보 검색
                    if (!recordList.isEmpty()) {
                        for (int j = 0; j < recordList.size(); j++) {
                            World rec = recordList.get(j);
                            // 기록이 있는 스테이지
                            if (stageData.get("LEVEL").equals(rec.getLevel())) {
                                if (!Utils.isEmpty(rec.getClearUserId())) {
                                    item.setClearUserId(rec.getClearUserId());
                                    // Holder's clear time goes into the row; the min turn and max
                                    // score fields stay unset here.
                                    item.setClearTime(rec.getClearTime());
                                    item.setNation(rec.getNation());
                                }
                            }
                        }
                    }

                    worldStageFirstClearAdapter.addItem(item);
                    worldStageFirstClearAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String msg) {
                Log.d(TAG, "getFirstClearList fail : " + msg);
                // Empty list on failure, matching the other two tabs.
                worldStageFirstClearAdapter.clearList();
                worldStageFirstClearAdapter.notifyDataSetChanged();
            }
        });
    }

    private void drawListForTabMaxValue() {
        // Same merge again, with records from getMaxValueList and the holder's clear score stored
        // as the row's max score.
        worldRecord.getMaxValueList(tileSize, new FirebaseCallback() {
            @Override
            public void success(Object data) {
                Log.d(TAG, "getMaxValueList success");
                List<World> recordList = (List<World>)data;

                worldStageMaxValueAdapter.clearList();

                // 스테이지 마스터 정보 조회
                List<Map<String, String>> stageList = getStageInfoList();

                Log.i(TAG, "stageList size : " + stageList.size());
                // 스테이지 마스터 정보 수 만큼 루프
                for (int i = 0; i < stageList.size(); i++) {

                    Map<String, String> stageData = stageList.get(i);

                    // 리스트용 데이터셋
                    StageListViewItem item = new StageListViewItem();
                    item.setGameMode(stageData.get("GAME_MODE"));
                    item.setSize(stageData.get("SIZE"));
                    item.setLevel(stageData.get("LEVEL"));
                    item.setLevelGoal(stageData.get("LEVEL_GOAL"));
                    item.setDispGoal(stageData.get("DISP_GOAL"));
                    item.setGoalTurn(stageData.get("GOAL_TURN"));
                    // CLEAR_SCORE from the stage row becomes the target shown for this tab.
                    item.setCompleteValue(stageData.get("CLEAR_SCORE"));

                    // Logged once per stage row, so the same size appears as many times as there
                    // are stages.
                    Log.i(TAG, "recordList size : " + recordList.size());
                    // 기록보유자 정보 검색
                    if (!recordList.isEmpty()) {
                        for (int j = 0; j < recordList.size(); j++) {
                            World rec = recordList.get(j);
                            // 기록이 있는 스테이지
                            if (stageData.get("LEVEL").equals(rec.getLevel())) {
                                if (!Utils.isEmpty(rec.getClearUserId())) {
                                    item.setClearUserId(rec.getClearUserId());
                                    // Holder's clear score, not a turn or time, fills this row's
                                    // max score field.
                                    item.setMaxScore(rec.getClearScore());
                                    item.setNation(rec.getNation());
                                }
                            }
                        }
                    }

                    worldStageMaxValueAdapter.addItem(item);
                    worldStageMaxValueAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String msg) {
                Log.d(TAG, "getMaxValueList fail : " + msg);
                // Empty list on failure, as in the other tabs.
                worldStageMaxValueAdapter.clearList();
                worldStageMaxValueAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the spinner callback calls this, always just before drawList.
     */
    private void setTileSize(String tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * Row order from selectStageList is the list order, and the unlock rule depends on it because
     * it checks the row directly above.
     */
    private List<Map<String, String>> getStageInfoList() {
        return stageDAO.selectStageList(gameMode, tileSize);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language chosen by LanguageModule, so getString and
        // inflated layouts use that locale.
        super.attachBaseContext(ContextWrapper.wrap(newBase, LanguageModule.getLanguage()));
    }
}
