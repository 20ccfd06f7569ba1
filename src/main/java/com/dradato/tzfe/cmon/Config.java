package com.dradato.tzfe.cmon;

/**
 * Several strings here are SharedPreferences keys in the STORE_FILE_NM file, and renaming one
 * makes values saved under the old key unreadable. The start counts are strings, while the ad
 * reward and item-use limits are ints.
 */
public class Config {

    // 시작타일 갯수
    public static final int START_TILES = 2;

    // 사운드이펙트
    public static final String SOUND_EFFECT = "SOUND_EFFECT";

    // 타일사이즈
    public static final String TILE_SIZE = "TILE_SIZE";

    // 시작하트개수
    public static final String INIT_HEART_CNT = "100";

    // 시작아이템개수
    public static final String INIT_ITEM_CNT = "5";

    // 초기설치여부 SharedPreference Key, Value
    public static final String INIT_YN = "INIT_YN";

    // 다국어설정
    public static final String LANGUAGE = "LANGUAGE";

    // 국가설정
    public static final String NATION = "NATION";

    // SharedPreference 저장파일명
    public static final String STORE_FILE_NM = "TZFE_STORE_FILE";

    // 문의 작성자 메일 정보
    public static final String CONTACT_MAIL_ADDRESS = "contact@mail.example";
    public static final String CONTACT_MAIL_PASSWORD = "YOUR_MAIL_PASSWORD";

    // 아이템 소진시 광고를 통해 제공되는 아이템 개수
    public static final int FREE_ADS_REWARD_ITEM_LIMIT_CNT = 1;
    // 하트 소진시 광고를 통해 제공되는 하트 개수
    public static final int FREE_ADS_REWARD_HEART_LIMIT_CNT = 5;
    // 아이템 1회 사용 최대 개수
    public static final int ITEM_USE_LIMIT_CNT = 5;


    // GooglePlay License Key,  RSA Key
    public static final String GooglePlayLicenseKey = "";
    public static final String RSA_KEY = "";

    // UUID
    public static final String UUID = "UUID";
    // USER_ID
    public static final String USER_ID = "USER_ID";

    // test Ad key for BannerAd
    public static final String BANNER_AD_UINT_ID_FOR_TEST = "ca-app-pub-3940256099942544/6300978111";
    // free Ad key for BannerAd
    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    // Ad for AdMob Account
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
}
