/*
 * Shows a splash screen for two seconds while it sets up the app's helper modules, fills in
 * default preferences, registers or reloads the player, and copies locally stored item counts into
 * the AppApplication object. The helpers are initialized first because setupVariable and
 * setItemCntToGlobal read preferences and the language through them. Player handling is
 * asynchronous through nested UserAuth callbacks. On a first launch it reads the last user index,
 * creates a user named "player" plus the next index, then fetches that user to learn its UUID.
 * Later launches fetch the stored user id instead, and recreate it if it is absent. The hand-off
 * to MainActivity does not wait for any of these callbacks, so the application's user fields may
 * be filled after the main screen has started.
 */
package com.dradato.tzfe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.admob.FullAdmobManager;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.firebase.FirebaseCallback;
import com.dradato.tzfe.cmon.firebase.UserAuth;
import com.dradato.tzfe.cmon.module.bill.ItemInfo;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.sound.SoundPoolManager;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.User;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends Activity {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getName();
    /**
     * Created in onCreate before setupVariable, because every server call for registration and
     * lookup goes through this one instance.
     */
    private UserAuth userAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These initializers must run before setupVariable and setItemCntToGlobal, which read
        // PreferenceManager and LanguageModule.
        Utils.initialize(this);
        PreferenceManager.initialize(this);
        SoundPoolManager.initialize(this);
        FullAdmobManager.initialize(this);
        LanguageModule.initialize(this);
        userAuth = new UserAuth(this);

        setupVariable();

        setItemCntToGlobal();

        // The Handler is bound to the main thread's looper because onCreate runs there. After 2000
        // ms it opens MainActivity and finishes the splash so that Back does not return to it. Any
        // user callbacks still pending from setupVariable keep running after this point.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    private void setupVariable() {
        //음향 최초 지정값 ON 으로 지정
        if (Utils.isEmpty(PreferenceManager.getStringValue("SOUND_EFFECT")))
            PreferenceManager.setValue("SOUND_EFFECT", "ON");

        //언어 초기 기본값 미지정시 시스템 언어로 지정
        String lang = LanguageModule.getLanguage();
        // Lowercased country code, for example "US" becomes "us". Here it is only logged; the
        // registration code reads the locale again itself.
        String nation = Locale.getDefault().getCountry().toLowerCase();
        Log.d(TAG,"lang/NATION: " + lang + "/" + nation);
        if (Utils.isEmpty(lang))
            LanguageModule.setLanguage(LanguageModule.getSystemLanguage());

        Log.d(TAG,"INIT_YN : "  + PreferenceManager.getStringValue("INIT_YN"));
        // Registration runs when INIT_YN is empty or holds any value other than "Y", such as the
        // "N" written back after a failed index read.
        if (Utils.isEmpty(PreferenceManager.getStringValue("INIT_YN"))
                || !"Y".equals(PreferenceManager.getStringValue("INIT_YN"))) {
            // INIT_YN is set before any of the server calls below finish, so every later launch
            // takes the else branch even if this registration never completes, unless the last
            // index cannot be read, which sets it back to "N" so the next launch registers again.
            PreferenceManager.setValue("INIT_YN", "Y");

            userAuth.getLastIdx(new FirebaseCallback() {
                @Override
                public void success(Object result) {
                    long idx = ((User) result).getIdx();
                    Log.d(TAG,"LAST INDEX : " + idx);

                    // The new id follows the last index. For example, a last index of 41 gives idx
                    // 42 and the id "player42".
                    idx++;
                    String userId = "player" + idx;
                    User user = new User();
                    user.setIdx(idx);
                    user.setUserId(userId);
                    user.setNation(Locale.getDefault().getCountry().toLowerCase());
                    // createUser signals success with the result "ok". Any other result leaves the
                    // preferences and the application untouched, and nothing is logged.
                    userAuth.createUser(user, new FirebaseCallback() {
                        @Override
                        public void success(Object result) {
                            if ("ok".equals(result)) {
                                PreferenceManager.setValue("USER_ID", userId);
                                PreferenceManager.setValue("NATION", Locale.getDefault().getCountry().toLowerCase());
                                // Reads the new user back to obtain its UUID, which is not set on
                                // the User object sent to createUser.
                                userAuth.getUserInfo(userId, new FirebaseCallback() {
                                    @Override
                                    public void success(Object result) {
                                        // The UUID is kept in three places: in userAuth, in the
                                        // UUID preference for offline fallback, and in the
                                        // application object with the id and nation.
                                        userAuth.setUuid((User) result);
                                        PreferenceManager.setValue("UUID", ((User) result).getUuid());
                                        ((AppApplication) getApplication()).setUserId(userId);
                                        ((AppApplication) getApplication()).setUuid(((User) result).getUuid());
                                        ((AppApplication) getApplication()).setNation(((User) result).getNation());
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        Log.d(TAG,msg);
                                    }
                                });
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            Log.d(TAG,msg);
                        }
                    });
                }

                @Override
                public void fail(String msg) {
                    Log.d(TAG,msg);
                    // If the last index cannot be read, no user is created and INIT_YN goes back
                    // to "N", so the next launch registers a user of its own.
                    PreferenceManager.setValue("INIT_YN", "N");
                }
            });
        } else {
            // This is the id stored by an earlier successful registration.
            String userId = PreferenceManager.getStringValue("USER_ID");
            userAuth.getUserInfo(userId, new FirebaseCallback() {
                @Override
                public void success(Object result) {
                    // A null result means the server has no record for the stored id. That user is
                    // then recreated under the same id, with the next free index and the stored
                    // NATION.
                    if (result != null) {
                        User user = (User) result;
                        ((AppApplication) getApplication()).setUserId(user.getUserId());
                        ((AppApplication) getApplication()).setUuid(user.getUuid());
                        ((AppApplication) getApplication()).setNation(user.getNation());
                    } else {
                        userAuth.getLastIdx(new FirebaseCallback() {
                            @Override
                            public void success(Object result) {
                                long idx = ((User) result).getIdx();
                                Log.d(TAG,"LAST INDEX : " + idx);
                                idx++;
                                User user = new User();
                                user.setIdx(idx);
                                // The id keeps its old number while idx takes the next free index,
                                // so the two numbers need not match here.
                                user.setUserId(userId);
                                user.setNation(PreferenceManager.getStringValue("NATION"));

                                // As on a first launch, only the result "ok" moves on to the UUID
                                // lookup.
                                userAuth.createUser(user, new FirebaseCallback() {
                                    @Override
                                    public void success(Object result) {
                                        if ("ok".equals(result)) {
                                            PreferenceManager.setValue("USER_ID", userId);
                                            userAuth.getUserInfo(userId, new FirebaseCallback() {
                                                @Override
                                                public void success(Object result) {
                                                    userAuth.setUuid((User) result);
                                                    PreferenceManager.setValue("UUID", ((User) result).getUuid());
                                                    ((AppApplication) getApplication()).setUserId(userId);
                                                    ((AppApplication) getApplication()).setUuid(((User) result).getUuid());
                                                    ((AppApplication) getApplication()).setNation(((User) result).getNation());
                                                }

                                                @Override
                                                public void fail(String msg) {
                                                    Log.d(TAG,msg);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        Log.d(TAG,msg);
                                    }
                                });
                            }

                            @Override
                            public void fail(String msg) {
                                Log.d(TAG,msg);
                                // The stored id stays, so the next launch tries again to create
                                // it.
                                PreferenceManager.setValue("USER_ID", userId);
                            }
                        });
                    }
                }

                // If the lookup itself fails, the application's user fields fall back to the
                // cached USER_ID, UUID and NATION preferences, so the app can run without a server
                // reply.
                @Override
                public void fail(String msg) {
                    Log.d(TAG,msg);
                    ((AppApplication) getApplication()).setUserId(PreferenceManager.getStringValue("USER_ID"));
                    ((AppApplication) getApplication()).setUuid(PreferenceManager.getStringValue("UUID"));
                    ((AppApplication) getApplication()).setNation(PreferenceManager.getStringValue("NATION"));
                }
            });
        }
    }

    /**
     * Reads every item count from the local database. Hearts and ads removal go to their own
     * application fields, and every other item goes into a map keyed by item id.
     */
    private void setItemCntToGlobal() {
        List<Map<String, String>> listItemInfo = new ItemDAO(this).selectWholeItemCnt();
        // These defaults remain when the matching rows are absent: zero hearts, and ads not
        // removed.
        int heartCnt = 0;
        boolean bAdsRemove = false;

        Map<String, String> mapItemCnt = new HashMap<>();
        // A null or empty result is treated as a fresh install. Every id in ItemInfo.ARRAY_ITEM is
        // then stored with the count "0", while hearts stay 0 and the ads flag stays false.
        if (listItemInfo != null && listItemInfo.size() > 0) {
            for (Map<String, String> map : listItemInfo) {
                if (Item.HEART.getId().equals(map.get("ITEM_ID"))) {
                    heartCnt = Utils.nullToInteger(map.get("ITEM_CNT"));
                } else if (Item.ADS_REMOVE.getId().equals(map.get("ITEM_ID"))) {
                    // The ads-removal state is stored in the ITEM_CNT column like a count and
                    // converted to a boolean by Utils.
                    bAdsRemove = Utils.nullToBoolean(map.get("ITEM_CNT"));
                } else {
                    // If an item id appears twice, the later row replaces the earlier one in the
                    // HashMap. The heart and ads fields also keep only the last matching row.
                    mapItemCnt.put(map.get("ITEM_ID"), map.get("ITEM_CNT"));
                }
            }
        } else {
            for (int i = 0; i < ItemInfo.ARRAY_ITEM.length; i++) {
                mapItemCnt.put(ItemInfo.ARRAY_ITEM[i], "0");
            }
        }

        ((AppApplication) getApplication()).setHeartCnt(heartCnt);
        ((AppApplication) getApplication()).setAdsRemove(bAdsRemove);
        ((AppApplication) getApplication()).setItemCntMap(mapItemCnt);
    }
}
