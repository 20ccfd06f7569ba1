/*
 * Tests the identification screen opened from the main screen's identification button, where a
 * typed id is trimmed and registered for the player. A new id renames the existing users row in
 * place, keeping its uuid. It also saves USER_ID, UUID and NATION in preferences, updates the
 * application object and restarts main. A blank id, or one already held by another row, is refused
 * with a toast and changes nothing. When the users node is cleared after launch, the screen has no
 * record loaded, so a new id creates a new player row.
 */
package com.dradato.tzfe.cmon.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.User;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentificationManagerTest extends AppTestCase {

    private Activity openFromMain() {
        MainActivity main = launch();
        click(main, R.id.btnMainIdentification);
        return startNext(main);
    }

    private void register(Activity screen, String id) {
        ((EditText) screen.findViewById(R.id.etIdUserId)).setText(id);
        click(screen, R.id.btnIdenReg);
    }

    @Test
    public void registeringANewIdRenamesThisPlayerAndSurvivesTheNextStart() throws Exception {
        Activity screen = openFromMain();
        // The first launch registers one player named player1, whose uuid must survive the rename.
        assertEquals("player1", text(screen, R.id.etIdUserId));
        String uuid = users().get(0).getUuid();

        // The spaces around the id are trimmed, so "alice" is stored.
        register(screen, " alice ");
        assertEquals(screen.getString(R.string.identification_complete_regist), lastToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<User> users = users();
        assertEquals(1, users.size());
        assertEquals("alice", users.get(0).getUserId());
        assertEquals(uuid, users.get(0).getUuid());
        assertEquals("alice", PreferenceManager.getStringValue("USER_ID"));
        assertEquals(uuid, PreferenceManager.getStringValue("UUID"));
        assertEquals("us", PreferenceManager.getStringValue("NATION"));
        AppApplication app = (AppApplication) screen.getApplication();
        assertEquals("alice", app.getAppUserId());
        assertEquals(uuid, app.getUuid());

        // A fresh process and launch must read alice back instead of registering another player.
        newProcess();
        launch();
        users = users();
        assertEquals(1, users.size());
        assertEquals("alice", users.get(0).getUserId());
        assertEquals("alice", PreferenceManager.getStringValue("USER_ID"));
        assertEquals("alice", app.getAppUserId());
    }

    @Test
    public void anEmptyIdOrOneHeldByAnotherPlayerChangesNothing() {
        // Bob's row is written under a uuid other than this player's before launch, so after
        // launch there are two rows.
        User bob = new User();
        bob.setIdx(7L);
        bob.setUserId("bob");
        FirebaseDatabase.getInstance().getReference("users").child("uuidOfBob").setValue(bob);
        idle();
        Activity screen = openFromMain();
        String own = text(screen, R.id.etIdUserId);

        // A blank-only entry counts as empty.
        register(screen, "  ");
        assertEquals(screen.getString(R.string.identification_input_id), lastToast());

        register(screen, "bob");
        assertEquals(screen.getString(R.string.identification_not_use_id), lastToast());

        // Neither attempt restarts main or changes the stored id, and the server still holds only
        // the two rows.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(own, PreferenceManager.getStringValue("USER_ID"));
        List<String> ids = new ArrayList<>();
        for (User user : users()) {
            ids.add(user.getUserId());
        }
        assertEquals(2, ids.size());
        assertTrue(ids.contains(own) && ids.contains("bob"));
    }

    /** The screen opened when the saved id has no record on the server, so none is loaded. */
    private Activity openWithNoRecord() {
        MainActivity main = launch();
        // Clearing users after launch leaves the saved id with no record on the server.
        FirebaseDatabase.getInstance().getReference("users").setValue(null);
        idle();
        click(main, R.id.btnMainIdentification);
        return startNext(main);
    }

    @Test
    public void withNoRecordLoadedANewIdRegistersANewPlayer() {
        Activity screen = openWithNoRecord();
        // The node is empty, so the new row gets idx 1, and its generated uuid is saved in
        // preferences and in the application.
        register(screen, " carol ");
        assertEquals(screen.getString(R.string.identification_complete_regist), lastToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        List<User> users = users();
        assertEquals(1, users.size());
        assertEquals("carol", users.get(0).getUserId());
        assertEquals(1L, users.get(0).getIdx());
        assertEquals("carol", PreferenceManager.getStringValue("USER_ID"));
        assertEquals(users.get(0).getUuid(), PreferenceManager.getStringValue("UUID"));
        assertEquals(users.get(0).getUuid(), ((AppApplication) screen.getApplication()).getUuid());
    }

    @Test
    public void withNoRecordLoadedAnIdHeldByAnotherPlayerIsRefused() {
        User bob = new User();
        bob.setUserId("bob");
        Activity screen = openWithNoRecord();
        // Bob is written after the screen opened, so the check must query the server at
        // registration time rather than rely on data loaded with the screen.
        FirebaseDatabase.getInstance().getReference("users").child("uuidOfBob").setValue(bob);
        idle();
        register(screen, "bob");
        assertEquals(screen.getString(R.string.identification_not_use_id), lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Only bob's row exists: nothing was added for this player.
        assertEquals(1, users().size());
    }
}
