/*
 * Shows the world-mode stage list for one tile size and starts a game for the tapped stage.
 * onCreate reads the game mode and the starting tile size from the launching intent. It builds a
 * tile-size spinner preselected from the stored home-screen size and wires the list's click
 * handler; onStart and each spinner change then call drawList. drawList fetches first-clear
 * records for the current tileSize, then in the callback rebuilds the adapter from the local stage
 * table and fills in clear data from the server records by level. The tileSize field is shared
 * state: the spinner listener writes it, and the header text, the server query and the local query
 * all read it.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.tzfe.R;
import com.dradato.tzfe.app.adapter.WorldStageListViewAdapter;
import com.dradato.tzfe.app.constants.GameMode;
import com.dradato.tzfe.app.dao.StageDAO;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.adapter.CustomSpinnerAdapter;
import com.dradato.tzfe.cmon.constants.Item;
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

/**
 * 월드 스테이지 목록 조회
 */
public class WorldStageManager extends Activity {

    /**
     * Full class name, used as the log tag for every message in this activity.
     */
    private final String TAG = getClass().getName();
    private TextView tvWorldTileSize;
    private Spinner spWorldTileSize;    //타일 사이즈를 선택하는 spinner
    private CustomSpinnerAdapter spinnerAdapter;
    private ListView lvWorld;
    private WorldStageListViewAdapter worldStageAdapter;
    private StageDAO stageDAO;
    private WorldRecord worldRecord;

    /**
     * Starts as the intent's extra, is replaced whenever the spinner reports a selection, and is
     * the key for both the server query and the local stage query in drawList.
     */
    private String tileSize;
    private String gameMode;
    /**
     * Level of the last stage started from the list, read from the tapped item just before
     * GameManager is launched.
     */
    private String level;
    /**
     * Row index of the last tap, recorded before the previous-stage check, so it changes even when
     * the tap is refused.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        Intent intent = getIntent();
        tileSize = intent.getStringExtra("tileSize");
        gameMode = intent.getStringExtra("gameMode");
        Log.d(TAG, "gameMode/tileSize : " + gameMode + "/" + tileSize);

        setContentView(R.layout.activity_world);
        tvWorldTileSize = findViewById(R.id.tvWorldTileSize);
        lvWorld = findViewById(R.id.lvWorld);
        stageDAO = new StageDAO(this);
        worldRecord = new WorldRecord(this);
        worldStageAdapter = new WorldStageListViewAdapter(this);

        // 타일 사이즈를 선택할 수 있는 Spinner 설정을 한다.
        spWorldTileSize = findViewById(R.id.spWorldTileSize);
        spinnerAdapter = new CustomSpinnerAdapter(this, TileSize.getSpinnerList());
        spWorldTileSize.setAdapter(spinnerAdapter);

        //HOME화면의 타일 크기가 STAGE화면에도 이어질 수 있도록 처리
        PreferenceManager.getInstance();
        // Default spinner position when the stored size matches no entry, including when nothing
        // was stored: equals(null) is false, so the loop leaves 1 in place.
        int spIdx = 1;
        String tileForPreference = PreferenceManager.getStringValue("TILE_SIZE");    //HOME화면의 타일 사이즈 정보 조회
        //저장된 타일 사이즈의 spinner 위치를 찾는다. 없으면 1번 위치
        for (int i = 0; i < TileSize.getList().size(); i++) {
            if (TileSize.getList().get(i).getCode().equals(tileForPreference)) {
                spIdx = i;
                break;
            }
        }

        // The selection is set before the listener is attached; once the spinner reports its
        // selection, the listener overwrites the intent's tileSize with the spinner's code and
        // redraws.
        spWorldTileSize.setSelection(spIdx);
        spWorldTileSize.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Log.d(TAG, "CHOICE ITEM : " + spWorldTileSize.getSelectedItem());
                // Each spinner entry is a Map; its "code" value becomes the new tileSize and the
                // header text.
                setTileSize((String) ((Map) spWorldTileSize.getSelectedItem()).get("code"));
                drawList();     //리스트 다시 그리기
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tvWorldTileSize.setText(" " + tileSize + " X " + tileSize + " ");
        lvWorld.setAdapter(worldStageAdapter);
        lvWorld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 리스트 클릭시 선택된 스테이지 정보를 넘겨주며 플레이 시작 페이지로 넘어간다.
             */
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ListView lv = (ListView) adapterView;
                selectedPosition = i;

