/*
 * Runs the settings screen. It binds the views, shows the current user id and language, and stores
 * the sound-effect choice. It signs the user in and out with Google through Firebase, renames the
 * user, opens the language dialog and the contact screen, and redeems coupons. onCreate must run
 * first because it builds the sign-in client and the UserAuth and Coupon helpers that the later
 * steps use. The coupon path runs applyCoupon, applyItem, processPurchaseComplete, getProductMap
 * and then updateItem. Along the way it checks the coupon, marks it used, records a purchase, and
 * adds the granted item both to local storage and to the counts cached in AppApplication.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.dradato.tzfe.MainActivity;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.ProductInfoDAO;
import com.dradato.tzfe.app.dao.PurchaseHistDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.constants.Language;
import com.dradato.tzfe.cmon.firebase.Coupon;
import com.dradato.tzfe.cmon.firebase.FirebaseCallback;
import com.dradato.tzfe.cmon.firebase.UserAuth;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;
import com.dradato.tzfe.cmon.module.lang.LanguageDialogActivity;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;
import com.dradato.tzfe.cmon.vo.CouponVO;
import com.dradato.tzfe.cmon.vo.User;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 업무명	: 설정
 */
public class SettingManager extends Activity implements View.OnClickListener{

    private final String TAG = getClass().getName();

    /**
     * A new dialog replaces this reference each time the language button is pressed; only the
     * latest one is held.
     */
    private LanguageDialogActivity languageDialogActivity;

    // [S] id 설정
    private EditText    etSetUserId;
    private TextView    tvSetUserId;
    private Button      btnRegUserId;
    private Button      btnSetLogIn;
    private Button      btnSetLogOut;
    private Button      btnSetClose;
    private RadioGroup  rgSetSound;
    private RadioButton rbSetSoundOn;
    private RadioButton rbSetSoundOff;
    private TextView    tvSetLanguage;
    private Button      btnSetChoiceLanguage;
    private EditText    etSetCoupon;
    private Button      btnSetRegCoupon;
    private Button      btnSetContact;

