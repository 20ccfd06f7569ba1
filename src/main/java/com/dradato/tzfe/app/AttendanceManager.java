/*
 * Shows an eight-slot daily attendance reward screen and pays out the current day's reward when
 * the user asks for it. onCreate binds the views and DAOs, draws each slot's item icon and count,
 * marks the slots already claimed in the current cycle, then works out today's reward from the
 * latest DAILY row read through RewardDAO. Claiming a reward inserts a reward row, applies the
 * item change to the database, to a change-history table and to the counts cached in
 * AppApplication, then animates the new check mark and redraws today's panel. heartCnt and
 * itemCntMap hold local copies of the cached counts and are written back after every change.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.RewardDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.constants.Reward;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;

import java.util.Map;

/**
 * 출석체크 관련 식별값들을 관리하는 Activity 클래스입니다.
 */

public class AttendanceManager extends Activity {

    /**
     * Uses the runtime class name as the log tag for every Log call in this activity.
     */
    private final String TAG = this.getClass().getName();
    /** 아이템과 관련된 셋팅 값들을 제어하는 객체입니다. */
    private ItemDAO itemDAO;
    /** 아이템 소비와 관련된 설정 값들을 담고있는 객체입니다. */
    private ItemChngHistDAO itemChngHistDAO;
    /** 금일날짜 보상 정보를 담고 있는 객체입니다. */
    private Reward todayReward;
    /** 보상관련된 설정 값들을 제어하는 객체입니다. */
    private RewardDAO rewardDAO;
    /**
     * Slot icons for reward days 01 to 08, one per Reward constant, filled in by setRewardImage.
     */
    private ImageView ivAttndRwrd01, ivAttndRwrd02, ivAttndRwrd03, ivAttndRwrd04, ivAttndRwrd05, ivAttndRwrd06, ivAttndRwrd07, ivAttndRwrd08;
    /**
     * Slot count labels paired with the icons above, each showing "X" plus that reward's item
     * count.
     */
    private TextView tvAttndRwrdCnt01, tvAttndRwrdCnt02, tvAttndRwrdCnt03, tvAttndRwrdCnt04, tvAttndRwrdCnt05, tvAttndRwrdCnt06, tvAttndRwrdCnt07, tvAttndRwrdCnt08;
    /**
     * Claim button, visible only while a reward is still unclaimed today; checkTodayReward
     * switches it and the close button so that just one of the two shows.
     */
    private Button btnGetAttndRwrd;
    private Button btnCloseAttndRwrd;
    /**
     * Check-mark overlays for slots 01 to 08; checkReceivedReward shows those already claimed and
     * checkGetReward shows the newly claimed one.
     */
    private ImageView ivCheckAttndRwrd01, ivCheckAttndRwrd02, ivCheckAttndRwrd03, ivCheckAttndRwrd04, ivCheckAttndRwrd05, ivCheckAttndRwrd06, ivCheckAttndRwrd07, ivCheckAttndRwrd08;
    /**
     * Today's reward panel: the text is either the item name with " +count" or the already-earned
     * message, and the image is always that reward's item icon.
     */
    private TextView tvDailyReward;
    private ImageView ivDailyReward;
    /** 사용자 하트 개수 값을 저장하는 객체입니다. */
    private int heartCnt;
    /** 사용자 아이템 값을 한꺼번에 담고 있습니다. */
    private Map<String, String> itemCntMap;

