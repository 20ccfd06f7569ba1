/*
 * Shows the clear records for one tile size chosen from a spinner. onCreate fills the spinner from
 * TileSize.getList() as code/name maps, preselects the size stored under the TILE_SIZE preference
 * and then attaches a listener; each selection copies the chosen code into tileSize and calls
 * drawList. drawList asks Record for that size's list, and its callback rebuilds the adapter rows,
 * switches between the list and the no-data text, and sets tvMyRank.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradato.tzfe.R;
import com.dradato.tzfe.app.adapter.RecordListViewAdapter;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.adapter.CustomSpinnerAdapter;
import com.dradato.tzfe.cmon.constants.TileSize;
import com.dradato.tzfe.cmon.firebase.FirebaseCallback;
import com.dradato.tzfe.cmon.firebase.Record;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.Clear;
import com.dradato.tzfe.cmon.vo.StageListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordManager extends Activity {

    private final String TAG = this.getClass().getName();
    private Spinner spinTileSize;
    private TextView tvMyRank;
    private TextView tvRecordNoData;
    private ListView lvRecord;

    private CustomSpinnerAdapter spinnerAdapter;
    private RecordListViewAdapter recordAdapter;

    /**
     * Code of the selected size: it starts as the stored preference value, is replaced on each
     * spinner selection, and drawList reads it when a request starts.
     */
    public String tileSize;

    private Record record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        spinTileSize = findViewById(R.id.spinTileSize);
        tvMyRank = findViewById(R.id.tvMyRank);
        lvRecord = findViewById(R.id.lvRecord);
        tvRecordNoData = findViewById(R.id.tvRecordNoData);

        // Built once with this activity; drawList uses it for every load.
        record = new Record(this);

        recordAdapter = new RecordListViewAdapter(this);
        lvRecord.setAdapter(recordAdapter);

        // spinner에 보일 데이터에 사이즈가 추가됨
        List<Map<String, String>> list = new ArrayList<>();
        // Each entry becomes a map with keys code and name, and onItemSelected reads code back
        // from the selected map, so these keys must match.
        for (TileSize ts : TileSize.getList()) {
            Map<String, String> map = new HashMap<>();
            map.put("code", ts.getCode());
            map.put("name", ts.getName());
            list.add(map);
        }

        spinnerAdapter = new CustomSpinnerAdapter(this, list);
        spinTileSize.setAdapter(spinnerAdapter);

        PreferenceManager.getInstance();
        // The stored value may match no entry or be absent; the search below then keeps its
        // starting index.
        tileSize = PreferenceManager.getStringValue("TILE_SIZE");

        // 저장된 사이즈의 위치를 찾는다 (없으면 1)
        int savedTileSizeIndex = 1;
        // For example, a stored code equal to the third entry's code gives index 2; equals is
        // called on the entry's code, so a null stored value never matches.
        for(int index = 0; index < TileSize.getList().size(); index++) {
            if(TileSize.getList().get(index).getCode().equals(tileSize)) {
                savedTileSizeIndex = index;
                break;
            }
        }
        // setSelection runs before the listener is attached, and no other code calls drawList, so
        // records load only when the spinner reports a selection to the listener.
        spinTileSize.setSelection(savedTileSizeIndex);
        spinTileSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "CHOICE ITEM : " + ((Map<String, String>)spinTileSize.getSelectedItem()).get("code"));
                tileSize = ((Map<String, String>) spinTileSize.getSelectedItem()).get("code");

                drawList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
    }

    private void drawList() {
        Log.d(TAG, "drawList");

        // The request is asynchronous and reads tileSize when it starts; if a second selection
        // starts another request, whichever callback runs last decides what is shown, since each
        // one clears the adapter first.
        record.getRecordList(tileSize, new FirebaseCallback() {
                @Override
                public void success(Object obj) {
                    Log.d(TAG, "getRecord success");

                    // 가져온 기록 리스트
                    List<Clear> clearList = (List)obj;

                    Log.i(TAG, "clearList size : " + clearList.size());
                    // Every result clears the adapter and resets the rank to "0", so the rows and
                    // the rank are those of the chosen size. An empty result shows the no-data
                    // text instead of the list.
                    recordAdapter.deleteItem();
                    tvMyRank.setText("0");
                    if (clearList.size() > 0) {
                        lvRecord.setVisibility(View.VISIBLE);
                        tvRecordNoData.setVisibility(View.GONE);
                    } else {
                        lvRecord.setVisibility(View.GONE);
                        tvRecordNoData.setVisibility(View.VISIBLE);
                    }

                    // Rows are added in the order received, and the rank shown comes from
                    // Clear.getRank rather than from the list index.
                    for (int index = 0; index < clearList.size(); index++) {
                        Clear clear = clearList.get(index);
                        StageListViewItem sv = new StageListViewItem();
                        sv.setLevel(String.valueOf(clear.getRank()));
                        sv.setNation(clear.getNation());
                        sv.setClearUserId(clear.getClearUserId());
                        sv.setClearTime(Utils.convertDttmWithDelimeter(clear.getClearTime()));

                        // The rank is shown only for the record whose uuid matches this app's
                        // uuid. If there is no match, tvMyRank stays "0".
                        if (clear.getUuid().equals(((AppApplication)getApplication()).getUuid())) tvMyRank.setText(String.valueOf(clear.getRank()));

                        recordAdapter.addItem(sv);
                    }

                    // One notify after all rows are added redraws the list once per load.
                    recordAdapter.notifyDataSetChanged();
                }

                @Override
                public void fail(String msg) {
                    // Only visibility changes here; rows and rank from an earlier successful load
                    // stay in the adapter and in tvMyRank.
                    Log.d(TAG, "getRecord fail : " + msg);

                    // listview 변경
                    lvRecord.setVisibility(View.GONE);
                    tvRecordNoData.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * attachBaseContext
     */
    @Override
    protected void attachBaseContext(Context base) {
        // As in ContactManager, the context is wrapped before onCreate so resource lookups follow
        // LanguageModule.getLanguage().
        super.attachBaseContext(ContextWrapper.wrap(base, LanguageModule.getLanguage()));
    }

}
