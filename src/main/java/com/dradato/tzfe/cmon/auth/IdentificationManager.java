/*
 * Registers or renames the player's game id without Google sign-in, matching records by uuid.
 * onStart loads the record for the id saved in preferences into `user`. register() then looks up
 * the typed id and either creates a new record, renames the loaded one or keeps it, and it refuses
 * an id held under another uuid. Each successful path writes an empty email, the id, uuid and
 * nation into AppApplication and the INIT_YN, USER_ID, UUID and NATION preferences, then close()
 * opens MainActivity. Creating a record chains three callbacks: next index, create, fetch back.
 */
package com.dradato.tzfe.cmon.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.firebase.FirebaseCallback;
import com.dradato.tzfe.cmon.firebase.UserAuth;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.User;

import java.util.Locale;

/**
 * 게임계정정보 등록 및 변경
 */
public class IdentificationManager extends Activity {
    private final String TAG = this.getClass().getName();

    private EditText etIdUserId;
    private UserAuth userAuth;
    /**
     * Record loaded in onStart for the stored id, null until that lookup succeeds; register()
     * chooses create, rename or plain save from it.
     */
    private User user;
    /**
     * Lowercased device country code, passed to Utils.nvl only in the rename branch of register().
     */
    private String nation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);

        Log.d(TAG, "onCreate");

        etIdUserId = findViewById(R.id.etIdUserId);
        Button btnIdenReg = findViewById(R.id.btnIdenReg);

        // Set before onStart runs, so the lookup there uses the stored USER_ID.
        etIdUserId.setText(PreferenceManager.getStringValue("USER_ID"));
        btnIdenReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        userAuth = new UserAuth(this);
        Locale loc = Locale.getDefault();
        nation = loc.getCountry().toLowerCase(); // 국가코드

    } // end onCreate

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // register() reads and changes `user`, the stored record this lookup delivers. While
        // there is none, register() creates a new record instead.
        userAuth.getUserInfo(etIdUserId.getText().toString(), new FirebaseCallback(){
            public void success(Object result){
                user = (User)result;

            }
            // On failure `user` keeps its earlier value, which is null on a first start.
            public void fail(String msg){

            }
        });
    }

    private void register(){
        Log.d(TAG, "register");

        // Trimmed so that surrounding spaces never become part of the id; the callbacks that read
        // the field trim it the same way.
        final String userId = etIdUserId.getText().toString().trim();

        Log.d(TAG, "userID : "+userId);
        if(Utils.isEmpty(userId)){
            Toast.makeText(this, R.string.identification_input_id, Toast.LENGTH_SHORT).show();
        }else{
            // Looks up the typed id; the result and `user` decide which branch below stores what.
            userAuth.getUserInfo(userId, new FirebaseCallback(){
                @Override
                public void success(Object result){
                    // user가 등록여부에 따라 분기
                    if (result ==null) {
                        Log.d(TAG, "아이디로 정보를 못찾음");
                        // There is no stored record for this player either, so a new one is
                        // created through lastIndexCallback, then createUserCallback, then
                        // userInfoCallback, which saves the values and closes.
                        if (user == null) {
                            userAuth.getLastIdx(lastIndexCallback);
                            return;
                        }
                        // Rename: the loaded record takes the free id and is saved without waiting
                        // for a result; the stored values and the toast follow at once.
                        user.setUserId(userId);
                        userAuth.setUserId(user);
                        ((AppApplication)getApplication()).setEmail("");
                        ((AppApplication)getApplication()).setUserId(user.getUserId());
                        ((AppApplication)getApplication()).setUuid(user.getUuid());
                        ((AppApplication)getApplication()).setNation(user.getNation());
                        PreferenceManager.setValue("INIT_YN", "Y");
                        PreferenceManager.setValue("USER_ID", user.getUserId());
                        PreferenceManager.setValue("UUID", user.getUuid());
                        // Only here does NATION pass through Utils.nvl with the device country;
                        // the other branches store the record's nation as it is.
                        PreferenceManager.setValue("NATION", Utils.nvl(user.getNation(), nation));

                        Toast.makeText(IdentificationManager.this, R.string.identification_complete_regist, Toast.LENGTH_SHORT).show();
                        close();
                    } else {
                        User checkUser = (User)result;
                        Log.d(TAG, "아이디로 정보를 찾음 : " + checkUser.getUuid() + "/" + (user == null ? null : user.getUuid()));
                        // The id exists under a different uuid (or no record of this player is
                        // loaded), so it belongs to someone else. Nothing is stored.
                        if(user == null || !user.getUuid().equals(checkUser.getUuid())){
                            Toast.makeText(IdentificationManager.this, R.string.identification_not_use_id, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "아이디로 정보를 찾음 : " + checkUser.getUserId() + "/" + user.getUserId());
                            // Same uuid and same id means the id is already registered, so the
                            // values are stored again and the screen closes without a toast.
                            if (user.getUserId().equals(checkUser.getUserId())) {
                                ((AppApplication) getApplication()).setEmail("");
                                ((AppApplication) getApplication()).setUserId(user.getUserId());
                                ((AppApplication) getApplication()).setUuid(user.getUuid());
                                ((AppApplication) getApplication()).setNation(user.getNation());

                                PreferenceManager.setValue("INIT_YN", "Y");
                                PreferenceManager.setValue("USER_ID", user.getUserId());
                                PreferenceManager.setValue("UUID", user.getUuid());
                                PreferenceManager.setValue("NATION", user.getNation());

                                close();
                            } else {
                                // Same uuid but the loaded record carries another id: it is
                                // renamed and updated, and userInfoCallback stores the result.
                                user.setUserId(userId);
                                userAuth.updateUser(user, userInfoCallback);
                            }
                        }
                    }
                }

                // A failed lookup does nothing: no toast, and the screen stays as it is.
                public void fail(String msg){

                }
            });
        }
    }

    /**
     * After a new record is created, it is fetched back by the field's trimmed text so that
     * userInfoCallback gets the stored record, uuid included; a failed create shows the
     * id-not-usable toast.
     */
    FirebaseCallback createUserCallback = new FirebaseCallback(){
        @Override
        public void success(Object object){
            userAuth.getUserInfo(etIdUserId.getText().toString().trim(), userInfoCallback);
        }
        @Override
        public void fail(String msg){
            Toast.makeText(IdentificationManager.this, R.string.identification_not_use_id, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a new record with idx one past the last, for example 12 -> 13, holding only id,
     * nation and idx, with no uuid or email set here. A failed index lookup gives no message.
     */
    FirebaseCallback lastIndexCallback = new FirebaseCallback(){
        @Override
        public void success(Object object){
            User lastUser = (User)object;

            User newUser = new User();
            newUser.setUserId(etIdUserId.getText().toString().trim());
            newUser.setNation(Locale.getDefault().getCountry().toLowerCase());
            newUser.setIdx(lastUser.getIdx() + 1L);
            userAuth.createUser(newUser, createUserCallback);
        }

        @Override
        public void fail(String msg){

        }
    };

    /**
     * The fetched record (after a rename, the `user` that register() renamed) becomes `user`, and
     * AppApplication and preferences take it.
     */
    FirebaseCallback userInfoCallback = new FirebaseCallback(){
        @Override
        public void success(Object object){
            User userInfoData = (User)object;
            user = userInfoData;
            ((AppApplication)getApplication()).setEmail("");
            ((AppApplication)getApplication()).setUserId(userInfoData.getUserId());
            ((AppApplication)getApplication()).setUuid(userInfoData.getUuid());
            ((AppApplication)getApplication()).setNation(userInfoData.getNation());
            PreferenceManager.setValue("INIT_YN", "Y");
            PreferenceManager.setValue("USER_ID", user.getUserId());
            PreferenceManager.setValue("UUID", user.getUuid());
            PreferenceManager.setValue("NATION", user.getNation());

            Toast.makeText(IdentificationManager.this, R.string.identification_complete_regist, Toast.LENGTH_SHORT).show();
            close();
        }

        @Override
        public void fail(String msg){

        }
    };

    /**
     * Starts MainActivity with FLAG_ACTIVITY_NO_HISTORY, so MainActivity is not kept in the back
     * stack once the user leaves it.
     */
    private void close(){
        Log.d(TAG, "close");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
