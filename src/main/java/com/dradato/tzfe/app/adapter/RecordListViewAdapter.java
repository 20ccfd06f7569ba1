/*
 * Adapter that turns a list of StageListViewItem objects into record rows showing a rank, a clear
 * time, a user id and a nation flag. Callers fill the list with addItem or setList, and the
 * ListView pulls rows through getCount, getItem and getView. Each row's widget references are
 * cached in a ViewHolder stored as the view's tag, so a recycled row skips the findViewById
 * lookups.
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

public class RecordListViewAdapter extends BaseAdapter implements ListViewAdapter {
    private final String TAG = getClass().getName();


    private Context context;
    /**
     * Reassigned on every getView call, either to a fresh holder or to the one in the recycled
     * view's tag, so it only refers to the row currently being bound.
     */
    private ViewHolder holder = null;

    // ListViewAdapter의 생성자
    public RecordListViewAdapter(Context context) {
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
        // The position doubles as the id, so ids shift whenever items are inserted or cleared.
        return position ;
    }



    /**
     * Backing list for every method here; setList swaps in the caller's list itself, so later
     * changes made by either side show in the adapter.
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

        // "recordlistview_item" Layout을 inflate하여 convertView 참조 획득.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned view to parent itself.
            convertView = inflater.inflate(R.layout.recordlistview_item, parent, false);

            holder = new ViewHolder();

            holder.rank = convertView.findViewById(R.id.tvRecordRank);
            holder.nation = convertView.findViewById(R.id.ivRecordNation);
            holder.clearUserId = convertView.findViewById(R.id.tvRecordUserId);
            holder.clearTime = convertView.findViewById(R.id.tvRecordTime);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Data Set(stageList)에서 position에 위치한 데이터 참조 획득
        StageListViewItem stageListViewItem = getItem(position);

        // 각 항목을 설정한다.
        holder.rank.setText(stageListViewItem.getLevel());
        holder.clearTime.setText(stageListViewItem.getClearTime());
        holder.clearUserId.setText(stageListViewItem.getClearUserId());
        // The nation code is lowercased and used as a drawable name, e.g. "KR" looks up drawable
        // "kr"; getIdentifier yields 0 when no such drawable exists.
        if (!Utils.isEmpty(stageListViewItem.getNation())) {
            int rid = context.getResources().getIdentifier(stageListViewItem.getNation().toLowerCase(), "drawable", context.getPackageName());
            holder.nation.setImageResource(rid);
        } else {
            // An empty nation resets the image with 0, so a recycled row does not keep the
            // previous row's flag.
            holder.nation.setImageResource(0);
        }

        return convertView;
    }

    @Override
    public void addItem(StageListViewItem item) {
        stageList.add(item);
    }

    /**
     * Builds an item from raw values; the nation is also passed to setIcon as a drawable name,
     * here without lowercasing.
     */
    public void addItem(String level, String clearTime, String clearUserId, String nation) {

        StageListViewItem item = new StageListViewItem();
        item.setLevel(level);
        item.setClearTime(clearTime);
        item.setClearUserId(clearUserId);
        item.setNation(nation);
        setIcon(item, nation, "");
        stageList.add(item);

    }



    // stage 리스트를 삭제한다
    public void deleteItem () {
        // Only empties the list; the caller must still call notifyDataSetChanged for the ListView
        // to drop its rows.
        stageList.clear();

        Log.d(TAG, "stageList size : " + stageList.size());
    }


    /**
     * 아이콘 이름으로 리소스 ID를 찾아 아이템에 설정한다. : ListView item 용
     */
    @Override
    public void setIcon(StageListViewItem item, String iconName, String secondIconName) {

        // The item's icon is left unchanged when iconName is empty, and becomes 0 when the name
        // matches no drawable in this package.
        String DIRECTORY_NAME = "drawable";
        int rid = 0;

        if (!Utils.isEmpty(iconName)) {
            rid = context.getResources().getIdentifier(iconName, DIRECTORY_NAME, context.getPackageName());
            item.setIcon(rid);
        }

    }

    /**
     * 한개의 ListView Item을 감싸고있는 클래스
     */
    private class ViewHolder {
        /**
         * Shows the item's level field, so callers put the rank into level.
         */
        TextView rank;
        ImageView nation;
        TextView clearUserId;
        TextView clearTime;
    }
}
