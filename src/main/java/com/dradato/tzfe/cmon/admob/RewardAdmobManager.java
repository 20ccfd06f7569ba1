/*
 * Manages one RewardedAd from the newer Mobile Ads rewarded API. initialize starts the SDK and
 * loads an ad, and showAd or show displays it. A fresh ad is created after each close or failed
 * show, because a RewardedAd object can be shown only once. Showing passes a wrapper built by
 * getAdCallback, which forwards each event to the stored RewardedAdCallback, records the reward
 * type and amount, and triggers the reload. Loads use the stored RewardedAdLoadCallback when one
 * is set, otherwise a default that logs the failure reason.
 */
package com.dradato.tzfe.cmon.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dradato.tzfe.R;

public class RewardAdmobManager {
    private final String TAG = getClass().getName();

    /**
     * Lazily created by getInstance and shared by all callers, together with the ad, activity and
     * callbacks it holds.
     */
    private static RewardAdmobManager mRewardAdmobManager;
    private RewardedAd mRewardedAd;
    private Context context;
    /**
     * Kept because showing needs an Activity; loads use the application context taken from it.
     */
    private Activity activity;

    private String rewardType;
    /**
     * Reset to 0 when an ad opens and set from the reward item when one is earned, so after a
     * showing it holds that showing's amount or 0. rewardType keeps its last value.
     */
    private int rewardAmount;

    /**
     * Stored once set through initialize, setRewardedAdLoadCallback or the one-argument
     * createAndLoadRewardedAd, and reused by later reloads.
     */
    private RewardedAdLoadCallback mRewardedAdLoadCallback;
    private RewardedAdCallback mRewardedAdCallback;

    public static RewardAdmobManager getInstance() {
        if (mRewardAdmobManager == null) {
            mRewardAdmobManager = new RewardAdmobManager();
        }
        return mRewardAdmobManager;
    }

    public void initialize(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The app id comes from a string resource, and the SDK is started before the first ad is
        // created below.
        MobileAds.initialize(this.context, context.getString(R.string.admob_app_id));

        mRewardedAd = createAndLoadRewardedAd();
    }

    /**
     * The one-argument initialize has already created an ad and started loading it. This overload
     * then replaces it with a second ad loaded with the given callback, which is also stored for
     * later reloads.
     */
    public void initialize(Activity activity, RewardedAdLoadCallback mRewardedAdLoadCallback) {
        initialize(activity);

        //region mRewardedAdLoadCallback
        mRewardedAd = createAndLoadRewardedAd(mRewardedAdLoadCallback);
        //endregion
    }

    public void setRewardedAdLoadCallback(RewardedAdLoadCallback mRewardedAdLoadCallback) {
        this.mRewardedAdLoadCallback = mRewardedAdLoadCallback;
    }

    public void setRewardedAdCallback(RewardedAdCallback mRewardedAdCallback) {
        this.mRewardedAdCallback = mRewardedAdCallback;
    }

    /**
     * Unlike showAd, this neither checks that an ad is loaded nor catches errors, and it keeps
     * whatever RewardedAdCallback was stored before.
     */
    public void show() {
        //region 광고보여주기
        mRewardedAd.show(activity, getAdCallback());
        //endregion
    }