                //선택한 스테이지가 0보다 클때만 확인 가능
                //선택한 스테이지의 바로 전스테이지를 확인
                if (i > 0) {
                    StageListViewItem beforeItem = (StageListViewItem)lv.getItemAtPosition(i-1);
                    //만약 클리어 시간이 없다면 이전 스테이지를 완료하지 못한것으로 판단
                    if (Utils.isEmpty( beforeItem.getClearTime())) {
                        Log.d(TAG, "이전 스테이지를 완료해야지 플레이 할 수 있습니다.");
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.stage_not_clear), Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }
                // Every stage setting is copied into the intent as an extra, so GameManager
                // receives the goal and the turn limit along with the level.
                StageListViewItem item = (StageListViewItem)lv.getItemAtPosition(i);
                level = item.getLevel();
                Intent intent = new Intent(WorldStageManager.this, GameManager.class);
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

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Redrawing here, not only in onCreate, refreshes the clear data each time the screen
        // becomes visible again, such as after returning from GameManager.
        drawList();
    }

    /**
     * Keeps the field and the header label in step; drawList must be called afterwards for the
     * rows to follow the new size.
     */
    private void setTileSize(String tileSize) {
        this.tileSize = tileSize;
        tvWorldTileSize.setText(" " + tileSize + " X " + tileSize + " ");
    }

    /**
     * 스테이지별 기록리스트로 ListView 만들기
     */
    private void drawList() {
        Log.d(TAG, "drawList");
        // 현재의 타일사이즈로 모든 스테이지의 정보 세팅하기

        // The server's clears of a world stage are the first-clear records the game writes
        // (WorldRecord.setRecord); nothing writes world/<size>, which getRecordList reads.
        worldRecord.getFirstClearList(tileSize, new FirebaseCallback() {
            @Override
            public void success(Object obj) {
                Log.d(TAG, "getRecord success");

                List<World> worldList = (List<World>) obj;

                List<Map<String, String>> stageList;
                // Clearing first keeps a redraw from appending a second copy of every stage.
                worldStageAdapter.clearList();
                stageList = getStageInfoList();
                Log.i(TAG, "stageList size : " + stageList.size());
                for (int i = 0; i < stageList.size(); i++) {
                    Map<String, String> stage = stageList.get(i);
                    StageListViewItem item = new StageListViewItem();
                    item.setGameMode(stage.get("GAME_MODE"));
                    item.setSize(stage.get("SIZE"));
                    item.setLevel(stage.get("LEVEL"));
                    item.setLevelGoal(stage.get("LEVEL_GOAL"));
                    item.setDispGoal(stage.get("DISP_GOAL"));
                    item.setCompleteValue(stage.get("COMPLETE_VALUE"));
                    item.setGoalTurn(stage.get("GOAL_TURN"));
                    // Local clear times go through convertDttmWithDelimeter, while clear times
                    // taken from a server record below are set as given.
                    item.setClearTime(Utils.convertDttmWithDelimeter(stage.get("CLEAR_TIME")));
                    item.setClearUserId(stage.get("CLEAR_USER_ID"));
                    item.setNation(stage.get("NATION"));
                    item.setRewardItem(Item.getItemById(stage.get("REWARD_ITEM_ID")));
                    item.setRewardItemCnt(stage.get("REWARD_ITEM_CNT"));
                    // Every stage looks for a match, whatever the number of world records: each
                    // check scans all the records by level.
                    if( !worldList.isEmpty() ) {
                        for (int j = 0; j < worldList.size(); j++) {
                            World world = worldList.get(j);
                            //같은 레벨 조건 및 스테이지 정보에 클리어 아이디가 없는경우
                            if (stage.get("LEVEL").equals(world.getLevel())) {
                                if (Utils.isEmpty(stage.get("CLEAR_USER_ID"))) {
                                    item.setClearUserId(world.getClearUserId());
                                    item.setClearTime(world.getClearTime());
                                    item.setNation(world.getNation());
                                    item.setCompleteValue(world.getCompleteValue());
                                }

                            }
                        }
                    }
                    worldStageAdapter.addItem(item);
                    // Notifying after each addition refreshes the list once per stage rather than
                    // once at the end.
                    worldStageAdapter.notifyDataSetChanged();
                }
            }

            // On failure the rows are cleared, so no rows of another tile size stay on screen.
            @Override
            public void fail(String msg) {
                Log.d(TAG, "getRecord fail : " + msg);
                worldStageAdapter.clearList();
                worldStageAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Reads the stage definitions for the activity's gameMode and the current tileSize; each map
     * uses keys such as LEVEL, CLEAR_TIME and CLEAR_USER_ID, which drawList reads.
     */
    private List<Map<String, String>> getStageInfoList() {
        //모든 스테이지의 정보 세팅하기
        return stageDAO.selectStageList(gameMode, tileSize);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the base context before any resource lookup, so
        // strings such as the stage-not-cleared toast come out in that language.
        String languageCode = LanguageModule.getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, languageCode));
    }

}