    /**
     * Lifecycle onCreate Method Override
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initialize, because every findViewById call there reads
        // views from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // initialize must run first, since the methods after it use the DAOs, the view fields and
        // the cached counts it sets.
        this.initialize();
        this.setRewardImage();

        // Check marks for past claims are drawn before today's panel; both read the same latest
        // DAILY reward row.
        this.checkReceivedReward();
        this.checkTodayReward();
    }

    /**
     * 화면 셋팅 전 초기값들을 설정하는 method
     */
    private void initialize() {
        // The application object holds the heart count and item-count map that this screen reads
        // here and writes back in updateItem.
        final AppApplication appApplication = (AppApplication) getApplication();
        // 아이템 관련 DAO를 생성한다.
        itemDAO = new ItemDAO(this);
        itemChngHistDAO = new ItemChngHistDAO(this);
        rewardDAO = new RewardDAO(this);
        // 레이아웃을 초기한다.
        ivAttndRwrd01 = findViewById(R.id.ivAttndRwrd01);
        ivAttndRwrd02 = findViewById(R.id.ivAttndRwrd02);
        ivAttndRwrd03 = findViewById(R.id.ivAttndRwrd03);
        ivAttndRwrd04 = findViewById(R.id.ivAttndRwrd04);
        ivAttndRwrd05 = findViewById(R.id.ivAttndRwrd05);
        ivAttndRwrd06 = findViewById(R.id.ivAttndRwrd06);
        ivAttndRwrd07 = findViewById(R.id.ivAttndRwrd07);
        ivAttndRwrd08 = findViewById(R.id.ivAttndRwrd08);

        tvAttndRwrdCnt01 = findViewById(R.id.tvAttndRwrdCnt01);
        tvAttndRwrdCnt02 = findViewById(R.id.tvAttndRwrdCnt02);
        tvAttndRwrdCnt03 = findViewById(R.id.tvAttndRwrdCnt03);
        tvAttndRwrdCnt04 = findViewById(R.id.tvAttndRwrdCnt04);
        tvAttndRwrdCnt05 = findViewById(R.id.tvAttndRwrdCnt05);
        tvAttndRwrdCnt06 = findViewById(R.id.tvAttndRwrdCnt06);
        tvAttndRwrdCnt07 = findViewById(R.id.tvAttndRwrdCnt07);
        tvAttndRwrdCnt08 = findViewById(R.id.tvAttndRwrdCnt08);

        ivCheckAttndRwrd01 = findViewById(R.id.ivCheckAttndRwrd01);
        ivCheckAttndRwrd02 = findViewById(R.id.ivCheckAttndRwrd02);
        ivCheckAttndRwrd03 = findViewById(R.id.ivCheckAttndRwrd03);
        ivCheckAttndRwrd04 = findViewById(R.id.ivCheckAttndRwrd04);
        ivCheckAttndRwrd05 = findViewById(R.id.ivCheckAttndRwrd05);
        ivCheckAttndRwrd06 = findViewById(R.id.ivCheckAttndRwrd06);
        ivCheckAttndRwrd07 = findViewById(R.id.ivCheckAttndRwrd07);
        ivCheckAttndRwrd08 = findViewById(R.id.ivCheckAttndRwrd08);

        tvDailyReward = findViewById(R.id.tvDailyReward);
        ivDailyReward = findViewById(R.id.ivDailyReward);

        btnGetAttndRwrd = findViewById(R.id.btnGetAttndRwrd);
        btnCloseAttndRwrd = findViewById(R.id.btnCloseAttndRwrd);
        // Both click listeners are instance fields assigned by their initializers, which run
        // during construction, so they are already non-null when onCreate reaches this line.
        btnGetAttndRwrd.setOnClickListener(getAttnRwrdListener);
        btnCloseAttndRwrd.setOnClickListener(btnCloseAttndRwrdListener);

        // Local copies of the cached counts; updateItem changes these and then stores them back on
        // the application object.
        this.heartCnt = appApplication.getHeartCnt();
        this.itemCntMap = appApplication.getItemCntMap();
    }

