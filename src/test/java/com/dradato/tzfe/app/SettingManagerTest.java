/*
 * Drives the settings screen through Robolectric and checks the effects in preferences, the
 * application object, local DAO tables and the Firebase database. Each test reaches the screen by
 * launching the main screen twice and pressing its settings button. Coupons are written under
 * coupon/<number> before their number is typed in. Server reads wait on idle() so listeners have
 * fired before asserting. Sign-in is simulated by answering the account chooser intent with an
 * account name or a cancellation. openSettings sets main, app and controller, so it must run
 * before string() or controller.get() is used.
 */
package com.dradato.tzfe.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.PurchaseHistDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.CouponVO;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingManagerTest extends AppTestCase {

    private MainActivity main;
    private AppApplication app;
    /**
     * Kept so tests can fetch the current activity after the screen is recreated, as after a
     * language change, when the first instance is no longer the one shown.
     */
    private ActivityController<SettingManager> controller;

    /** Second start of the app (the first registers the player), then the settings button. */
    private Activity openSettings() throws Exception {
        launch();
        newProcess();
        // main holds the second launch, the one that opens settings; string() reads resources
        // through it.
        main = launch();
        app = (AppApplication) main.getApplication();
        click(main, R.id.btnMainSetting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails fast if the settings button started any screen other than SettingManager.
        assertEquals(SettingManager.class.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views and click
        // listeners are ready before the test touches them.
        controller = Robolectric.buildActivity(SettingManager.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Reads one value at a database path. The one-element array lets the anonymous listener hand
     * the snapshot value back, and idle() runs the listener before the array is read. Returns null
     * if the path holds nothing or the read is cancelled.
     */
    private Object server(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Writes a coupon granting one unit of productId, bound to the given player uuid. useYn "N"
     * marks it unused, and the applying tests expect it to become "Y".
     */
    private void putCoupon(String couponNo, String productId, String uuid, String useYn) {
        CouponVO coupon = new CouponVO();
        coupon.setCouponNo(couponNo);
        coupon.setItemId(productId);
        coupon.setItemCnt("1");
        coupon.setUuid(uuid);
        coupon.setUseYn(useYn);
        FirebaseDatabase.getInstance().getReference().child("coupon").child(couponNo).setValue(coupon);
        idle();
    }

    private void applyCoupon(Activity settings, String couponNo) {
        ((EditText) settings.findViewById(R.id.etSetCoupon)).setText(couponNo);
        click(settings, R.id.btnSetRegCoupon);
    }

    /**
     * Presses login and answers the chooser it started. With a null email the result is
     * RESULT_CANCELED and the intent carries no account name.
     */
    private void signIn(Activity settings, String email) {
        click(settings, R.id.btnSetLogIn);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent chosen = new Intent();
        if (email != null) {
            chosen.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        }
        shadowOf(settings).receiveResult(chooser, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, chosen);
        idle();
    }

    /**
     * Only usable after openSettings has set main.
     */
    private String string(int id) {
        return main.getString(id);
    }

    @Test
    public void soundButtonsStoreTheChoice() throws Exception {
        Activity settings = openSettings();
        click(settings, R.id.rbSetSoundOff);
        assertEquals("OFF", PreferenceManager.getStringValue("SOUND_EFFECT"));
        click(settings, R.id.rbSetSoundOn);
        assertEquals("ON", PreferenceManager.getStringValue("SOUND_EFFECT"));
    }

    @Test
    public void languageDialogChangesTheLanguage() throws Exception {
        click(openSettings(), R.id.btnSetChoiceLanguage);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the language list is expected to select Korean.
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals("ko", PreferenceManager.getStringValue("LANGUAGE"));
        assertFalse(dialog.isShowing());
        assertEquals("한국어", text(controller.get(), R.id.tvSetLanguage)); // the screen made anew
        assertEquals("선택", text(controller.get(), R.id.btnSetChoiceLanguage)); // values-ko
    }

    @Test
    public void couponAppliesOnce() throws Exception {
        Activity settings = openSettings();
        putCoupon("C-1", "ITEM_0010", app.getUuid(), "N");

        // Worked numbers: the player starts with 5 of ITEM_01, and a coupon for product ITEM_0010
        // adds one. The count goes from 5 to 6 in memory and in the local table, and the change
        // history records ADD of 1 from 5 to 6.
        applyCoupon(settings, "C-1");
        assertEquals(string(R.string.coupon_aply_complete), lastToast());
        assertEquals("Y", server("coupon/C-1/useYn"));
        assertEquals("6", app.getItemCntMap().get("ITEM_01"));
        assertEquals("6", new ItemDAO(settings).selectItemCnt("ITEM_01").get("ITEM_CNT"));
        Map<String, String> hist = new ItemChngHistDAO(settings).select().get(0);
        assertEquals("ITEM_01|ADD|1|5|6", hist.get("ITEM_ID") + "|" + hist.get("ADD_SUB_DIV") + "|" + hist.get("CNT")
                + "|" + hist.get("BF_ITEM_CNT") + "|" + hist.get("AF_ITEM_CNT"));
        List<Map<String, String>> purchases = new PurchaseHistDAO(settings).select();
        assertEquals(1, purchases.size());
        assertEquals("ITEM_0010", purchases.get(0).get("PRODUCT_ID"));
        // The coupon number is stored as the purchase token, tying the purchase row to the coupon.
        assertEquals("C-1", purchases.get(0).get("PURCHASE_TOKEN"));

        // Second use of the same number: the server now holds useYn Y, so it is refused, and the
        // counts and purchase history stay as they were.
        applyCoupon(settings, "C-1");
        assertEquals(string(R.string.coupon_not_use), lastToast());
        assertEquals("6", app.getItemCntMap().get("ITEM_01"));
        assertEquals(1, new PurchaseHistDAO(settings).select().size());
    }

    @Test
    public void anotherPlayersCouponOrAnUnknownNumberIsRefused() throws Exception {
        Activity settings = openSettings();
        putCoupon("C-2", "ITEM_0010", "someone-else", "N");

        // The coupon is bound to another uuid, so it is refused and stays unused on the server.
        applyCoupon(settings, "C-2");
        assertEquals(string(R.string.coupon_not_use), lastToast());
        assertEquals("N", server("coupon/C-2/useYn"));

        // C-3 was never written, so the lookup finds nothing and the count stays at the starting
        // 5.
        applyCoupon(settings, "C-3");
        assertEquals(string(R.string.coupon_not_use), lastToast());
        assertEquals("5", app.getItemCntMap().get("ITEM_01"));
        // The purchase DAO is expected to return null, not an empty list, when it has no rows.
        assertNull(new PurchaseHistDAO(settings).select());
    }

    @Test
    public void heartCouponAddsHearts() throws Exception {
        Activity settings = openSettings();
        putCoupon("H-1", "HEART_0010", app.getUuid(), "N");
        applyCoupon(settings, "H-1");
        // A HEART_0010 coupon is expected to leave the heart count at 300, both in memory and in
        // the local HEART row.
        assertEquals(300, app.getHeartCnt());
        assertEquals("300", new ItemDAO(settings).selectItemCnt("HEART").get("ITEM_CNT"));
    }

    @Test
    public void adsRemovalCouponRemovesAds() throws Exception {
        Activity settings = openSettings();
        putCoupon("A-1", "ADS_REMOVE", app.getUuid(), "N");
        applyCoupon(settings, "A-1");
        assertEquals(string(R.string.coupon_aply_complete), lastToast());
        assertTrue(app.isAdsRemove());

        // Opens the shop from main to check that its ads-removal product row is hidden once ads
        // are removed.
        click(main, R.id.btnMainShop);
        Activity shop = startNext(main);
        assertFalse(shown(shop, R.id.llPrdtAdsRemove));
    }

    @Test
    public void googleLoginShowsLogoutAndLogoutShowsLogin() throws Exception {
        Activity settings = openSettings();
        signIn(settings, "neo@example.com");
        assertEquals(string(R.string.setting_login_complete), lastToast());
        assertTrue(shown(settings, R.id.btnSetLogOut));
        assertFalse(shown(settings, R.id.btnSetLogIn));
        // After sign-in the application's uuid becomes the Firebase uid, and the chosen address
        // becomes its email.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), app.getUuid());
        assertEquals("neo@example.com", app.getEmail());

        click(settings, R.id.btnSetLogOut);
        assertEquals(string(R.string.setting_logout_complete), lastToast());
        assertTrue(shown(settings, R.id.btnSetLogIn));
        assertFalse(shown(settings, R.id.btnSetLogOut));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void noAccountChosenKeepsLogin() throws Exception {
        Activity settings = openSettings();
        // Cancelling the chooser leaves the login button shown and no Firebase user.
        signIn(settings, null);
        assertTrue(shown(settings, R.id.btnSetLogIn));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void changingTheNameNeedsLogin() throws Exception {
        Activity settings = openSettings();
        String before = app.getAppUserId();
        ((EditText) settings.findViewById(R.id.etSetUserId)).setText("neo");
        // Renaming without a Google sign-in is refused with a toast, and the player id stays
        // unchanged.
        click(settings, R.id.btnRegUserId);
        assertEquals(string(R.string.setting_google_auth_necessary), lastToast());
        assertEquals(before, app.getAppUserId());
    }

    @Test
    public void googleLoginRenameAndLoginAgainKeepOneRowUnderTheUid() throws Exception {
        Activity settings = openSettings();
        // Counts the users rows before sign-in, to prove that sign-in adds exactly one row and the
        // later steps add none.
        int players = users().size();
        signIn(settings, "ann.lee@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> row = (Map<?, ?>) server("users/" + uid);
        // The new row's id is expected to be the part of the address before the @, and its nation
        // us.
        assertEquals("ann.lee", row.get("userId"));
        assertEquals("ann.lee@example.com", row.get("email"));
        assertEquals(uid, row.get("uuid"));
        assertEquals("us", row.get("nation"));
        assertTrue(row.get("idx") != null);
        assertEquals("ann.lee", app.getAppUserId());
        assertEquals(players + 1, users().size());

        ((EditText) settings.findViewById(R.id.etSetUserId)).setText("neo_one");
        click(settings, R.id.btnRegUserId);
        assertEquals(string(R.string.setting_id_modify_complete), lastToast());
        assertEquals("neo_one", server("users/" + uid + "/userId"));
        assertEquals("neo_one", app.getAppUserId());
        assertEquals(players + 1, users().size());

        // Logging out and in again with the same account must reuse the row and keep the renamed
        // id rather than derive it from the address again.
        click(settings, R.id.btnSetLogOut);
        signIn(settings, "ann.lee@example.com");
        assertEquals(players + 1, users().size());
        assertEquals("neo_one", server("users/" + uid + "/userId"));
    }

    @Test
    public void contactOpensContactManager() throws Exception {
        Activity settings = openSettings();
        click(settings, R.id.btnSetContact);
        // The contact button should start ContactManager and leave it displayed.
        Activity contact = startNext(settings);
        assertTrue(contact instanceof ContactManager);
        assertTrue(contact.getWindow().getDecorView().isShown());
    }

    @Test
    public void closeReturnsToMain() throws Exception {
        Activity settings = openSettings();
        click(settings, R.id.btnSetClose);
        // Close returns by starting main with CLEAR_TOP, so screens above main are dropped, and it
        // finishes settings itself.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
    }
}
