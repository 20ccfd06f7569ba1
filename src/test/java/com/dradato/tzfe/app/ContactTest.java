/*
 * Tests the contact screen, opened through the settings screen, which mails an order question
 * together with the player's local history. Before each test a GreenMail SMTP server starts on a
 * free local port, and the mail.smtp.host and mail.smtp.port system properties point at it, so a
 * sent message can be read back from greenMail. The AsyncTask executor is replaced to run tasks on
 * the calling thread, so the mail has reached the server by the time a click returns and the
 * checks run. DeviceAccounts lets the sender field be filled from an account added to the
 * application.
 */
package com.dradato.tzfe.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.dradato.tzfe.AppTestCase;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.PurchaseHistDAO;
import com.dradato.tzfe.cmon.Config;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends AppTestCase {

    /**
     * On a device every AccountManager sees the device's accounts; Robolectric keeps them per
     * context, and the screen's language-wrapped context would get an empty one.
     */
    @Implements(AccountManager.class)
    public static class DeviceAccounts extends ShadowAccountManager {
        @Implementation
        protected static AccountManager get(Context context) {
            // Looking the service up on the application context makes every context, wrapped or
            // not, share the accounts the tests add.
            return (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        }
    }

    private GreenMail greenMail;

    @Before
    public void localSmtp() {
        // Port 0 lets the system pick a free port, which getSmtp().getPort() reads back below.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // The server accepts the app's own login address and password.
        greenMail.setUser(Config.CONTACT_MAIL_ADDRESS, Config.CONTACT_MAIL_PASSWORD);
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        // The mail task runs at once; its result reaches the screen on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopSmtp() {
        // Cleared so that this run's port, or the closed port set by the failure test, does not
        // reach later tests.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        greenMail.stop();
    }

    private Activity openContact() {
        Activity main = launch();
        click(main, R.id.btnMainSetting);
        Activity setting = startNext(main);
        click(setting, R.id.btnSetContact);
        return startNext(setting);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceAccounts.class)
    public void sendMailsTheOrderAndLocalHistoryAndCloses() throws Exception {
        // The account is added before the screen opens, since the sender field is filled from it
        // on start.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@gmail.example", "com.google"));
        Activity contact = openContact();
        assertEquals("player@gmail.example", text(contact, R.id.etContactSender));
        // Purchase and item history are written before sending, so the body must carry the
        // purchase row and the item history row. The history row appears as id, amount, direction,
        // before, after and reason, alongside the current ITEM_01 count of 5.
        new PurchaseHistDAO(contact).insert("heart_10", "GPA.1234", 1700000000000L, "token-1");
        new ItemChngHistDAO(contact).insertItemCntChngHist("ITEM_01", "SUB", "1", "USE", "", 5, 4);

        type(contact, R.id.etContactOrderID, "GPA.1234");
        type(contact, R.id.etContactProductName, "Heart 10");
        type(contact, R.id.etContactSubject, "Hearts missing");
        click(contact, R.id.btnSendEmail);

        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals(text(contact, R.id.etContactReceiver), mails[0].getAllRecipients()[0].toString());
        assertEquals("[TZFE] Hearts missing", mails[0].getSubject());
        String body = GreenMailUtil.getBody(mails[0]);
        assertTrue(body, body.contains("OrderID     : GPA.1234"));
        assertTrue(body, body.contains("Goods Name  : Heart 10"));
        assertTrue(body, body.contains("Sender      : player@gmail.example"));
        assertTrue(body, body.contains(",heart_10,GPA.1234,token-1"));
        assertTrue(body, body.contains(",ITEM_01,1,SUB,5,4,USE"));
        assertTrue(body, body.contains("ITEM_01,5"));

        // Only after a successful send are the progress dialog closed, the complete toast shown
        // and the screen finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(contact.getString(R.string.contact_reg_complete), lastToast());
        assertTrue(contact.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceAccounts.class)
    public void aFailedSendSaysSoAndKeepsTheScreenOpen() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@gmail.example", "com.google"));
        Activity contact = openContact();
        type(contact, R.id.etContactOrderID, "GPA.1234");
        type(contact, R.id.etContactProductName, "Heart 10");
        // Binding and then closing a socket yields a port nothing listens on, so the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
        }
        click(contact, R.id.btnSendEmail);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(contact.getString(R.string.product_try_again), lastToast());
        // On failure the screen stays open and keeps what was typed.
        assertFalse(contact.isFinishing());
        assertEquals("GPA.1234", text(contact, R.id.etContactOrderID));
    }

    @Test
    public void missingOrderIdProductNameOrSenderSendsNothing() throws Exception {
        // Without the DeviceAccounts shadow no account is found, so the sender stays empty.
        Activity contact = openContact();
        assertEquals("", text(contact, R.id.etContactSender));

        // Fields are checked in order: order id, then product name, then sender. Each press stops
        // at the first empty one, with no dialog and no mail.
        click(contact, R.id.btnSendEmail);
        assertEquals(contact.getString(R.string.contact_not_exists_order_id), lastToast());
        type(contact, R.id.etContactOrderID, "GPA.1234");
        click(contact, R.id.btnSendEmail);
        assertEquals(contact.getString(R.string.contact_not_exists_product_name), lastToast());
        type(contact, R.id.etContactProductName, "Heart 10");
        click(contact, R.id.btnSendEmail);
        assertEquals(contact.getString(R.string.contact_not_exists_sender), lastToast());

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertFalse(contact.isFinishing());
    }
}
