/*
 * Application subclass holding the app's in-memory user state: item counts in a string map, a
 * heart count, an ads-removed flag, and email, UUID, user ID and nation strings. onCreate stores
 * the running instance in a static field that getInstance hands back. Nothing here is persisted,
 * so every value starts at its default in each new process.
 */
package com.dradato.tzfe.cmon;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class AppApplication extends Application {

    private static AppApplication appApplication = null;

    private Map<String, String> itemCntMap = new HashMap<>();

    private int heartCnt = 0;

    private boolean adsRemove = false;

    private String email = "";
    private String uuid = "";
    private String userId = "";
    private String nation = "";

    @Override
    public void onCreate() {
        super.onCreate();

        appApplication = this;

        appApplication.initialize();
    }

    private void initialize() {
        appApplication = this;
    }

    /**
     * Returns the instance saved by onCreate; if called before that, it creates and stores a plain
     * new object whose fields hold their defaults.
     */
    public AppApplication getInstance() {
        if (appApplication == null) {
            appApplication = new AppApplication();
        }

        return appApplication;
    }

    public Map<String, String> getItemCntMap() {
        return itemCntMap;
    }

    public void setItemCntMap(Map<String, String> itemCntMap) {
        this.itemCntMap = itemCntMap;
    }

    public int getHeartCnt() {
        return heartCnt;
    }

    public void setHeartCnt(int heartCnt) {
        this.heartCnt = heartCnt;
    }

    public boolean isAdsRemove() {
        return adsRemove;
    }

    public void setAdsRemove(boolean adsRemove) {
        this.adsRemove = adsRemove;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Reads the same field that setUserId writes.
     */
    public String getAppUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }
}
