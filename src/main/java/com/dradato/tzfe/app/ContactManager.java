/*
 * Lets the user report a purchase problem by email. onCreate inflates the layout, wires the date
 * field to a date picker and the send button to sendEmail, and fills the sender with the device's
 * first com.google account, the receiver with a preset address and the order date with today's
 * date. sendEmail checks the typed fields, shows a progress dialog, builds the subject and a body
 * from getContent, and starts a MailSender task. The task sends on a background thread, and its
 * onPostExecute closes the progress dialog that sendEmail stored in pdialog, so sendEmail must set
 * pdialog before it calls execute.
 */
package com.dradato.tzfe.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.PurchaseHistDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.module.etc.GMailSender;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;

public class ContactManager extends Activity {

    private final String TAG = this.getClass().getName();

    private EditText etContactSender;
    private EditText etContactReceiver;
    private TextView etContactSubject;
    private EditText etContactOrderID;
    private EditText etContactProductName;
    private EditText etContactOrderDate;
    private Button btnSendEmail;

    /**
     * Set by sendEmail just before the mail task starts and dismissed by MailSender.onPostExecute;
     * it stays null until a send first passes validation.
     */
    private ProgressDialog pdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // Runs after setContentView because initializeComponent looks up views in that layout, and
        // findViewById would return null before it is set.
        initialize();
    }

    private void initialize() {
        // 컴포넌트 초기화.
        initializeComponent();

        // 초기값 설정.
        initializeValues();
    }

    /**
     * 화면내 컴포넌트 초기화.
     */
    private void initializeComponent() {
        etContactSender = findViewById(R.id.etContactSender);
        etContactReceiver = findViewById(R.id.etContactReceiver);
        etContactSubject = findViewById(R.id.etContactSubject);
        etContactOrderID = findViewById(R.id.etContactOrderID);
        etContactProductName = findViewById(R.id.etContactProductName);
        etContactOrderDate = findViewById(R.id.etContactOrderDate);

        btnSendEmail = findViewById(R.id.btnSendEmail);

        // Tapping the order date field opens a date picker that starts at today and writes the
        // chosen day back into the field as yyyy-MM-dd, replacing the value set by
        // initializeValues.
        etContactOrderDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(ContactManager.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // A fresh Calendar keeps the current time of day; only year, month and day
                        // are replaced, and the format pattern drops the time. DatePicker and
                        // Calendar both count months from zero, so month passes through unchanged.
                        Calendar selected = Calendar.getInstance();
                        selected.set(Calendar.YEAR, year);
                        selected.set(Calendar.MONTH, month);
                        selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The 1 is added only for the log: month 0 logs as 1, while the field gets
                        // 01 from the MM pattern.
                        Log.d(TAG, year + "/" + (month + 1) + "/" + dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        etContactOrderDate.setText(sdf.format(selected.getTime()));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        // The button only starts sendEmail; validation, the progress dialog and the send all
        // happen there.
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    /**
     * 초기값 설정.
     */
    private void initializeValues() {
        String currDate = Utils.convertDate(Utils.getCurrDate());
        Log.d(TAG, currDate);

        // 보내는 사람 셋팅.
        etContactSender.setText(getEmail());
        // 받는 사람 셋팅.
        etContactReceiver.setText("support@contact.example");
        // 구매일자 셋팅.
        etContactOrderDate.setText(Utils.convertDate(Utils.getCurrDate()));
    }

    /**
     * 이메일을 보낸다.
     */
    private void sendEmail() {

        Log.d(TAG, "sendEmail");

        String sender = etContactSender.getText().toString();
        String orderId = etContactOrderID.getText().toString();
        String productName = etContactProductName.getText().toString();

        // Checks run in this order and stop at the first field Utils.isEmpty rejects: with both
        // order ID and product name empty, only the order ID toast appears. No dialog is shown and
        // nothing is sent until all three pass.
        if (Utils.isEmpty(orderId)) {
            Toast.makeText(this, R.string.contact_not_exists_order_id, Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(productName)) {
            Toast.makeText(this, R.string.contact_not_exists_product_name, Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(sender)) {
            Toast.makeText(this, R.string.contact_not_exists_sender, Toast.LENGTH_SHORT).show();
        } else {

            // The dialog is shown before the body is built, so it is already up while getContent
            // runs its database reads on the UI thread.
            pdialog = ProgressDialog.show(this, getString(R.string.contact_progress_title), getString(R.string.contact_progress_content));

            // The sender field is checked above but is not passed to the task; it reaches the mail
            // only as a line in the body built by getContent.
            String receiver = etContactReceiver.getText().toString();

            // 제목에 어플리케이션 명 추가.
            String subject = "[" + getString(R.string.app_name) + "] " + etContactSubject.getText().toString();
            String content = getContent();
            // A new task is made for each send because an AsyncTask instance can be executed only
            // once. Arguments go in the order doInBackground reads them: receiver, subject, body.
            MailSender sendMailTask = new MailSender();
            sendMailTask.execute(receiver, subject, content);
        }
    }

    /**
     * 현재 기기에 등록된 이메일을 얻는다.
     */
    private String getEmail() {
        // Returns the name of the first com.google account, or null when the device has none;
        // initializeValues puts this into the sender field, and sendEmail then rejects an empty
        // sender.
        AccountManager accountManager = AccountManager.get(this);
        Account account = getAccount(accountManager);
        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    /**
     * Google 계정이 있는 경우만 반환.
     */
    private Account getAccount(AccountManager accountManager) {
        // When several accounts exist, index 0 is taken in the order AccountManager returns them.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    /**
     * 보내지는 메일 중 본문에 들어가는 내용을 만든다.
     */
    private String getContent() {
        // All three tables are read at call time on the calling thread, so the body shows the data
        // as it is when send is pressed; each DAO returns rows as maps keyed by column name.
        PurchaseHistDAO purchaseHistDAO = new PurchaseHistDAO(this);
        ItemDAO itemDAO = new ItemDAO(this);
        ItemChngHistDAO itemChngHistDAO = new ItemChngHistDAO(this);
        List<Map<String, String>> purchaseHistList = purchaseHistDAO.select();
        List<Map<String, String>> itemCntList = itemDAO.selectWholeItemCnt();
        List<Map<String, String>> itemChngHistList = itemChngHistDAO.select();

        // The body is plain text: a block of purchase info from the form and AppApplication, then
        // three sections, each either a comma-separated header, a divider and one row per map, or
        // the single word Nothing when its list is null or empty. A key missing from a row map
        // writes the text null, since appending a null String does that.
        StringBuffer sb = new StringBuffer();

        sb.append("-- 구매정보 -- ").append("\n");
        sb.append("Sender      : ").append(etContactSender.getText().toString()).append("\n");
        // Uuid, user id and nation come from the AppApplication instance rather than the form, so
        // they are not editable on this screen.
        sb.append("Sender UUID : ").append(((AppApplication) getApplication()).getUuid()).append("\n");
        sb.append("UserId      : ").append(((AppApplication) getApplication()).getAppUserId()).append("\n");
        sb.append("Nation      : ").append(((AppApplication) getApplication()).getNation()).append("\n");
        sb.append("OrderID     : ").append(etContactOrderID.getText().toString()).append("\n");
        sb.append("OrderDate   : ").append(etContactOrderDate.getText().toString()).append("\n");
        sb.append("Goods Name  : ").append(etContactProductName.getText().toString()).append("\n");
        sb.append("\n");

        sb.append("-- PURCHASE HIST -- ").append("\n");
        if(purchaseHistList != null && purchaseHistList.size() > 0) {
                sb.append("PURCHASE_HIST_ID").append(",").append("PURCHASE_TIME").append(",");
                sb.append("BUY_DTTM").append(",").append("PRODUCT_ID").append(",");
                sb.append("ORDER_ID").append(",").append("PURCHASE_TOKEN").append("\n");
                sb.append("--------------------------------------------------------------------------------").append("\n");
                // Each map becomes one line with values in the same column order as the header
                // above.
                for(Map<String, String> purchaseHist : purchaseHistList) {
                    sb.append(purchaseHist.get("PURCHASE_HIST_ID")).append(",").append(purchaseHist.get("PURCHASE_TIME")).append(",");
                    sb.append(purchaseHist.get("BUY_DTTM")).append(",").append(purchaseHist.get("PRODUCT_ID")).append(",");
                    sb.append(purchaseHist.get("ORDER_ID")).append(",").append(purchaseHist.get("PURCHASE_TOKEN")).append("\n");
                }
        } else {
            sb.append("Nothing").append("\n");
        }
        // The closing divider is written in both branches, so every section ends with one divider
        // line.
        sb.append("--------------------------------------------------------------------------------").append("\n");

        sb.append("\n");
        sb.append("-- ITEM CHNG HIST -- ").append("\n");
        if(itemChngHistList != null && itemChngHistList.size() > 0) {
            sb.append("CHNG_DTTM").append(",").append("ITEM_ID").append(",").append("CNT").append(",");
            sb.append("ADD_SUB_DIV").append(",").append("BF_ITEM_CNT").append(",").append("AF_ITEM_CNT").append(",");
            sb.append("CHNG_DIV").append("\n");
            sb.append("--------------------------------------------------------------------------------").append("\n");
            for(Map<String, String> itemChngHist : itemChngHistList) {
                sb.append(itemChngHist.get("CHNG_DTTM")).append(",").append(itemChngHist.get("ITEM_ID")).append(",").append(itemChngHist.get("CNT")).append(",");
                sb.append(itemChngHist.get("ADD_SUB_DIV")).append(",").append(itemChngHist.get("BF_ITEM_CNT")).append(",").append(itemChngHist.get("AF_ITEM_CNT")).append(",");
                sb.append(itemChngHist.get("CHNG_DIV")).append("\n");
            }
        } else {
            sb.append("Nothing").append("\n");
        }
        sb.append("--------------------------------------------------------------------------------").append("\n");

        sb.append("\n");
        sb.append("-- ITEM STATE -- ").append("\n");
        // Two columns per row, ITEM_ID and ITEM_CNT, taken from the list returned by
        // selectWholeItemCnt.
        if(itemCntList != null && itemCntList.size() > 0) {
            sb.append("ITEM_ID").append(",").append("ITEM_CNT").append("\n");
            sb.append("--------------------------------------------------------------------------------").append("\n");
            for(Map<String, String> item : itemCntList) {
                sb.append(item.get("ITEM_ID")).append(",").append(item.get("ITEM_CNT")).append("\n");
            }
        } else {
            sb.append("Nothing").append("\n");
        }
        sb.append("--------------------------------------------------------------------------------").append("\n");
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Sends one mail off the UI thread and reports the outcome as a Boolean; being an inner class
     * lets onPostExecute reach pdialog, the toasts and finish of the enclosing activity.
     */
    class MailSender extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds the exception from a failed send; onPostExecute reads only the Boolean result.
         */
        private Exception exception;

        @Override
        protected Boolean doInBackground(String... strings) {
            GMailSender sender = new GMailSender();

            // SendFailedException is a subclass of MessagingException, so it has to be caught
            // first; all three branches print the trace, record the exception and return false.
            // Fewer than three arguments would throw ArrayIndexOutOfBoundsException, which the
            // last catch also turns into false.
            try {
                // 받는 사람, 제목, 본문 순서.
                sender.sendMail(strings[0], strings[1], strings[2]);
            } catch (SendFailedException e) {
                e.printStackTrace();
                exception = e;
                return false;
            } catch (MessagingException e) {
                e.printStackTrace();
                exception = e;
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
                return false;
            }

            // Reached only when sendMail returned without throwing.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after the send. It closes the progress dialog, shows the
            // completion toast and then closes this screen; a failed send shows a try-again toast
            // and keeps the screen open with what was typed.
            super.onPostExecute(result);

            // Progress 종료.
            pdialog.dismiss();
            if (!result) {
                Toast.makeText(ContactManager.this, R.string.product_try_again, Toast.LENGTH_SHORT).show();
                return;
            }
            // 메세지 보내졌다고 멘트 출력.
            Toast.makeText(ContactManager.this, R.string.contact_reg_complete, Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Attaches the base context.
     *
     * @param base the base
     */
    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so every string and layout lookup in this
        // activity goes through the context that ContextWrapper.wrap returns for
        // LanguageModule.getLanguage().
        super.attachBaseContext(ContextWrapper.wrap(base, LanguageModule.getLanguage()));
    }
}