    /**
     * 화면 일수별 보상하는 아이템 이미지 써티하는 method
     */
    private void setRewardImage() {
        // Walks every Reward constant and fills the slot that matches it, so a constant outside
        // REWARD_01 to REWARD_08 falls to default and draws nothing.
        for (final Reward reward : Reward.getList()) {
            // Builds the count label, e.g. an add count of "3" gives "X3".
            final String rewardCntTxt = ("X" + reward.getAddItemCnt());
            switch (reward) {
                case REWARD_01:
                    ivAttndRwrd01.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt01.setText(rewardCntTxt);
                    break;
                case REWARD_02:
                    ivAttndRwrd02.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt02.setText(rewardCntTxt);
                    break;
                case REWARD_03:
                    ivAttndRwrd03.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt03.setText(rewardCntTxt);
                    break;
                case REWARD_04:
                    ivAttndRwrd04.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt04.setText(rewardCntTxt);
                    break;
                case REWARD_05:
                    ivAttndRwrd05.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt05.setText(rewardCntTxt);
                    break;
                case REWARD_06:
                    ivAttndRwrd06.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt06.setText(rewardCntTxt);
                    break;
                case REWARD_07:
                    ivAttndRwrd07.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt07.setText(rewardCntTxt);
                    break;
                case REWARD_08:
                    ivAttndRwrd08.setImageResource(Item.getIconResource(reward.getRewardItem()));
                    tvAttndRwrdCnt08.setText(rewardCntTxt);
                    break;
                default:
                    break;
            }
        }
    }

    /** 출석 체크 확인하는 Method */
    private void checkReceivedReward() {

        // An empty map means no DAILY reward has been recorded, and then no check marks are shown.
        final Map<String, String> lastReward = rewardDAO.getLastReward("DAILY");
        // db reward history가 존재하는 경우
        if (!lastReward.isEmpty()) {
            // 마지막 일차 보상 이후 날짜가 지났으면 체크 표시를 하지 않는다.
            if (Integer.parseInt(lastReward.get("RECV_DT")) < Integer.parseInt(Utils.getCurrDate())
                    && Reward.REWARD_08.getRewardType().equals(lastReward.get("REWARD_TYPE"))) {
                // A claim of the REWARD_08 type dated before today leaves every slot unchecked,
                // since checkTodayReward then offers the next reward in a new cycle.
                return;
            }
            // Checks slots in the order Reward.getList() returns them and stops after the slot
            // whose type matches the last claim, e.g. a last claim of REWARD_03's type checks
            // slots 01 to 03; if no type matches, all eight get checked.
            for (final Reward reward : Reward.getList()) {
                switch (reward) {
                    case REWARD_01:
                        ivCheckAttndRwrd01.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_02:
                        ivCheckAttndRwrd02.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_03:
                        ivCheckAttndRwrd03.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_04:
                        ivCheckAttndRwrd04.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_05:
                        ivCheckAttndRwrd05.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_06:
                        ivCheckAttndRwrd06.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_07:
                        ivCheckAttndRwrd07.setVisibility(View.VISIBLE);
                        break;
                    case REWARD_08:
                        ivCheckAttndRwrd08.setVisibility(View.VISIBLE);
                        break;
                }
                Log.d(TAG, "last reward  : " + lastReward.get("REWARD_TYPE"));
                // 마지막으로 보상받은 id를 찾아 중지한다.
                if (reward.getRewardType().equals(lastReward.get("REWARD_TYPE"))) {
                    break;
                }
            }
        }
    }

