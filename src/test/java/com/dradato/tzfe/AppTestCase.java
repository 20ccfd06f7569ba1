/*
 * Shared setup and helpers for Robolectric tests of the app. freshInstall runs before each test:
 * newProcess resets static state by reflection, Firebase is signed out and its database root
 * cleared, and the four billing store lists are emptied. The helpers run screens on the main
 * looper. start builds an activity from an intent, startNext follows the intent an activity last
 * started, and launch chains the splash into MainActivity. click, users and start each idle the
 * looper so queued work finishes before the test reads results.
 */
package com.dradato.tzfe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.admob.AdRewardedHandler;
import com.dradato.tzfe.cmon.admob.FullAdmobManager;
import com.dradato.tzfe.cmon.admob.RewardAdmobManager;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.db.SQLiteHelper;
import com.dradato.tzfe.cmon.module.sound.SoundPoolManager;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.dradato.tzfe.cmon.vo.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts as a fresh install (the app's static singletons, the
 * database and server stand-ins cleared), and helpers start screens the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshInstall() throws Exception {
        newProcess();
        FirebaseAuth.getInstance().signOut();
        // Writing null at the root removes every node, users included.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        BillingClient.Store.skuDetails.clear();
        BillingClient.Store.purchases.clear();
        BillingClient.Store.payments.clear();
        BillingClient.Store.history.clear();
    }

    /** Forgets what the app's process holds in memory, as when Android starts it anew. */
    protected static void newProcess() throws Exception {
        clear(PreferenceManager.class, "instance", "mPref");
        // An open helper is closed so its database does not carry into the next test.
        Field dbInstance = SQLiteHelper.class.getDeclaredField("dbInstance");
        dbInstance.setAccessible(true);
        if (dbInstance.get(null) != null) {
            ((SQLiteHelper) dbInstance.get(null)).close();
        }
        clear(SoundPoolManager.class, "soundPool");
        clear(Utils.class, "mContext");
        clear(FullAdmobManager.class, "mInterstitialAd");
        clear(RewardAdmobManager.class, "mRewardAdmobManager");
        clear(AdRewardedHandler.class, "adRewardedHandler");
        clear(GoogleSignIn.class, "signedInAccount");
        // Emptied rather than nulled, so the list object itself stays.
        Item.itemList.clear();
    }

    /**
     * Each name must match a static field of owner exactly, because a renamed field makes
     * getDeclaredField throw NoSuchFieldException and every test then fails at setup. Setting null
     * works only for object fields, not primitives.
     */
    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The players in the database stand-in, each with its key as uuid. */
    protected static List<User> users() {
        List<User> users = new ArrayList<>();
        // The listener is queued on the main looper, and idle below runs it, so the list is filled
        // before it is returned.
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot d : snapshot.getChildren()) {
                    User user = d.getValue(User.class);
                    // d.getValue builds the user from the node's fields; the uuid comes from the
                    // node key.
                    user.setUuid(d.getKey());
                    users.add(user);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return users;
    }

    /** Starts the app as Android does, lets the splash pass and returns the screen it opened. */
    protected MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs two seconds of main-looper time, so tasks the splash posted within that span
        // execute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Throws ClassCastException if the splash opened anything other than MainActivity.
        return (MainActivity) startNext(splash);
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    protected Activity startNext(Activity from) {
        // Takes the intent off the shadow's record, so a second call does not return it again.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return start(next);
    }

    protected Activity start(Intent intent) {
        try {
            // The class comes from the intent's component name; asSubclass rejects a class that is
            // not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start and resume, and idle then flushes work those callbacks
            // posted.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Turns an unknown class name into a test failure.
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        // Idling afterwards lets handlers the click posted finish before the test checks the
        // screen.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        // Checks only the view's own flag, not its parents; INVISIBLE and GONE both count as not
        // shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