    // [S] google 연동
    private FirebaseAuth    mAuth;
    /**
     * Request code passed to startActivityForResult in login and matched again in
     * onActivityResult, so only the Google sign-in result is handled there.
     */
    private final int       RC_SIGN_IN = 9001;
    /**
     * Built in onCreate from the ID-token and email options; login uses it for the sign-in intent
     * and logout for the Google sign-out.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Both helpers are created in onCreate with this activity and report their asynchronous
     * results through FirebaseCallback success and fail.
     */
    private UserAuth userAuth;
    private Coupon coupon;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored language before onCreate inflates the
        // layout, so getString and the layout texts resolve in the chosen language.
        super.attachBaseContext(ContextWrapper.wrap(newBase, LanguageModule.getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        etSetUserId         = findViewById(R.id.etSetUserId);
        tvSetUserId          = findViewById(R.id.tvSetUserId);
        btnRegUserId        = findViewById(R.id.btnRegUserId);
        btnSetLogIn         = findViewById(R.id.btnSetLogIn);
        btnSetLogOut        = findViewById(R.id.btnSetLogOut);
        btnSetClose         = findViewById(R.id.btnSetClose);
        rgSetSound          = findViewById(R.id.rgSetSound);
        rbSetSoundOn        = findViewById(R.id.rbSetSoundOn);
        rbSetSoundOff       = findViewById(R.id.rbSetSoundOff);
        tvSetLanguage       = findViewById(R.id.tvSetLanguage);
        btnSetChoiceLanguage= findViewById(R.id.btnSetChoiceLanguage);
        etSetCoupon         = findViewById(R.id.etSetCoupon);
        btnSetRegCoupon     = findViewById(R.id.btnSetRegCoupon);
        btnSetContact       = findViewById(R.id.btnSetContact);

        // The edit field and the label both start with the id cached in AppApplication; onStart
        // may later overwrite the edit field with a default name when no Firebase user exists.
        etSetUserId.setText(((AppApplication)getApplication()).getAppUserId());
        tvSetUserId.setText(((AppApplication)getApplication()).getAppUserId());
        String language = LanguageModule.getLanguage();
        Log.d(TAG, "language : " + language);
        // Language.getDisplayName turns the stored language code into the text shown to the user.
        tvSetLanguage.setText(Language.getDisplayName(language));

        // 효과음
        if("ON".equals(PreferenceManager.getInstance().getStringValue("SOUND_EFFECT"))){
            rbSetSoundOn.setChecked(true);
        }else{
            rbSetSoundOff.setChecked(true);
        }

        btnRegUserId.setOnClickListener(this);
        btnSetLogIn.setOnClickListener(this);
        btnSetLogOut.setOnClickListener(this);
        btnSetClose.setOnClickListener(this);
        btnSetChoiceLanguage.setOnClickListener(this);
        btnSetRegCoupon.setOnClickListener(this);
        btnSetContact.setOnClickListener(this);

        // 효과음 설정
        rgSetSound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Each change is written at once: the On button stores "ON" and the Off button
                // stores "OFF"; other ids write nothing.
                if(id == R.id.rbSetSoundOn){
                    PreferenceManager.getInstance().setValue("SOUND_EFFECT", "ON");
                }else if(id == R.id.rbSetSoundOff){
                    PreferenceManager.getInstance().setValue("SOUND_EFFECT", "OFF");
                }
            }
        });

        // --- [STRAT] google 연동 ---
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // --- [END] google 연동 ---

        mAuth = FirebaseAuth.getInstance();
        // These helpers are shared by onStart, the name update, the sign-in completion and the
        // coupon steps.
        userAuth = new UserAuth(this);
        coupon = new Coupon(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // [START on_start_sign_in]
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // user가 없을 경우 마지막 user index 번호를 조회해와서 user id에 세팅한다.
        if(currentUser == null){
            // With no signed-in user, the last user index is fetched asynchronously and the next
            // free name is proposed. For example, a last index of 41 gives "player42", and a
            // failed lookup gives "player1".
            userAuth.getLastIdx(new FirebaseCallback(){
                @Override
                public void success(Object result) {
                    User user = (User)result;
                    Log.d(TAG, "LAST INDEX : " + user.getIdx());
                    // user id에 기본 값 세팅
                    etSetUserId.setText("player" + (user.getIdx() + 1));
                }

                @Override
                public void fail(String errorMsg) {
                    // user id에 기본 값 세팅
                    etSetUserId.setText("player1");
                }
            });
        }
        // Runs without waiting for the index lookup; a null user shows Login and hides Logout,
        // otherwise the reverse.
        setBtnLogInOut(currentUser);
        // [END on_start_sign_in]
    }


    /**
     * method	: user name 업데이트
     */
    private void updateUserName(){

        // A rename needs a signed-in Firebase user; without one only a toast is shown and nothing
        // is sent.
        final FirebaseUser user = mAuth.getCurrentUser();

        if(user == null){
            Log.d(TAG, "user is null");
            Toast.makeText(SettingManager.this, R.string.setting_google_auth_necessary, Toast.LENGTH_SHORT).show();
        }else {
            UserProfileChangeRequest.Builder upcrb = new UserProfileChangeRequest.Builder();
            // The new display name is taken verbatim from the edit field.
            upcrb.setDisplayName(etSetUserId.getText().toString());
            user.updateProfile(upcrb.build())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The current user is read again after the update so its display
                                // name is the new one. That name and the uid are saved through
                                // userAuth and cached in AppApplication for the other screens. On
                                // failure only a toast is shown and the cached id stays as it was.
                                FirebaseUser user = mAuth.getCurrentUser();
                                User updatedUser = new User();
                                updatedUser.setUserId(user.getDisplayName());
                                updatedUser.setUuid(user.getUid());
                                userAuth.setUserId(updatedUser);

                                Log.d(TAG, "User profile updated.");
                                Log.d(TAG, user.getUid());
                                Log.d(TAG, user.getEmail());
                                Log.d(TAG, user.getDisplayName());
                                ((AppApplication)getApplication()).setUserId(user.getDisplayName());
                                Toast.makeText(SettingManager.this, getString(R.string.setting_id_modify_complete), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SettingManager.this, R.string.product_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }


    // ===== google 연동 ===================================================================
    /**
     * method	: login
     */
    private void login(){
        // The edit field's text travels with the sign-in intent as the "ID" extra; the outcome
        // comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        signInIntent.putExtra("ID", etSetUserId.getText().toString());// 파라미터 전달
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * method	: onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when Google sign-in failed, so the catch shows the
            // Login button again and Firebase is not contacted.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                setBtnLogInOut(null);
            }
        }
    }

    /**
     * method	: firebase 인증 처리
     * @param	account
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());

        // Uses the ID token requested through requestIdToken in onCreate; no access token is
        // passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        // The listener is registered with this activity, so the Tasks API drops it when the
        // activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");

                            // After Firebase accepts the credential, a user record is created with
                            // the next index. For example, a last index of 41 stores the new user
                            // with index 42.
                            userAuth.getLastIdx(new FirebaseCallback(){
                                @Override
                                public void success(Object result) {
                                    User lastUser = (User)result;

                                    // The nation is the country of the app's current locale,
                                    // lowercased, so a country of "KR" is stored as "kr".
                                    Locale locale = getApplicationContext().getResources().getConfiguration().locale;

                                    FirebaseUser firebaseUser = mAuth.getCurrentUser();
                                    User newUser = new User();
                                    newUser.setUserId(firebaseUser.getDisplayName());
                                    newUser.setEmail(firebaseUser.getEmail());
                                    newUser.setUuid(firebaseUser.getUid());
                                    newUser.setNation(locale.getCountry().toLowerCase());
                                    newUser.setIdx(lastUser.getIdx()+1);

                                    // The same email, name, uid and nation are cached in
                                    // AppApplication. applyItem later reads that uuid to decide
                                    // whether a coupon belongs to this user.
                                    userAuth.createUser(newUser);
                                    ((AppApplication) getApplication()).setEmail(firebaseUser.getEmail());
                                    ((AppApplication) getApplication()).setUserId(firebaseUser.getDisplayName());
                                    ((AppApplication) getApplication()).setUuid(firebaseUser.getUid());
                                    ((AppApplication) getApplication()).setNation(locale.getCountry().toLowerCase());
                                    setBtnLogInOut(firebaseUser);
                                    Toast.makeText(SettingManager.this, R.string.setting_login_complete, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void fail(String errorMsg) {
                                    // A failed index lookup ends like a failed sign-in: the same
                                    // auth-failed toast and the Login button.
                                    Toast.makeText(getApplicationContext(), getString(R.string.setting_auth_fail), Toast.LENGTH_SHORT).show();
                                    setBtnLogInOut(null);
                                }
                            });
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Firebase rejected the credential; no user record is created and no
                            // cached values change.
                            Toast.makeText(getApplicationContext(), getString(R.string.setting_auth_fail), Toast.LENGTH_SHORT).show();
                            setBtnLogInOut(null);
                        }
                    }
                });
    }

    /**
     * method	: logout
     */
    private void logout(){
        // Firebase sign out
        mAuth.signOut();

        // Google sign out
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Firebase sign-out has already run synchronously; the toast and the Login
                        // button wait until the Google client's sign-out completes.
                        Toast.makeText(SettingManager.this, R.string.setting_logout_complete, Toast.LENGTH_SHORT).show();
                        setBtnLogInOut(null);
                    }
                });
    }

    // --- [END] google 연동 ---

    /**
     * method	: close
     */
    private void close(){
        // With CLEAR_TOP, an existing MainActivity instance in the task is brought forward and the
        // activities above it are removed; finish then ends this screen as well.
        Intent intent = new Intent(SettingManager.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 스택에 있던 모든 Activity를 제거하고 시작한다.
        startActivity(intent);
        finish();
    }


    /**
     * method	: openLanguageDialog
     */
    private void openLanguageDialog(){

        // The dialog is built on this activity, which wrapped its context with the current
        // language.
        languageDialogActivity = new LanguageDialogActivity(this);
        // 팝업 화면 호출
        languageDialogActivity.show();
    }

    /**
     * method	: applyCoupon
     */
    private void applyCoupon(){

        // The code is sent exactly as typed; the lookup is asynchronous and reports success with a
        // CouponVO.
        String couponCode = etSetCoupon.getText().toString();

        coupon.getCouponInfo(couponCode, new FirebaseCallback(){
            @Override
            public void success(Object result) {
                CouponVO couponVO = (CouponVO)result;
                Log.d(TAG, couponVO.getCouponNo() + "/" + couponVO.getItemId() + "/" + couponVO.getItemCnt() + "/" + couponVO.getUuid());

                // Only a found coupon moves on to the ownership and usage checks; a failed lookup
                // shows the not-usable toast.
                applyItem(couponVO);
            }

            @Override
            public void fail(String errorMsg) {
                Toast.makeText(SettingManager.this, R.string.coupon_not_use, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A coupon is granted only if it is not yet used and its uuid equals the uuid cached in
     * AppApplication. It is then marked used remotely before anything is granted locally.
     */
    private void applyItem(final CouponVO couponVO){
        Log.d(TAG, "applyItem : " + couponVO.getUuid() + "/" + couponVO.getEmail() + "/" + couponVO.getUserId());

        String uuid = ((AppApplication)getApplication()).getUuid();
        String email= ((AppApplication)getApplication()).getEmail();
        String userId=((AppApplication)getApplication()).getAppUserId();

        Log.d(TAG, "applyItem : " + uuid + "/" + email + "/" + userId);

        // Only "Y" counts as used; any other value, null included, lets the check continue.
        if("Y".equals(couponVO.getUseYn())){
            Toast.makeText(this, getString(R.string.coupon_not_use), Toast.LENGTH_SHORT).show();
        }else if(!uuid.equals(couponVO.getUuid())){
            Toast.makeText(this, getString(R.string.coupon_not_use), Toast.LENGTH_SHORT).show();
        }else{
            // coupon update
            coupon.updateUseYn(couponVO.getCouponNo(), new FirebaseCallback(){
                @Override
                public void success(Object result) {
                    processPurchaseComplete(couponVO);
                }

                @Override
                public void fail(String errorMsg) {
                    Toast.makeText(SettingManager.this, R.string.coupon_retry, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    // 구매완료 처리
    private void processPurchaseComplete(CouponVO couponVO){

        // These checks run after the coupon is already marked used; an empty coupon number or item
        // id stops with a retry toast before anything is stored locally.
        String itemId = couponVO.getItemId();
        String couponNo = couponVO.getCouponNo();

        if(Utils.isEmpty(couponNo)){
            Toast.makeText(this, R.string.coupon_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if(Utils.isEmpty(itemId)){
            Toast.makeText(this, R.string.coupon_retry, Toast.LENGTH_SHORT).show();
            return;
        }


        // 구매내역 등록하고 구매내역 id 를 리턴받는다.
        Log.d(TAG, "processPurchaseComplete : " + itemId);
        PurchaseHistDAO dao = new PurchaseHistDAO(this);
        // The purchase history row records the "COUPON" source, the current time in milliseconds
        // and the coupon number. Its returned id links the item change history written in
        // updateItem.
        String purchaseHistId = dao.insert(itemId, "COUPON", Utils.getTimeInMillis(), couponNo);
        Log.d(TAG, "purchaseHistId : " + purchaseHistId);

        // Without a history id the grant stops with only a warning log.
        if(Utils.isEmpty(purchaseHistId)){
            // 구매내역 정보가 등록되지 않음
            Log.w(TAG, "구매이력정보가 등록되지 않음");
            return;
        }

        // 구매완료한 제품의 정보를 조회한다.
        Map<String, String> map = getProductMap(itemId);

        // Null means no product row has a PRODUCT_ID equal to the coupon's item id; nothing is
        // granted.
        if(map == null){
            Log.e(TAG, "제품정보가 없습니다.[" + itemId + "]");
            return;
        }

        // The item actually granted, and its count, come from the product row's ITEM_ID and
        // ITEM_CNT, not from the coupon.
        String purchaseItemId = map.get("ITEM_ID");

        // The remove-ads id, the heart id and any id starting with "ITEM" are granted the same way
        // with "ADD" and "PURCHASE". Any other item id grants nothing and shows no toast.
        if(Item.ADS_REMOVE.getId().equals(purchaseItemId)){
            // 광고없애기
            updateItem(purchaseItemId, map.get("ITEM_CNT"), "ADD", "PURCHASE", purchaseHistId);
            Toast.makeText(this, getString(R.string.coupon_aply_complete), Toast.LENGTH_SHORT).show();
        }else if(Item.HEART.getId().equals(purchaseItemId)){
            // 하트
            updateItem(purchaseItemId, map.get("ITEM_CNT"), "ADD", "PURCHASE", purchaseHistId);
            Toast.makeText(this, getString(R.string.coupon_aply_complete), Toast.LENGTH_SHORT).show();
        }else if(purchaseItemId.startsWith("ITEM")){
            // 아이템 추가
            updateItem(purchaseItemId, map.get("ITEM_CNT"), "ADD", "PURCHASE", purchaseHistId);
            Toast.makeText(this, getString(R.string.coupon_aply_complete), Toast.LENGTH_SHORT).show();
        }

    }

    // 제품 정보 조회
    private Map<String, String> getProductMap(String productId){
        // Every product row is loaded and scanned in order; the first row whose PRODUCT_ID matches
        // is returned.
        ProductInfoDAO dao = new ProductInfoDAO(this);
        List<Map<String, String>> list = dao.select();

        for(Map<String, String> map: list){
            if(productId.equals(map.get("PRODUCT_ID"))){
                return map;
            }
        }
        return null;
    }

    // item 증감처리
    private void updateItem(String itemId, String itemCnt, String type, String reason, String purchaseHistId){
        Log.d(TAG, "updateItem : " + itemId + "/" + itemCnt + "/" + type + "/" + reason + "/" + purchaseHistId + "**");

        // updateItem persists the change through ItemDAO, works out the before and after counts
        // from the AppApplication caches, and records them in the change history. It then writes
        // the new value back to the cache.
        ItemDAO dao = new ItemDAO(this);
        ItemChngHistDAO histDao = new ItemChngHistDAO(this);

        // Hearts are cached as an int apart from the other items, whose counts sit in the map as
        // strings keyed by item id.
        int heartCnt = ((AppApplication)getApplication()).getHeartCnt();
        Map<String, String> itemCntMap = ((AppApplication)getApplication()).getItemCntMap();

        int beforeCnt = 0;
        int afterCnt = 0;
        int intHeartCnt = heartCnt;

        // For "ADD", the non-heart count is read through Utils.nullToInteger and increased by
        // itemCnt. For example, a cached "3" plus "5" gives before 3 and after 8, and "8" goes
        // into the map. itemCnt must parse as an integer.
        if ("ADD".equals(type)){ // 증가
            dao.updateItemAdd(itemId, itemCnt);

            // This branch compares with the literal "HEART", while the cache update at the end
            // compares with Item.HEART.getId().
            if(!"HEART".equals(itemId)) {
                beforeCnt = Utils.nullToInteger(itemCntMap.get(itemId));
                afterCnt = Utils.nullToInteger(itemCntMap.get(itemId)) + Integer.parseInt(itemCnt);
                itemCntMap.put(itemId, String.valueOf(afterCnt));
            }else{
                // For hearts, the after value and intHeartCnt both get the sum. For example, 2
                // hearts plus "10" records before 2 and after 12, and 12 is later stored through
                // setHeartCnt.
                afterCnt = intHeartCnt + Integer.parseInt(itemCnt);
                intHeartCnt = intHeartCnt + Integer.parseInt(itemCnt);
                beforeCnt = heartCnt;
            }
        }else if("SUB".equals(type)) {
            // Unlike "ADD", the cached count is parsed directly with Integer.parseInt, so a
            // non-heart item must already have a numeric entry in the map.
            dao.updateItemSub(itemId, itemCnt);

            if(!"HEART".equals(itemId)) {
                beforeCnt = Integer.parseInt(itemCntMap.get(itemId));
                afterCnt = Integer.parseInt(itemCntMap.get(itemId)) - Integer.parseInt(itemCnt);
                itemCntMap.put(itemId, String.valueOf(afterCnt));
            }else{
                afterCnt = intHeartCnt - Integer.parseInt(itemCnt);
                intHeartCnt = intHeartCnt - Integer.parseInt(itemCnt);
                beforeCnt = heartCnt;
            }
        }else{
            // For an unknown type, nothing is persisted, yet the history below is still written
            // with before and after both 0.
            Log.e(TAG, "아이템 추가/차감 구분이 없습니다.");
        }

        // The history row ties the change to its reason and purchase history id and keeps the
        // before and after counts.
        histDao.insertItemCntChngHist(itemId, type, itemCnt, reason, purchaseHistId, beforeCnt, afterCnt);

        // Remove-ads only sets the flag, hearts store the new heart total, and any other item
        // stores afterCnt in the map and hands the map back to AppApplication.
        if(Item.ADS_REMOVE.getId().equals(itemId)){
            ((AppApplication)getApplication()).setAdsRemove(true);
        }else if(Item.HEART.getId().equals(itemId)){
            ((AppApplication)getApplication()).setHeartCnt(intHeartCnt);
        }else{
            // 아이템 개수에 추가
            itemCntMap.put(itemId, String.valueOf(afterCnt));
            ((AppApplication)getApplication()).setItemCntMap(itemCntMap);
        }
    }

    /**
     * method	: contact 이동
     */
    private void gotoContact(){
        // ContactManager opens on top of this screen, which stays in the back stack.
        Intent intent = new Intent(this, ContactManager.class);
        startActivity(intent);
    }

    /**
     * method	: Login, Logout 버튼 처리
     * @param	currentUser
     */
    private void setBtnLogInOut(FirebaseUser currentUser){
        // Exactly one of the two buttons is visible; GONE also frees the hidden button's space in
        // the layout.
        if(currentUser == null){
            btnSetLogIn.setVisibility(View.VISIBLE);
            btnSetLogOut.setVisibility(View.GONE);
        }else{
            btnSetLogIn.setVisibility(View.GONE);
            btnSetLogOut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method	: onClick
     * @param	v
     */
    @Override
    public void onClick(View v) {
        // All seven buttons registered in onCreate land here and are told apart by view id; any
        // other id is ignored.
        switch (v.getId()){
            case R.id.btnRegUserId:
                // user name - DB에 등록
                updateUserName();
                break;
            case R.id.btnSetLogIn:
                // google login
                login();
                break;
            case R.id.btnSetLogOut:
                // google logout
                logout();
                break;
            case R.id.btnSetClose:
                // 창닫기
                close();
                break;
            case R.id.btnSetChoiceLanguage:
                openLanguageDialog();
                break;
            case R.id.btnSetRegCoupon:
                applyCoupon();
                break;
            case R.id.btnSetContact:
                gotoContact();
                break;
            default:
                break;
        }
    }
}
