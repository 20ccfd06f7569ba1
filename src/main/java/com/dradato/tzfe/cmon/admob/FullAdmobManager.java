package com.dradato.tzfe.cmon.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dradato.tzfe.R;

/**
 * All interstitial state is static, so the instance from getInstance holds nothing of its own.
 */
public class FullAdmobManager {
    private static final String TAG = FullAdmobManager.class.getName();

    //region Instance
    private static final FullAdmobManager mInstance;

    static {
        mInstance = new FullAdmobManager();
    }

    static FullAdmobManager getInstance() {
        return mInstance;
    }

    private FullAdmobManager() {
    }
    //endregion

    private static InterstitialAd mInterstitialAd;

    public static void initialize(Context context) {
        // Only the first call creates the ad and its listener. Later calls, even with another
        // context, keep that ad and just request a new load.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.full_ad_unit_id));
            mInterstitialAd.setAdListener(new AdListener() {
                // Reloading on close keeps an interstitial ready for the next show().
                @Override
                public void onAdClosed() {
                    //region 광고 닫혀졌을때
                    loadAds();
                    //endregion
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    //region 광고가 로드되지 못하였을때
                    String message = "";
                    // Codes other than these four leave message empty, so an empty warning is
                    // logged.
                    switch(i) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            //광고 서버에서 잘못된 응답을 받는 등 내부적으로 오류가 발생했다는 의미입니다.
                            message = "광고 서버에서 잘못된 응답을 받는 등 내부적으로 오류가 발생했다는 의미입니다.";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            //광고 단위 ID가 잘못된 경우처럼 광고 요청이 잘못되었다는 의미입니다.
                            message = "광고 단위 ID가 잘못된 경우처럼 광고 요청이 잘못되었다는 의미입니다.";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            //네트워크 연결로 인해 광고 요청에 성공하지 못했다는 의미입니다.
                            message = "네트워크 연결로 인해 광고 요청에 성공하지 못했다는 의미입니다.";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            //광고 요청에는 성공했지만, 광고 인벤토리가 부족하여 광고가 반환되지 않았다는 의미입니다.
                            message = "광고 요청에는 성공했지만, 광고 인벤토리가 부족하여 광고가 반환되지 않았다는 의미입니다.";
                            break;
                    }
                    //endregion
                    Log.w(TAG, message);
                }

                @Override
                public void onAdLeftApplication() {
                    //region 사용자가 a. 핸드셋 홈 화면이 표시되도록 하거나, b. 앱 스토어 등과 같은 다른 애플리케이션을 실행하는 등 응용 프로그램을 종료했을때.
                    //endregion
                }
                @Override
                public void onAdClicked() {
                    //region 광고가 클릭되었을때
                    //endregion
                }
                @Override
                public void onAdLoaded() {
                    //region 광고가 로드되었을때
                    //endregion
                }
                @Override
                public void onAdOpened() {
                    //region 광고가 클릭되어 결과가 화면이 열리는 경우를 포함하여 광고가 전체 화면의 광고가 표시되었을때
                    //endregion
                }
            });
        }

        loadAds();
    }

    /**
     * initialize must have run first, because mInterstitialAd is null until then.
     */
    public static void loadAds() {
        Log.d(TAG, "loadAds");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void show() {
        // When no ad has finished loading, show() does nothing and reports nothing.
        if(mInterstitialAd.isLoaded()) {
            Log.d(TAG, "show");
            mInterstitialAd.show();
        }
    }
}
