/*
 * Adapter that shows world-stage first-clear rows: level, displayed goal, clear time, first
 * clearer's id, nation flag, and the item's complete value as the player's record. Items reach the
 * list through addItem or setList, and getView binds them to worldstagefirstclearlistview_item
 * rows. The widgets are cached in a ViewHolder kept as each view's tag, so recycled rows reuse
 * them. The list is the only data the adapter holds, and after changing it the caller must call
 * notifyDataSetChanged.
 */
package com.dradato.tzfe.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.adapter.ListViewAdapter;
import com.dradato.tzfe.cmon.vo.StageListViewItem;

import java.util.ArrayList;

public class WorldStageFirstClearListViewAdapter extends BaseAdapter implements ListViewAdapter {
    private final String TAG = getClass().getName();


    private Context context;
    /**
     * Reassigned on each getView call to the holder of the row being bound, either new or taken
     * from the recycled view's tag.
     */
    private ViewHolder holder = null;

    // ListViewAdapter의 생성자
    public WorldStageFirstClearListViewAdapter(Context context) {
        this.context = context;
    }

    // Adapter에 사용되는 데이터의 개수를 리턴. 필수 구현.
    @Override
    public int getCount() {
        return stageList.size();
    }

    @Override
    public StageListViewItem getItem(int position) {
        return stageList.get(position);
    }

    public void setItem(int position, StageListViewItem item) {
        Log.d(TAG, "setItem : " + position);
        stageList.set(position, item);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than any stage key.
        return position ;
    }



    /**
     * Backing list for every method here; setList swaps in the caller's list itself, so edits on
     * either side are shared.
     */
    private ArrayList<StageListViewItem> stageList = new ArrayList<StageListViewItem>();

    public void setList(ArrayList<StageListViewItem> list) {
        this.stageList = list;
    }

    public ArrayList<StageListViewItem> getStageList() {
        return stageList;
    }

    // position에 위치한 데이터를 화면에 출력하는데 사용될 View를 리턴. 필수 구현.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "getView : " + position);
        final Context context = parent.getContext();

        // "worldstagefirstclearlistview_item" Layout을 inflate하여 convertView 참조 획득.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches the returned view to parent
            // itself.
            convertView = inflater.inflate(R.layout.worldstagefirstclearlistview_item, parent, false);

            holder = new ViewHolder();
            holder.level = convertView.findViewById(R.id.tvWorldFirstClearLevel);
            holder.goal = convertView.findViewById(R.id.tvWorldFirstClearLevelGoal);
            holder.clearTime = convertView.findViewById(R.id.tvWorldFirstClearTime);
            holder.clearUserId = convertView.findViewById(R.id.tvWorldFirstClearUserId);
            holder.nation = convertView.findViewById(R.id.ivWorldFirstClearNation);
            holder.myRecord = convertView.findViewById(R.id.tvWorldFirstClearMyRecord);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Data Set(stageList)에서 position에 위치한 데이터 참조 획득
        StageListViewItem stageListViewItem = getItem(position);

        // 각 항목을 설정한다.
        holder.level.setText(stageListViewItem.getLevel());
        holder.goal.setText(stageListViewItem.getDispGoal());
        holder.clearTime.setText(stageListViewItem.getClearTime());
        holder.clearUserId.setText(stageListViewItem.getClearUserId());
        // Null and empty nations both take the else branch; otherwise e.g. "US" looks up drawable
        // "us", and getIdentifier gives 0 when it is missing.
        if (stageListViewItem.getNation() != null && !"".equals(stageListViewItem.getNation())) {
            int rid = context.getResources().getIdentifier(stageListViewItem.getNation().toLowerCase(), "drawable", context.getPackageName());
            holder.nation.setImageResource(rid);
        } else {
            // Resetting to 0 keeps a recycled row from showing the flag of the row it last held.
            holder.nation.setImageResource(0);
        }
        // The record column shows completeValue exactly as stored, with no formatting.
        holder.myRecord.setText(stageListViewItem.getCompleteValue());

        return convertView;
    }

    @Override
    public void addItem(StageListViewItem item) {
        stageList.add(item);
    }

    /**
     * The parameters put level before gameMode; clear time, user id and nation are stored as
     * given, and the nation is also passed to setIcon as a drawable name.
     */
    public void addItem(String level, String gameMode, String levelGoal, String dispGoal, String clearTime, String clearUserId, String nation) {

        StageListViewItem item = new StageListViewItem();
        item.setLevel(level);
        item.setGameMode(gameMode);
        item.setLevelGoal(levelGoal);
        item.setDispGoal(dispGoal);
        item.setClearTime(clearTime);
        item.setClearUserId(clearUserId);
        item.setNation(nation);

        setIcon(item, nation, "");

        stageList.add(item);

    }



    // stage 리스트를 삭제한다
    public void clearList() {
        // Only empties the list; a notifyDataSetChanged call is still needed for the rows to
        // disappear.
        stageList.clear();
    }


    /**
     * 아이콘 이름으로 리소스 ID를 찾아 아이템에 설정한다. : ListView item 용
     */
    @Override
    public void setIcon(StageListViewItem item, String iconName, String secondIconName) {

        // Only a non-empty iconName changes the item's icon, and a name with no matching drawable
        // sets it to 0.
        String DIRECTORY_NAME = "drawable";
        int rid = 0;

        if (!Utils.isEmpty(iconName)) {
            rid = context.getResources().getIdentifier(iconName, DIRECTORY_NAME, context.getPackageName());
            item.setIcon(rid);
        }

    }





    /**
     * Widget references for one row, filled once when the row is inflated and reused while the
     * view is recycled.
     */
    private class ViewHolder {
        TextView level;
        TextView goal;
        TextView clearTime;
        TextView clearUserId;
        ImageView nation;
        TextView myRecord;
    }
}
