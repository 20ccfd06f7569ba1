/*
 * Result dialog shown after a game, with a success or fail panel, an achievement image, an
 * optional reward image and up to three buttons. The constructor only stores resource ids and
 * listeners; onCreate, which runs when the dialog is first created or shown, builds the view from
 * them. A null listener hides its button, the fail icon switches to the fail panel, and a reward
 * id of -1 hides the reward image.
 */
package com.dradato.tzfe.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradato.tzfe.R;

public class ResultPageManager extends Dialog {
    private Context context;
    private Button btnDialogClose, btnDialogRetry, btnDialogNextStage;

    private LinearLayout llMissionSuccess, llMissionFail;
    private ImageView ivResultAchievement, ivResultCompleteReward;

    private int completeAchievementResId, rewardResId;
    private View.OnClickListener dialogCloseClickListener, dialogRetryClickListener, dialogNextStageClickListener;

    /**
     * Views do not exist until onCreate, so every value is kept in a field until then.
     */
    public ResultPageManager(Context context,
                             int completeAchievementResId, int rewardResId,
                             View.OnClickListener dialogCloseClickListener,
                             View.OnClickListener dialogRetryClickListener,
                             View.OnClickListener dialogNextStageClickListener) {
        // The translucent no-title theme lets the dimmed screen behind show around the layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.completeAchievementResId = completeAchievementResId;
        this.rewardResId = rewardResId;
        this.dialogCloseClickListener = dialogCloseClickListener;
        this.dialogRetryClickListener = dialogRetryClickListener;
        this.dialogNextStageClickListener = dialogNextStageClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new LayoutParams replaces the window's attributes; FLAG_DIM_BEHIND with a dim amount
        // of 0.8 darkens what lies behind the dialog, where 1.0 would be fully dark.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.activity_dialog_game_result);

        llMissionSuccess = findViewById(R.id.llMissionSuccess);
        llMissionFail = findViewById(R.id.llMissionFail);
        ivResultAchievement = findViewById(R.id.ivResultAchievement);
        ivResultCompleteReward = findViewById(R.id.ivResultCompleteReward);
        btnDialogClose = findViewById(R.id.btnDialogClose);
        btnDialogRetry = findViewById(R.id.btnDialogRetry);
        btnDialogNextStage = findViewById(R.id.btnDialogNextStage);

        // Each button gets its listener only when that listener is non-null and is hidden
        // otherwise; passing null for retry, for example, leaves only close and next stage on a
        // success.
        if(dialogCloseClickListener != null) btnDialogClose.setOnClickListener(dialogCloseClickListener);
        else btnDialogClose.setVisibility(View.GONE);

        if(dialogRetryClickListener != null) btnDialogRetry.setOnClickListener(dialogRetryClickListener);
        else btnDialogRetry.setVisibility(View.GONE);

        if(dialogNextStageClickListener != null) btnDialogNextStage.setOnClickListener(dialogNextStageClickListener);
        else btnDialogNextStage.setVisibility(View.GONE);

        // Success and fail are told apart only by comparing the achievement id with
        // R.drawable.icon_fail_01; on fail the next-stage button is hidden even when a listener
        // was given.
        if(completeAchievementResId == R.drawable.icon_fail_01) {
            llMissionSuccess.setVisibility(View.GONE);
            llMissionFail.setVisibility(View.VISIBLE);
            btnDialogNextStage.setVisibility(View.GONE);
        } else {
            llMissionSuccess.setVisibility(View.VISIBLE);
            llMissionFail.setVisibility(View.GONE);
            // Shown again only when a listener exists, so a null listener keeps the GONE set
            // above.
            if(dialogNextStageClickListener != null) btnDialogNextStage.setVisibility(View.VISIBLE);
        }

        ivResultAchievement.setImageResource(completeAchievementResId);

        // 보상 리소스가 있으면 보상 이미지를 보여준다.
        if(rewardResId != -1) {
            ivResultCompleteReward.setVisibility(View.VISIBLE);
            ivResultCompleteReward.setImageResource(rewardResId);
        } else {
            ivResultCompleteReward.setVisibility(View.GONE);
            // Clearing the drawable leaves no image held in the hidden view.
            ivResultCompleteReward.setImageDrawable(null);
        }
    }
}
