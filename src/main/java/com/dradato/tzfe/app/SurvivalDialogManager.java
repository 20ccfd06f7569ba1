/*
 * Shows a dimmed, title-less overlay with close, heart and ad buttons and a five-second countdown
 * label. The constructor only stores the three click listeners. onCreate sets window dimming,
 * inflates the layout, attaches each non-null listener and starts the timer. The timer only
 * updates the label and logs when it ends. It does not dismiss the dialog or trigger any listener.
 */
package com.dradato.tzfe.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradato.tzfe.R;

public class SurvivalDialogManager extends Dialog {

	private final String TAG = getClass().getName();

	private Context mContext;

	private TextView tvSurviveTime;
	private Button btnSurviveClose;
	private LinearLayout ivSurviveHeart;
	private LinearLayout ivSurviveAds;

	private View.OnClickListener survivalCloseListener;
	private View.OnClickListener survivalHeartListener;
	private View.OnClickListener survivalAdsListener;

	/**
	 * The number shown on the next tick, counting down from 5.
	 */
	private int sec = 5;

	public SurvivalDialogManager(Context context, View.OnClickListener closeListener, View.OnClickListener heartListener, View.OnClickListener adsListener) {
		super(context , android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;

		survivalCloseListener = closeListener;
		survivalHeartListener = heartListener;
		survivalAdsListener = adsListener;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow=new WindowManager.LayoutParams();

		lpWindow.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount=0.8f;
		// A fresh LayoutParams replaces the window attributes, dimming content behind to 80
		// percent.
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.activity_dialog_survival);

		tvSurviveTime = findViewById(R.id.tvSurviveTime);
		btnSurviveClose = findViewById(R.id.btnSurviveClose);
		ivSurviveHeart = findViewById(R.id.ivSurviveHeart);
		ivSurviveAds = findViewById(R.id.ivSurviveAds);

		// A null listener leaves its view with no click handler.
		if (survivalCloseListener != null) {
			btnSurviveClose.setOnClickListener(survivalCloseListener);
		}

		if (survivalHeartListener != null) {
			ivSurviveHeart.setOnClickListener(survivalHeartListener);
		}

		if (survivalAdsListener != null) {
			ivSurviveAds.setOnClickListener(survivalAdsListener);
		}

		// 5초 카운트다운 표시
		new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvSurviveTime.setText(String.valueOf(sec));
				sec--;
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish()!!!!");
			}
		}.start();
	}
}