    /** 오늘의 보상 여부를 확인하는 Method */
    private void checkTodayReward() {

        // Reads the latest DAILY row again; its RECV_DT and REWARD_TYPE choose one of three panel
        // states.
        final Map<String, String> lastReward = rewardDAO.getLastReward("DAILY");
        if (!lastReward.isEmpty()) {
            // 이전날에 보상을 받은 경우
            if (Integer.parseInt(lastReward.get("RECV_DT")) < Integer.parseInt(Utils.getCurrDate())) {
                for (final Reward reward : Reward.getList()) {
                    if (reward.getRewardType().equals(lastReward.get("REWARD_TYPE"))) {
                        // Today's reward is the one after the last claimed reward, as defined by
                        // Reward.getNextReward.
                        todayReward = reward.getNextReward();
                        break;
                    }
                }
                // Panel text is the item's localized name followed by " +" and the add count, e.g.
                // a count of "2" ends in " +2".
                final String rewardTxt = getString(Item.getNameResource(todayReward.getRewardItem())) + " +"
                        + todayReward.getAddItemCnt();
                tvDailyReward.setText(rewardTxt);
                ivDailyReward.setImageResource(Item.getIconResource(todayReward.getRewardItem()));
                btnGetAttndRwrd.setVisibility(View.VISIBLE);
                btnCloseAttndRwrd.setVisibility(View.GONE);
            } else {
                // A claim with today's date (or a later one) means today is done: the panel shows
                // the reward already taken and only the close button is offered.
                for (final Reward reward : Reward.getList()) {
                    if (reward.getRewardType().equals(lastReward.get("REWARD_TYPE"))) {
                        todayReward = reward;
                        break;
                    }
                }
                tvDailyReward.setText(getString(R.string.attendance_earned_reward));
                ivDailyReward.setImageResource(Item.getIconResource(todayReward.getRewardItem()));
                btnGetAttndRwrd.setVisibility(View.GONE);
                btnCloseAttndRwrd.setVisibility(View.VISIBLE);
            }
        } else {
            // With no DAILY history at all, the cycle starts at REWARD_01 and the claim button is
            // offered.
            todayReward = Reward.REWARD_01;
            final String rewardTxt = getString(Item.getNameResource(todayReward.getRewardItem())) + " +"
                    + todayReward.getAddItemCnt();
            tvDailyReward.setText(rewardTxt);
            ivDailyReward.setImageResource(Item.getIconResource(todayReward.getRewardItem()));
            btnGetAttndRwrd.setVisibility(View.VISIBLE);
            btnCloseAttndRwrd.setVisibility(View.GONE);
        }

    }

