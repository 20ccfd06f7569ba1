/*
 * Tests the Google sign-in screen reached from the main screen's sign-in button, answering its
 * account chooser with an account name or a cancellation. A chosen account signs in to Firebase
 * and writes the player under users/<uid>. It also fills the application object and closes the
 * screen with result code 1. A cancellation closes the screen with RESULT_CANCELED and no data.
 * Sign-out and disconnect each clear the Firebase user and bring back the sign-in button.
 */
package com.dradato.tzfe.cmon.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.vo.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleSignInActivityTest extends AppTestCase {

    /**
     * Starts the screen from the intent main launched for a result, after checking that its
     * request code is 1.
     */
    private Activity openFromMain() {
        MainActivity main = launch();
        click(main, R.id.btnMainGoogleSignIn);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        return start(request.intent);
    }

    /** Presses the sign-in button and answers the account chooser with {@code email}, or with none. */
    private void signIn(Activity screen, String email) {
        click(screen, R.id.signInButton);
        // The chooser must be requested with code 9001. receiveResult delivers the answer back to
        // the screen, and idle() lets the sign-in callbacks finish.
        IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9001, chooser.requestCode);
        Intent data = email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        shadowOf(screen).receiveResult(chooser.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void signingInRecordsThePlayerAndReturnsResultOne() {
        Activity screen = openFromMain();
        // Before sign-in the id field holds the default name player2, and only the sign-in button
        // shows.
        assertEquals("player2", text(screen, R.id.etSignUserId));
        assertTrue(shown(screen, R.id.signInButton));
        assertFalse(shown(screen, R.id.signOutAndDisconnect));

        ((EditText) screen.findViewById(R.id.etSignUserId)).setText("ann_typed");
        signIn(screen, "ann@example.com");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@example.com", firebaseUser.getEmail());
        User recorded = null;
        // Finds the row by email, because its key is the Firebase uid, which is not known in
        // advance.
        for (User user : users()) {
            if ("ann@example.com".equals(user.getEmail())) {
                recorded = user;
            }
        }
        assertEquals(firebaseUser.getUid(), recorded.getUuid()); // the row is users/<uid>
        assertEquals("ann_typed", recorded.getUserId());
        // Idx 2 is expected, following the player recorded at launch.
        assertEquals(2L, recorded.getIdx());
        AppApplication app = (AppApplication) screen.getApplication();
        assertEquals("ann@example.com", app.getEmail());
        assertEquals("ann_typed", app.getAppUserId());
        assertEquals(firebaseUser.getUid(), app.getUuid());
        assertEquals("us", app.getNation());
        assertTrue(screen.isFinishing());
        // Result code 1 is what the main screen receives on success.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void signOutAndDisconnectShowTheSignInButtonAgain() {
        Activity screen = openFromMain();
        signIn(screen, "ann@example.com");
        assertTrue(shown(screen, R.id.signOutAndDisconnect));

        click(screen, R.id.signOutButton);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shown(screen, R.id.signInButton));
        assertFalse(shown(screen, R.id.signOutAndDisconnect));

        // Signs in again so that disconnect is tested from a signed-in state.
        signIn(screen, "ann@example.com");
        click(screen, R.id.disconnectButton);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shown(screen, R.id.signInButton));
        assertFalse(shown(screen, R.id.signOutAndDisconnect));
    }

    @Test
    public void noAccountChosenClosesWithoutResult() {
        Activity screen = openFromMain();
        // With no account chosen, the screen closes with RESULT_CANCELED, no result intent and no
        // Firebase user.
        signIn(screen, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
