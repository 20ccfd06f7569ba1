package com.dradato.tzfe.app.adapter;

import android.content.Context;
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
 * Row adapter for the stage list. Each row shows the level, the display goal, a completion mark,
 * the reward item with its count, and a reward-received mark.
 */
public class StageListViewAdapter extends BaseAdapter implements ListViewAdapter {
    private final String TAG = getClass().getName();


    private Context context;
    private StageListViewAdapter.ViewHolder holder = null;

    // ListViewAdapter의 생성자
    public StageListViewAdapter(Context context) {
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

    public void setItem(StageListViewItem item, int position) {
        // The icon is recomputed before the item replaces the old one, so the row matches its
        // current goal turn and complete value.
        setIcon(item, item.getGoalTurn(), item.getCompleteValue());
        stageList.set(position, item);
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }



    /**
     * Every add or set goes through setIcon before the item reaches this list.
     */
    private ArrayList<StageListViewItem> stageList = new ArrayList<StageListViewItem>();


    // position에 위치한 데이터를 화면에 출력하는데 사용될 View를 리턴. 필수 구현.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // "stagelistview_item" Layout을 inflate하여 convertView 참조 획득.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stagelistview_item, parent, false);

            holder = new StageListViewAdapter.ViewHolder();
            holder.level = convertView.findViewById(R.id.tvStageLevel);
            holder.goal = convertView.findViewById(R.id.tvStageLevelGoal);
            holder.complete = convertView.findViewById(R.id.ivStageComplete);
            holder.rewardItem = convertView.findViewById(R.id.ivStageRewardItem);
            holder.rewardItemCnt = convertView.findViewById(R.id.tvStageRewardItemCnt);
            holder.rewardItemGetYn = convertView.findViewById(R.id.ivStageRewardItemGetYn);
            convertView.setTag(holder);
        } else {
            holder = (StageListViewAdapter.ViewHolder) convertView.getTag();
        }

        // Data Set(stageList)에서 position에 위치한 데이터 참조 획득
        StageListViewItem stageListViewItem = getItem(position);

        // 아이템 내 각 위젯에 데이터 반영
        holder.level.setText(stageListViewItem.getLevel());
        holder.goal.setText(stageListViewItem.getDispGoal());
        // An icon of 0 clears the image, so unfinished stages show no mark even on recycled rows.
        holder.complete.setImageResource(stageListViewItem.getIcon());
        holder.rewardItem.setImageResource(Item.getIconResource(stageListViewItem.getRewardItem()));
        holder.rewardItemCnt.setText(stageListViewItem.getRewardItemCnt());
        // The reward-received mark depends only on a clear user id, not on the completion icon.
        if (Utils.isEmpty(stageListViewItem.getClearUserId())) {
            holder.rewardItemGetYn.setVisibility(View.GONE);
        } else {
            holder.rewardItemGetYn.setVisibility(View.VISIBLE);
        }



        return convertView;
    }

    @Override
    public void addItem(StageListViewItem item) {
        //턴수 또는 점수에 따라 아이콘을 설정한다.
        setIcon(item, item.getGoalTurn(), item.getCompleteValue());
        stageList.add(item);
    }

    /**
     * 아이템 리스트 추가
     * @param gameMode 게임모드
     * @param size 타일 사이즈
     * @param level 스테이지 레벨
     * @param levelGoal 스테이지 목표
     * @param dispGoal  표시용 스테이지 목표
     * @param completeValue 스테이지 완료 점수
     * @param goalTurn 스테이지 목표 턴수
     * @param rewardItem 보상아이템
     * @param rewardItemCnt 보상아이템 개수
     */
    public void addItem(String gameMode, String size, String level, String levelGoal, String dispGoal, String completeValue, String goalTurn, Item rewardItem, String rewardItemCnt) {

        StageListViewItem stageItem = new StageListViewItem();
        stageItem.setGameMode(gameMode);
        stageItem.setSize(size);
        stageItem.setLevel(level);
        stageItem.setLevelGoal(levelGoal);
        stageItem.setDispGoal(dispGoal);
        stageItem.setGoalTurn(goalTurn);

        stageItem.setCompleteValue(completeValue);
        stageItem.setRewardItem(rewardItem);
        stageItem.setRewardItemCnt(rewardItemCnt);

        setIcon(stageItem, goalTurn, completeValue);

        stageList.add(stageItem);

    }

    /**
     * STAGE LIST 삭제
     */
    public void clearList() {
        // This does not notify, so the caller refreshes the view.
        stageList.clear();
    }

    /**
     * 아이템 리스트 ICON 추가(미션완료: 성공아이콘/ 미완료 : 아이콘 없음)
     */
    @Override
    public void setIcon(StageListViewItem item, String goalTurn, String completeValue) {

        // The resource id is chosen from the goal turn and complete value together.
        int rid = Utils.searchArchievementResId(goalTurn, completeValue);

        //실패아이콘인경우 완료 아이콘을 보여주지 않는다.
        if (rid == R.drawable.icon_fail_01) {
            rid = 0;
        }

        item.setIcon(rid);
    }

    /**
     * 한개의 리스트뷰 아이템을 싸고 있는 클래스
     */
    private class ViewHolder {
        TextView level;
        TextView goal;
        ImageView complete;
        ImageView rewardItem;
        TextView rewardItemCnt;
        ImageView rewardItemGetYn;
    }
}
