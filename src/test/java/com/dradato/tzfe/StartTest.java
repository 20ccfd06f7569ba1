/*
 * Checks what the first launch of the main screen sets up and what its buttons start. A first
 * start registers one player and keeps its id and UUID in the preferences and on the application,
 * with 100 hearts, items at 5 and ads on. A later process start must find that player instead of
 * registering again. The stage and world buttons are checked by the activity each starts and the
 * extras passed along, and the other buttons by starting their screens.
 */
package com.dradato.tzfe;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.dradato.tzfe.app.StageManager;
import com.dradato.tzfe.app.WorldStageAdvance;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.User;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartRegistersAPlayerAndASecondStartFindsIt() throws Exception {
        MainActivity main = launch();
        AppApplication app = (AppApplication) main.getApplication();

        List<User> users = users();
        assertEquals(1, users.size());
        assertEquals("player1", users.get(0).getUserId());
        assertEquals("player1", PreferenceManager.getStringValue("USER_ID"));
        assertEquals(users.get(0).getUuid(), PreferenceManager.getStringValue("UUID"));
        assertEquals("player1", app.getAppUserId());
        assertEquals(users.get(0).getUuid(), app.getUuid());
        assertEquals(100, app.getHeartCnt());
        assertEquals("5", app.getItemCntMap().get("ITEM_01"));
        assertEquals("5", app.getItemCntMap().get("ITEM_08"));
        assertFalse(app.isAdsRemove());

        // newProcess and blanking the ids on the application leave only the stored preferences and
        // tables, so this launch must load the player from them; users() staying at 1 shows no
        // second registration.
        newProcess();
        app.setUserId("");
        app.setUuid("");
        launch();
        assertEquals(1, users().size());
        assertEquals("player1", app.getAppUserId());
        assertEquals(users.get(0).getUuid(), app.getUuid());
        assertEquals(users.get(0).getNation(), app.getNation());
    }

    @Test
    public void theApplicationIsItsOwnInstance() {
        AppApplication app = (AppApplication) launch().getApplication();
        assertSame(app, app.getInstance());
    }

    @Test
    public void mainScreenButtonsStartTheirScreens() {
        MainActivity main = launch();
        ((Spinner) main.findViewById(R.id.spMainTileSize)).setSelection(2);
        // Lets the spinner's selection listener run; position 2 is stored as TILE_SIZE 5, which
        // the stage button then passes on as tileSize.
        idle();
        assertEquals("5", PreferenceManager.getStringValue("TILE_SIZE"));

        click(main, R.id.btnMainStage);
        Intent stage = shadowOf(main).getNextStartedActivity();
        assertEquals(StageManager.class.getName(), stage.getComponent().getClassName());
        assertEquals("STAGE", stage.getStringExtra("gameMode"));
        assertEquals("5", stage.getStringExtra("tileSize"));

        click(main, R.id.btnMainWorldAdvance);
        Intent world = shadowOf(main).getNextStartedActivity();
        assertEquals(WorldStageAdvance.class.getName(), world.getComponent().getClassName());
        assertEquals("WORLD", world.getStringExtra("gameMode"));

        int[] buttons = {R.id.btnMainWorld, R.id.btnMainRecord, R.id.btnMainShop, R.id.btnMainAttendance,
                R.id.btnMainSetting, R.id.btnMainIdentification, R.id.btnMainGoogleSignIn};
        // These screens are started for real, so a screen that fails while starting fails here,
        // with its class name as the message.
        for (int button : buttons) {
            click(main, button);
            Activity screen = start(shadowOf(main).getNextStartedActivity());
            assertTrue(screen.getClass().getSimpleName(), screen.getWindow().getDecorView().isShown());
        }
    }
}
