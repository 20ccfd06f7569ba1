/*
 * Home screen logic. onCreate fills the tile-size spinner from TileSize and selects the stored
 * size, then writes every later choice back to the TILE_SIZE preference and routes nine buttons to
 * onClick. onClick opens the chosen screen. The three game screens get their intent from
 * gameIntent, which adds the game mode and the size the spinner currently shows, and the sign-in
 * screen is started for a result. attachBaseContext runs before onCreate and applies the stored
 * language to every resource the screen loads.
 */
package com.dradato.tzfe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dradato.tzfe.app.AttendanceManager;
import com.dradato.tzfe.app.ProductShopManager;
import com.dradato.tzfe.app.RecordManager;
import com.dradato.tzfe.app.SettingManager;
import com.dradato.tzfe.app.StageManager;
import com.dradato.tzfe.app.WorldStageAdvance;
import com.dradato.tzfe.app.WorldStageManager;
import com.dradato.tzfe.app.constants.GameMode;
import com.dradato.tzfe.cmon.Config;
import com.dradato.tzfe.cmon.adapter.CustomSpinnerAdapter;
import com.dradato.tzfe.cmon.auth.GoogleSignInActivity;
import com.dradato.tzfe.cmon.auth.IdentificationManager;
import com.dradato.tzfe.cmon.constants.TileSize;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;

import java.util.Map;

/**
 * The home screen: picks the tile size, kept in the TILE_SIZE preference, and opens every other
 * screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code handed to startActivityForResult when the Google sign-in screen opens, so a
     * returned result can be told apart from others.
     */
    private final int RC_GOOGLE_SIGN_IN = 1;

    private Spinner spMainTileSize;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout and every string resolve in the language from
        // LanguageModule; a changed language takes effect only when the activity is created again.
        super.attachBaseContext(ContextWrapper.wrap(newBase, LanguageModule.getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        spMainTileSize = findViewById(R.id.spMainTileSize);
        spMainTileSize.setAdapter(new CustomSpinnerAdapter(this, TileSize.getSpinnerList()));

        // 저장된 타일 크기가 없으면 두 번째 항목 선택
        int position = 1;
        // Relies on TileSize.getList and getSpinnerList holding the same sizes in the same order,
        // because the index found here selects a spinner row. The last code equal to the stored
        // one wins, and with no stored value equals is false for each code. Example: codes [a, b,
        // c] with c stored give position 2.
        for (int i = 0; i < TileSize.getList().size(); i++) {
            if (TileSize.getList().get(i).getCode().equals(PreferenceManager.getStringValue(Config.TILE_SIZE))) {
                position = i;
            }
        }
        spMainTileSize.setSelection(position);
        spMainTileSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the code of each row picked, so the next onCreate selects it again.
                PreferenceManager.setValue(Config.TILE_SIZE, getTileSize());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // All nine buttons share this activity as listener and are told apart by id in onClick.
        findViewById(R.id.btnMainStage).setOnClickListener(this);
        findViewById(R.id.btnMainWorld).setOnClickListener(this);
        findViewById(R.id.btnMainWorldAdvance).setOnClickListener(this);
        findViewById(R.id.btnMainRecord).setOnClickListener(this);
        findViewById(R.id.btnMainShop).setOnClickListener(this);
        findViewById(R.id.btnMainAttendance).setOnClickListener(this);
        findViewById(R.id.btnMainSetting).setOnClickListener(this);
        findViewById(R.id.btnMainIdentification).setOnClickListener(this);
        findViewById(R.id.btnMainGoogleSignIn).setOnClickListener(this);
    }

    private String getTileSize() {
        // Unchecked cast: the spinner's item is the map CustomSpinnerAdapter.getItem returns, and
        // only its "code" entry is kept.
        return ((Map<String, String>) spMainTileSize.getSelectedItem()).get("code");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMainStage:
                startActivity(gameIntent(StageManager.class, GameMode.STAGE));
                break;
            case R.id.btnMainWorld:
                startActivity(gameIntent(WorldStageManager.class, GameMode.WORLD));
                break;
            case R.id.btnMainWorldAdvance:
                // Uses the WORLD mode too; only the target screen differs from the button above.
                startActivity(gameIntent(WorldStageAdvance.class, GameMode.WORLD));
                break;
            case R.id.btnMainRecord:
                startActivity(new Intent(this, RecordManager.class));
                break;
            case R.id.btnMainShop:
                startActivity(new Intent(this, ProductShopManager.class));
                break;
            case R.id.btnMainAttendance:
                startActivity(new Intent(this, AttendanceManager.class));
                break;
            case R.id.btnMainSetting:
                startActivity(new Intent(this, SettingManager.class));
                break;
            case R.id.btnMainIdentification:
                startActivity(new Intent(this, IdentificationManager.class));
                break;
            case R.id.btnMainGoogleSignIn:
                // The only screen opened for a result, tagged with RC_GOOGLE_SIGN_IN.
                startActivityForResult(new Intent(this, GoogleSignInActivity.class), RC_GOOGLE_SIGN_IN);
                break;
        }
    }

    /**
     * Builds the intent for a game screen with the extras "gameMode" and "tileSize"; the size is
     * read from the spinner at click time, not from the preference.
     */
    private Intent gameIntent(Class<?> screen, String gameMode) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("gameMode", gameMode);
        intent.putExtra("tileSize", getTileSize());
        return intent;
    }
}