    /**
     * 아이템 보상 받기 click listener
     */
    View.OnClickListener getAttnRwrdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the claim when no reward has been chosen yet.
            if (todayReward == null) {
                return;
            }
            // 보상 지급후 체크박스 추가
            getReward();
            // checkGetReward must run before checkTodayReward, because it marks the slot of the
            // reward just paid and checkTodayReward may reassign todayReward.
            checkGetReward();
            // Re-reading the latest row, which now includes the insert made in getReward, switches
            // the panel and buttons to match the new claim.
            checkTodayReward();
        }
    };

    /**
     * 출석 창 닫기 click listener
     */
    View.OnClickListener btnCloseAttndRwrdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing only finishes this activity; the counts were already stored on the
            // application object at claim time.
            finish();
        }
    };

    /** 오늘의 보상을 지급하는 Method */
    public void getReward() {
        // 보상으로 지급되는 아이템 아이디값
        final String itemId = todayReward.getRewardItem().getId();
        // 보상으로 지급되는 아이템 추가 개수
        final String itemCnt = todayReward.getAddItemCnt();
        Log.d(TAG, "itemId/itemCnt : " + itemId + "/" + itemCnt);
        // 보상 지급 record 추가
        rewardDAO.insert("DAILY", todayReward.getRewardItem().getId(), itemCnt, todayReward.getRewardType());
        // Applies the payout as an ADD with reason DAILY_REWARD and links the history entry to the
        // reward row just written.
        updateItem(itemId, itemCnt, "ADD", "DAILY_REWARD", rewardDAO.getLastReward("DAILY").get("REWARD_ID"));
        Toast.makeText(this, R.string.attendance, Toast.LENGTH_SHORT).show();
    }

    /** 아이템 추가/차감이 있는 경우에 "아이템 변경 history" table 에 insert하고 item table update 하는 method */
    private void updateItem(String itemId, String itemCnt, String updateType, String reason, String rewardId) {
        Log.d(TAG, "updateItem : " + itemId + "/" + itemCnt + "/" + updateType + "/" + reason + "/" + rewardId + "**");
        // befCnt and finalCnt are the counts before and after the change that are recorded in the
        // change history.
        int finalCnt = 0;
        int befCnt = 0;
        // 하트가 아닌 아이템의 경우 map에 다시 저장할 개수
        int itemMapCnt = 0;
        // The database is updated first, then the matching local copy: heartCnt for HEART,
        // otherwise the string count in itemCntMap.
        if ("ADD".equals(updateType)) {
            itemDAO.updateItemAdd(itemId, itemCnt);
            // update item AND history
            if ("HEART".equals(itemId)) {
                befCnt = heartCnt;
                finalCnt = heartCnt + Integer.parseInt(itemCnt);
                heartCnt = heartCnt + Integer.parseInt(itemCnt);
            } else {
                // Non-heart counts are kept as strings, e.g. a stored "5" plus an add of "3" gives
                // befCnt 5, finalCnt 8, and "8" written back to the map.
                finalCnt = Integer.parseInt(itemCntMap.get(itemId)) + Integer.parseInt(itemCnt);
                befCnt = Integer.parseInt(itemCntMap.get(itemId));
                itemCntMap.put(itemId, String.valueOf(finalCnt));
                itemMapCnt = finalCnt;
            }
        } else if ("SUB".equals(updateType)) {
            // SUB mirrors ADD but subtracts, e.g. 10 hearts minus "2" gives befCnt 10 and finalCnt
            // 8.
            itemDAO.updateItemSub(itemId, itemCnt);
            // update item AND history
            if ("HEART".equals(itemId)) {
                befCnt = heartCnt;
                finalCnt = heartCnt - Integer.parseInt(itemCnt);
                heartCnt = heartCnt - Integer.parseInt(itemCnt);
            } else {
                finalCnt = Integer.parseInt(itemCntMap.get(itemId)) - Integer.parseInt(itemCnt);
                befCnt = Integer.parseInt(itemCntMap.get(itemId));
                itemCntMap.put(itemId, String.valueOf(finalCnt));
                itemMapCnt = finalCnt;
            }
        } else {
            // With any other updateType no count is changed and befCnt and finalCnt stay 0, but
            // the history insert below still runs.
            Log.e(TAG, "아이템 추가/차감 구분이 없습니다.");
        }
        // Every call writes one change-history row with the before and after counts.
        itemChngHistDAO.insertItemCntChngHist(itemId, updateType, itemCnt, reason, rewardId, befCnt, finalCnt);
        // The new counts are pushed back to the application object, so other screens that read
        // them from there see this change.
        if (Item.HEART.getId().equals(itemId)) {
            ((AppApplication) getApplication()).setHeartCnt(heartCnt);
        } else {
            // For ADD and SUB this stores the same value as written to the map above.
            itemCntMap.put(itemId, String.valueOf(itemMapCnt));
            ((AppApplication) getApplication()).setItemCntMap(itemCntMap);
        }
    }

    /** 보상 받은 후 출석체크 추가하는 Method */
    private void checkGetReward() {

        // The fade-in animation is loaded from resources on each claim and is started only on the
        // one check view chosen below.
        final Animation checkFadeInAnim = AnimationUtils.loadAnimation(this, R.anim.check_fade_in);
        ImageView rewardCheckView = null;

        // Selects the check overlay for the reward that was just paid, which is still held in
        // todayReward because checkTodayReward has not yet run.
        switch (todayReward) {
            case REWARD_01:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd01);
                break;
            case REWARD_02:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd02);
                break;
            case REWARD_03:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd03);
                break;
            case REWARD_04:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd04);
                break;
            case REWARD_05:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd05);
                break;
            case REWARD_06:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd06);
                break;
            case REWARD_07:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd07);
                break;
            case REWARD_08:
                rewardCheckView = findViewById(R.id.ivCheckAttndRwrd08);
                break;
        }
        // Shows the check mark before animating it, so it stays visible after the fade-in ends.
        rewardCheckView.setVisibility(View.VISIBLE);
        rewardCheckView.startAnimation(checkFadeInAnim);
    }

    /** Lifecycle onResume Method Override. */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    /**
     * Lifecycle onSaveInstanceState Method Override.
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        // Only logs; nothing is added to the bundle here.
        Log.d(TAG, "onSaveInstanceState");
    }

    /** Lifecycle onPause Method Override */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Lifecycle onStop Method Override.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * Lifecycle onDestroy Method Override.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Lifecycle onRestart Method Override.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    /**
     * Wrap Base Context
     * 
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from LanguageModule, so getString and other
        // resource lookups on this screen resolve in that language.
        super.attachBaseContext(ContextWrapper.wrap(newBase, LanguageModule.getLanguage()));
    }

}
