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

/**
 * Binds StageListViewItem rows to worldstageminturnlistview_item, which shows the fewest turns per
 * stage and the user's own turn count.
 */
public class WorldStageMinTurnListViewAdapter extends BaseAdapter implements ListViewAdapter {
   
    private final String      TAG          = this.getClass().getName();
    
    private Context           context;
    
    /**
     * Reassigned on every getView call before use, so it carries nothing between rows.
     */
    private ViewHolder        holder       = null;
    
    private ArrayList<StageListViewItem> stageList      = new ArrayList<StageListViewItem>();
    
    
    public WorldStageMinTurnListViewAdapter(Context context) {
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
        
        // Inflates the layout only when there is no recycled view. The holder goes into the tag
        // for reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.worldstageminturnlistview_item, parent, false);

            holder = new ViewHolder();
            holder.level            = (TextView)  convertView.findViewById(R.id.tvWorldMinTurnLevel);
            holder.goal             = (TextView)  convertView.findViewById(R.id.tvWorldMinTurnLevelGoal);
            holder.minTurn          = (TextView)  convertView.findViewById(R.id.tvWorldMinTurn);
            holder.clearUserId      = (TextView)  convertView.findViewById(R.id.tvWorldMinTurnClearUserId);
            holder.nation           = convertView.findViewById(R.id.ivWorldMinTurnNation);
            holder.myTurn           = (TextView)  convertView.findViewById(R.id.tvWorldMinTurnMyRecord);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 화면에 표시될 View로부터 위치 정보를 통해 관련 Data 획득 
        final StageListViewItem listViewData = getItem(position);

        // Data Set으로부터 획득한 정보를 View에 출력 
        holder.level.setText(listViewData.getLevel());
        holder.goal.setText(listViewData.getDispGoal());
        // Every field is set on each call because a recycled row still holds the previous row's
        // text.
        holder.minTurn.setText(Utils.zeroToSpace(listViewData.getMinTurn()));
        holder.clearUserId.setText(listViewData.getClearUserId());
        
        // 클리어유저가 없을 경우 국기 이미지를 Display 하지 않는다.
        if (listViewData.getNation() == null || "".equals(listViewData.getNation())) {
            // Resource 0 clears the image left from a recycled row when nation is null or empty.
            holder.nation.setImageResource(0);
        } else {
            // Drawable names are lower case, so "AB" looks up "ab". An unknown name gives 0 and
            // leaves the flag blank.
            holder.nation.setImageResource(context.getResources().getIdentifier(listViewData.getNation().toLowerCase(), "drawable", context.getPackageName()));
        }
        
        // 나의 최소 Turn 수
        holder.myTurn.setText(Utils.zeroToSpace(listViewData.getCompleteValue()));
        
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
     * @param minTurn               최소 Turn 수
     * @param clearUserId              클리어 한 아이디
     * @param nation                클리어한 국가
     */
    public void addItem(String level, String gameMode, String levelGoal, String dispGoal, String minTurn, String clearUserId, String nation) {
        // Fields not passed here, such as the completed value, keep the defaults of
        // StageListViewItem.
        StageListViewItem item = new StageListViewItem();
        
        item.setLevel(level);
        item.setGameMode(gameMode);
        item.setLevelGoal(levelGoal);
        item.setDispGoal(dispGoal);
        item.setMinTurn(minTurn);
        item.setClearUserId(clearUserId);
        item.setNation(nation);
        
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
        // A null or empty icon name leaves the item's icon unset. The name is passed without
        // lowercasing.
        if (!Utils.isEmpty(iconName)) {
            item.setIcon(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        }
    }

    /* 필요한 정보들을 저장하기 위한 Class. Data Set의 Template으로 작용 */
    private class ViewHolder {
        TextView            level;
        TextView            goal;
        TextView            minTurn;        // 최소 Turn 수
        TextView            clearUserId;    // 클리어 아이디
        ImageView           nation;
        TextView            myTurn;    // 나의 최소 Turn 수
    }

}