    /**
     * Like show(), the caller's callback is wrapped by getAdCallback, which forwards to it, records
     * the reward and reloads after close. If the ad is not loaded, nothing happens.
     */
    public void showAd(RewardedAdCallback mRewardedAdCallback) {
        //region showRewardedAd
        setRewardedAdCallback(mRewardedAdCallback);

        try {
            if (mRewardedAd != null && mRewardedAd.isLoaded()) {
                mRewardedAd.show(activity, getAdCallback());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //endregion
    }

    /**
     * Returns false before initialize or when no ad object exists; otherwise it returns the SDK's
     * loaded flag, which also decides the reloads in getAdCallback.
     */
    public boolean isAdLoaded() {
        //region 광고가 loaded 상태인지 체크하기
        Log.d(TAG, "isAdLoaded");

        if(mRewardedAd != null) {
            Log.d(TAG, "isAdLoaded not null");
            return mRewardedAd.isLoaded();
        } else {
            Log.d(TAG, "isAdLoaded null");
            //region 광고가 없을때
            return false;
            //endregion
        }
        //endregion
    }

    /**
     * A new wrapper is built for each showing. It reads mRewardedAdCallback when each event
     * arrives, so a callback set later through setRewardedAdCallback still receives the remaining
     * events.
     */
    private RewardedAdCallback getAdCallback() {
        //region RewardedAdCallback만들기
        return new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                //region 보상형광고가 열려졌을때
                Log.d(TAG, "onRewardedAdOpened");

                // Cleared here so that an amount from an earlier showing is not taken for this
                // one's reward.
                rewardAmount = 0;

                //region 응용프로그램에서 RewardedAdCallback 창작
                if(mRewardedAdCallback != null) {
                    mRewardedAdCallback.onRewardedAdOpened();
                }
                //endregion
                //endregion
            }

            @Override
            public void onRewardedAdClosed() {
                //region 보상형광고가 닫혀졌을때
                Log.d(TAG, "onRewardedAdClosed");

                //region 응용프로그램에서 RewardedAdCallback 창작
                if(mRewardedAdCallback != null) {
                    mRewardedAdCallback.onRewardedAdClosed();
                }
                //endregion

                if(!isAdLoaded()) {
                    // The shown ad cannot be reused, so a new one is created unless one is already
                    // loaded. The stored load callback is passed again and stays stored.
                    mRewardedAd = createAndLoadRewardedAd(mRewardedAdLoadCallback);
                }
                //endregion
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                //region 보상형광고에서 리어드적용되었을때
                Log.d(TAG, "onUserEarnedReward : " + rewardItem.getType() + "/" + rewardItem.getAmount());

                rewardType = rewardItem.getType();
                rewardAmount = rewardItem.getAmount();

                //region 응용프로그램에서 RewardedAdCallback 창작
                if(mRewardedAdCallback != null) {
                    mRewardedAdCallback.onUserEarnedReward(rewardItem);
                }
                //endregion
                //endregion
            }

            @Override
            public void onRewardedAdFailedToShow(int i) {
                //region 보수형광고를 적용하지 못하였을때
                Log.d(TAG, "onRewardedAdFailedToShow : " + i);

                //region 응용프로그램에서 RewardedAdCallback 창작
                if(mRewardedAdCallback != null) {
                    mRewardedAdCallback.onRewardedAdFailedToShow(i);
                }
                //endregion

                if(!isAdLoaded()) {
                    // Uses the no-argument overload, which also picks the stored load callback or,
                    // when none is set, the logging default.
                    mRewardedAd = createAndLoadRewardedAd();
                }

                //region 보상형광고 게재 실패 메시지
                String message = "";
                // Only the four known codes are mapped to a message. The result is only logged,
                // after the caller has been notified and the reload has started.
                switch(i) {
                    case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
                        //내부 오류
                        message = "내부적으로 오류가 발생했다는 의미입니다";
                        break;
                    case RewardedAdCallback.ERROR_CODE_AD_REUSED:
                        //이미 게재된 광고
                        message = "보상형 광고가 이미 게재되었습니다. RewardedAd 객체는 일회용 객체로 한 번만 게재될 수 있습니다. 새 광고를 표시하려면 새 RewardedAd를 인스턴스화하여 로드하세요";
                        break;
                    case RewardedAdCallback.ERROR_CODE_NOT_READY:
                        //광고가 준비되지 않음
                        message = "광고가 성공적으로 로드되지 않았습니다";
                        break;
                    case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
                        //앱이 포그라운드에 있지 않음
                        message = "앱이 포그라운드에 있지 않은 경우 광고를 게재할 수 없습니다";
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + i);
                }
                //endregion

                Log.d(TAG, "onRewardedAdFailedToShow Message : " + message);
                //endregion
            }
        };
        //endregion
    }

    public RewardedAd createAndLoadRewardedAd() {
        //region RewardAd만들기
        Log.d(TAG, "createAndLoadRewardedAd");

        RewardedAd rewardedAd = new RewardedAd(this.context, context.getString(R.string.reward_ad_unit_id));
        // Starts as the stored callback and is replaced by the logging default only when none is
        // stored. The default is not saved, so a callback set later still takes effect on the next
        // load.
        RewardedAdLoadCallback adLoadCallback = mRewardedAdLoadCallback;

        if(mRewardedAdLoadCallback == null) {
            //region 응용프로그램에서 RewardedAdLoadCallback 창작
            adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    //region 광고가 성공적으로 Load되었을때
                    Log.d(TAG, "onRewardedAdLoaded");
                    //endregion
                }

                @Override
                public void onRewardedAdFailedToLoad(int i) {
                    //region 광고가 Load되지 못하였을때
                    Log.d(TAG, "onRewardedAdFailedToLoad : " + i);

                    String message = "";
                    // An unknown code is logged with its number.
                    switch(i) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            //광고 서버에서 잘못된 응답을 받는 등 내부적으로 오류가 발생했다는 의미입니다.
                            message = "광고 서버에서 잘못된 응답을 받는 등 내부적으로 오류가 발생했다는 의미입니다";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            //광고 단위 ID가 잘못된 경우처럼 광고 요청이 잘못되었다는 의미입니다.
                            message = "광고 단위 ID가 잘못된 경우처럼 광고 요청이 잘못되었다는 의미입니다";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            //네트워크 연결로 인해 광고 요청에 성공하지 못했다는 의미입니다.
                            message = "네트워크 연결로 인해 광고 요청에 성공하지 못했다는 의미입니다";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            //광고 요청에는 성공했지만 광고 인벤토리의 부족으로 광고가 반환되지 않았다는 의미입니다
                            message = "광고 요청에는 성공했지만 광고 인벤토리의 부족으로 광고가 반환되지 않았다는 의미입니다";
                            break;
                        default:
                            message = "Unexpected value: " + i;
                            break;
                    }

                    Log.d(TAG, "onRewardedAdFailedToLoad Message : " + message);
                    //endregion
                }
            };

            //endregion
        }

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
        //endregion
    }

    /**
     * Unlike the no-argument overload, this stores the given callback first, so later reloads from
     * onRewardedAdFailedToShow also use it, and it has no logging fallback.
     */
    public RewardedAd createAndLoadRewardedAd(RewardedAdLoadCallback mRewardedAdLoadCallback) {
        //region mRewardAd만들기
        setRewardedAdLoadCallback(mRewardedAdLoadCallback);

        RewardedAd rewardedAd = new RewardedAd(this.context, context.getString(R.string.reward_ad_unit_id));
        rewardedAd.loadAd(new AdRequest.Builder().build(), mRewardedAdLoadCallback);
        return rewardedAd;
        //endregion
    }
}
