/*
 * Lists the stages for one tile size and starts a stage game when an unlocked row is tapped.
 * onCreate reads the tileSize extra, preselects the matching spinner entry and wires two
 * listeners. The spinner listener and onStart both call drawList, which reloads rows from StageDAO
 * for the spinner's current code. A tapped row opens GameManager only when the row above it has a
 * clear time. selectedPosition and bfCompleteValue keep data from the last tapped row.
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
import com.dradato.tzfe.app.adapter.StageListViewAdapter;
import com.dradato.tzfe.app.constants.GameMode;
import com.dradato.tzfe.app.dao.StageDAO;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.adapter.CustomSpinnerAdapter;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.constants.TileSize;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;
import com.dradato.tzfe.cmon.vo.StageListViewItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class StageManager extends Activity {

    final String TAG = getClass().getName();

    private StageDAO stageDAO;

    private ListView lvStage;
    private TextView tvStageTileSize;
    private Spinner  spStageTileSize;
    private CustomSpinnerAdapter spinnerAdapter;
    private StageListViewAdapter stageAdapter;

    // 완료 턴 수 저장용 변수
    private BigDecimal bfCompleteValue;

    // 선택한 리스트의 위치값 저장용
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        Intent intent = getIntent();

        String gameMode = intent.getStringExtra("gameMode");
        String tileSize = intent.getStringExtra("tileSize");

        Log.d(TAG, "gameMode/tileSize : " + gameMode + "/" + tileSize);

        setContentView(R.layout.activity_stage);

        stageDAO = new StageDAO(this);

        spStageTileSize = findViewById(R.id.spStageTileSize);

        // The spinner shows TileSize.getSpinnerList(), but the loop below searches
        // TileSize.getList() and uses the index it finds as a spinner position, so both lists must
        // keep the same order.
        spinnerAdapter = new CustomSpinnerAdapter(this, TileSize.getSpinnerList());

        spStageTileSize.setAdapter(spinnerAdapter);

        // 일치하는 타일 크기가 없으면 두 번째 항목 선택
        int spinnerDefaultPosition = 1;

        // Compares each size code with the incoming extra. For example, if the extra is "4" and
        // the entry at index 2 has code "4", the spinner starts at position 2. A null extra never
        // matches, so position 1 is kept.
        for (int i = 0; i < TileSize.getList().size(); i++) {
            if (TileSize.getList().get(i).getCode().equals(tileSize)) {
                spinnerDefaultPosition = i;
                break;
            } else {
                spinnerDefaultPosition = 1;
            }
        }

        spStageTileSize.setSelection(spinnerDefaultPosition);

        spStageTileSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "CHOICE ITEM : " + spStageTileSize.getSelectedItem());

                // Each selection change rebuilds the list for the newly chosen size.
                drawList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvStageTileSize = findViewById(R.id.tvStageTileSize);
        // Shows the size passed in the intent. drawList refreshes it with the spinner's size.
        tvStageTileSize.setText(" " + tileSize + " X " + tileSize + " ");

        stageAdapter = new StageListViewAdapter(this);
        lvStage        = findViewById(R.id.lvStage);
        lvStage.setAdapter(stageAdapter);

        lvStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // This is stored before the lock check, so a refused tap still updates it.
                selectedPosition = position;

                // Row 0 is always playable. Any other row needs a non-empty clear time on the row
                // above: tapping position 3 checks position 2.
                if (position > 0) {
                    StageListViewItem prevItem = (StageListViewItem) parent.getItemAtPosition(position - 1);

                    if (prevItem.getClearTime() == null || "".equals(prevItem.getClearTime())) {
                        Log.d(TAG, "이전 스테이지를 완료해야지 플레이 할 수 있습니다.");

                        Toast.makeText(getApplicationContext(),
                                getString(R.string.stage_not_clear),
                                Toast.LENGTH_SHORT).show();

                        return;
                    }
                }

                StageListViewItem item = (StageListViewItem) parent.getItemAtPosition(position);

                String tileSize = item.getSize();
                String level = item.getLevel();

                // new BigDecimal throws if CLEAR_TURN is null or not numeric.
                bfCompleteValue = new BigDecimal(item.getCompleteValue());

                Intent intent = new Intent(StageManager.this, GameManager.class);

                // The mode sent is always STAGE, whatever gameMode this activity received.
                intent.putExtra("gameMode", GameMode.STAGE);

                intent.putExtra("tileSize", tileSize);

                intent.putExtra("level", level);

                // The goal strings pass through unchanged from the stage row to GameManager.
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

        // onStart runs after onCreate and again whenever the activity becomes visible, such as on
        // return from a started game, so newly cleared stages appear without a restart.
        drawList();
    }

    private void drawList() {
        Log.d(TAG, "drawList");

        // Spinner items are maps whose "code" entry holds the size string. The header label is
        // reset to that size.
        String tileSize = (String)((Map) spStageTileSize.getSelectedItem()).get("code");
        tvStageTileSize.setText(" " + tileSize + " X " + tileSize + " ");

        // Old rows are cleared first so that rows from the previously chosen size do not remain.
        stageAdapter.clearList();

        List<Map<String, String>> stageInfoList = getStageInfoList(GameMode.STAGE, tileSize);

        Map<String, String> stageInfo = null;

        // -1 means no cleared stage. Each row with a non-empty CLEAR_USER_ID overwrites it with
        // LEVEL - 1, so the last such row wins: if levels 1 to 3 are cleared, position becomes 2.
        // The list index is assumed to equal level minus one.
        int position = -1;

        for (int i = 0; i < stageInfoList.size(); i++) {
            stageInfo = stageInfoList.get(i);

            StageListViewItem item = new StageListViewItem();
            item.setGameMode(stageInfo.get("GAME_MODE"));
            item.setSize(stageInfo.get("SIZE"));
            item.setLevel(stageInfo.get("LEVEL"));
            item.setLevelGoal(stageInfo.get("LEVEL_GOAL"));
            item.setDispGoal(stageInfo.get("DISP_GOAL"));
            item.setCompleteValue(stageInfo.get("CLEAR_TURN"));
            item.setGoalTurn(stageInfo.get("GOAL_TURN"));
            item.setClearTime(stageInfo.get("CLEAR_TIME"));
            item.setClearUserId(stageInfo.get("CLEAR_USER_ID"));
            item.setNation(stageInfo.get("NATION"));

            // The reward id is resolved to an Item constant for the adapter.
            item.setRewardItem(Item.getItemById(stageInfo.get("REWARD_ITEM_ID")));
            item.setRewardItemCnt(stageInfo.get("REWARD_ITEM_CNT"));

            if (!Utils.isEmpty(stageInfo.get("CLEAR_USER_ID"))) {
                position = Integer.parseInt(stageInfo.get("LEVEL")) - 1;
            }

            stageAdapter.addItem(item);
            stageAdapter.notifyDataSetChanged();
        }

        Log.d(TAG, "position : " + position);

        // The list scrolls only when at least one cleared row was found.
        if (position > -1) {
            lvStage.smoothScrollToPosition(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    private List<Map<String, String>> getStageInfoList(String gameMode, String tileSize) {
        return stageDAO.selectStageList(gameMode, tileSize);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from LanguageModule, so resources such as
        // getString(R.string.stage_not_clear) resolve in that language.
        super.attachBaseContext(ContextWrapper.wrap(newBase, LanguageModule.getLanguage()));
    }
}
