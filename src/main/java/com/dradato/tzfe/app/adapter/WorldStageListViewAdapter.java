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
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.vo.StageListViewItem;

import java.util.ArrayList;

/**
 * Binds StageListViewItem rows to worldstagelistview_item, which shows a reward item icon, its
 * count and a received mark for each stage.
 */
public class WorldStageListViewAdapter extends BaseAdapter implements ListViewAdapter {
   
    private final String      TAG          = this.getClass().getName();
    
    private Context           context;
    
    /**
     * Holds the holder of the most recent getView call only. Each call reassigns it before use, so
     * it carries nothing between rows.
     */
    private ViewHolder        holder       = null;
    
    private ArrayList<StageListViewItem> stageList      = new ArrayList<StageListViewItem>();
    
    
    public WorldStageListViewAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * stageList를 지정한다.
     * @param stageList
     */
    public void setList(ArrayList<StageListViewItem> stageList) {
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // that list show up here.
        this.stageList = stageList;
    }
    
    /**
     * stageList를 리턴한다.
     * @return
     */
    public ArrayList<StageListViewItem> getStageList() {
        return this.stageList;
    }
    
    @Override
    public int getCount() {
        return stageList.size();
    }
    
    @Override
    public StageListViewItem getItem(int position) {
        // Throws IndexOutOfBoundsException if position is outside 0..getCount()-1.
        return stageList.get(position);
    }
    
    public void setItem(int position, StageListViewItem item) {
        Log.d(TAG, "setItem : " + position);
        stageList.set(position, item);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView : " + position);
        final Context context = parent.getContext();
        
        // Inflates the layout only when there is no recycled view. The holder goes into the tag so
        // later calls can skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.worldstagelistview_item, parent, false);

            holder = new ViewHolder();
            holder.level        = convertView.findViewById(R.id.tvWorldLevel);
            holder.goal         = convertView.findViewById(R.id.tvWorldLevelGoal);
            holder.clearTime    = convertView.findViewById(R.id.tvWorldClearTime);
            holder.clearUserId  = convertView.findViewById(R.id.tvWorldClearUserId);
            holder.nation       = convertView.findViewById(R.id.ivWorldNation);
            holder.rewardItem   = convertView.findViewById(R.id.ivWorldRewardItem);
            holder.rewardItemCnt = convertView.findViewById(R.id.tvWorldRewardItemCnt);
            holder.rewardItemGetYn = convertView.findViewById(R.id.ivWorldRewardItemGetYn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 화면에 표시될 View로부터 위치 정보를 통해 관련 Data 획득 
        final StageListViewItem listViewData = getItem(position);

        // Data Set으로부터 획득한 정보를 View에 출력 
        holder.level.setText(listViewData.getLevel());
        holder.goal.setText(listViewData.getDispGoal());
        holder.clearTime.setText(listViewData.getClearTime());
        holder.clearUserId.setText(listViewData.getClearUserId());
        
        // 보상 아이템 아이콘
        holder.rewardItem.setImageResource(Item.getIconResource(listViewData.getRewardItem()));
        
        // 보상 아이템 개수
        holder.rewardItemCnt.setText(listViewData.getRewardItemCnt());
        
        // 보상 아이템을 받았는지 여부
        if (Utils.isEmpty(listViewData.getClearUserId())) {
            // Both branches set visibility because a recycled row may still show the previous
            // row's state. The mark is shown only when a clear user id is present.
            holder.rewardItemGetYn.setVisibility(View.GONE);
        } else {
            holder.rewardItemGetYn.setVisibility(View.VISIBLE);
        }
        
        // 클리어유저가 없을 경우 국기 이미지를 Display 하지 않는다.
        if (listViewData.getNation() == null || "".equals(listViewData.getNation())) {
            // Resource 0 clears the image left from a recycled row when nation is null or empty.
            holder.nation.setImageResource(0);
        } else {
            // Drawable names are lower case, so a nation of "AB" looks up drawable "ab".
            // getIdentifier returns 0 when no such drawable exists, and that leaves the flag
            // blank.
            holder.nation.setImageResource(context.getResources().getIdentifier(listViewData.getNation().toLowerCase(), "drawable", context.getPackageName()));
        }
        
        return convertView;
    }
    
    @Override
    public void addItem(StageListViewItem item) {
        stageList.add(item);
    }
    
    /**
     * 스테이지 정보를 추가한다.
     * 
     * @param level                스테이지
     * @param gameMode              게임 난이도
     * @param levelGoal                스테이지 목표
     * @param dispGoal                스테이지 목표 표시
     * @param clearTime             클리어 시간
     * @param clearUserId              클리어 한 아이디
     * @param nation                클리어한 국가
     * @param rewardItem            보상 아이템
     * @param rewardItemCnt            보상 아이템 개수
     */
    public void addItem(String level, String gameMode, String levelGoal, String dispGoal, String clearTime, String clearUserId, String nation, Item rewardItem, String rewardItemCnt) {
        // Builds the item field by field. Fields not passed here keep the defaults of
        // StageListViewItem.
        StageListViewItem item = new StageListViewItem();

        item.setLevel(level);
        item.setGameMode(gameMode);
        item.setLevelGoal(levelGoal);
        item.setDispGoal(dispGoal);
        item.setClearTime(clearTime);
        item.setClearUserId(clearUserId);
        item.setNation(nation);
        item.setRewardItem(rewardItem);
        item.setRewardItemCnt(rewardItemCnt);
        
        // 국기 이미지 setting
        setIcon(item, nation, "");
        
        // stageList 에 add
        stageList.add(item);
    }
    
    /**
     * stageList를 초기화 한다.
     */
    public void clearList() {
        stageList.clear();
    }

    /**
     * image icon을 stage item에 bind한다.
     * 
     * @param item      stage 정보
     * @param iconName  icon명
     */
    @Override
    public void setIcon(StageListViewItem item, String iconName, String secondIconName) {
        // A null or empty icon name leaves the item's icon unset instead of looking up a resource.
        // The name is passed without lowercasing.
        if (!Utils.isEmpty(iconName)) {
            item.setIcon(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        }
    }

    /* 필요한 정보들을 저장하기 위한 Class. Data Set의 Template으로 작용 */
    private class ViewHolder {
        TextView            level;
        TextView            goal;
        TextView            clearTime;      // 클리어 시간 
        TextView            clearUserId;    // 클리어 아이디 
        ImageView           nation;
        ImageView           rewardItem;     // 보상 아이템 이미지
        TextView            rewardItemCnt;  // 보상 아이템 개수
        ImageView           rewardItemGetYn;// 보상 아이템을 받았는지 여부
    }

}
