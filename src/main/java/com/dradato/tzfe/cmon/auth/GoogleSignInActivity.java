/*
 * Signs the player in with Google, turns the Google ID token into a Firebase credential, and gives
 * the Firebase user the game id shown on screen as its display name. Once that is done, UserAuth
 * supplies the last index, a new user record is created with the next index, the account values go
 * into AppApplication, and updateUI finishes the activity with result code 1. When online, onStart
 * proposes an id built from the last stored index if nobody is signed in; otherwise it finishes at
 * once through updateUI. Sign-out and disconnect end both the Firebase and the Google session,
 * then show the sign-in button again.
 */
package com.dradato.tzfe.cmon.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.firebase.FirebaseCallback;
import com.dradato.tzfe.cmon.firebase.UserAuth;
import com.dradato.tzfe.cmon.vo.User;

import java.util.Locale;

public class GoogleSignInActivity extends Activity implements View.OnClickListener, FirebaseCallback {

    private final String TAG = getClass().getName();
    /**
     * Request code passed to startActivityForResult in signIn and checked in onActivityResult;
     * results that carry any other code are ignored here.
     */
    private final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    /**
     * etSignUserId holds the proposed game id, and its text, not the Google account name, becomes
     * the Firebase display name after sign-in.
     */
    private TextView etSignUserId, tvEmail, tvUuid;

    private UserAuth userAuth;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);
        Log.d(TAG, "onCreate");
        etSignUserId = findViewById(R.id.etSignUserId);
        tvEmail = findViewById(R.id.tvEmail);
        tvUuid = findViewById(R.id.tvUuid);

        findViewById(R.id.signInButton).setOnClickListener(this);
        findViewById(R.id.signOutButton).setOnClickListener(this);
        findViewById(R.id.disconnectButton).setOnClickListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        // The activity is handed to UserAuth; getLastIdx and createUser on it are used from
        // onStart and after the Firebase sign-in.
        userAuth = new UserAuth(this);

    }

    /**
     * These FirebaseCallback methods belong to the activity itself: success only logs and fail
     * does nothing, while every lookup in this class passes its own anonymous callback.
     */
    @Override
    public void success(Object result){
        Log.d(TAG, "success");
    }

    @Override
    public void fail(String msg){

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // With no active network, onStart does nothing further: no id is proposed and the buttons
        // keep their layout visibility.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(isConnected) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if(currentUser == null){
                // With no Firebase user, the next free index is fetched to propose an id: a last
                // idx of 7 shows "player8", and a failed lookup shows "player1".
                userAuth.getLastIdx(new FirebaseCallback(){
                    public void success(Object result){
                        User user = (User)result;
                        Log.d(TAG, "LAST INDEX : "+user.getIdx());
                        etSignUserId.setText("player" + (user.getIdx() + 1L));
                    }
                    public void fail(String msg){
                        etSignUserId.setText("player1");
                    }
                });
            }
            // Runs at once, before getLastIdx answers; for a signed-in user it finishes the
            // activity, so the proposed id only matters when nobody is signed in.
            updateUI(currentUser);
        }

    }

    /**
     * For a signed-in user, copies email, display name, uid and the lowercased country of the
     * configuration locale into AppApplication, then returns extra result=OK and finishes. For
     * null it shows the sign-in button and hides the sign-out/disconnect group.
     */
    private void updateUI(FirebaseUser user) {

        if(user != null) {
            Log.d(TAG, user.getEmail() + "/" + user.getUid());
            Locale  loc = getApplicationContext().getResources().getConfiguration().locale;
            String s = loc.getCountry(); // 국가코드
            Log.d(TAG, s);

            Log.d(TAG, "email : " + user.getEmail());
            Log.d(TAG, "displayName : " + user.getDisplayName());
            Log.d(TAG, "uuid : " + user.getUid());

            tvEmail.setText("Google User  : "+user.getEmail());
            tvUuid.setText("Firebase User: "+user.getUid());
            etSignUserId.setText(user.getDisplayName());
            ((AppApplication) getApplication()).setEmail(user.getEmail());
            ((AppApplication) getApplication()).setUserId(user.getDisplayName());
            ((AppApplication) getApplication()).setUuid(user.getUid());
            ((AppApplication) getApplication()).setNation(loc.getCountry().toLowerCase());

            findViewById(R.id.signInButton).setVisibility(View.GONE);
            findViewById(R.id.signOutAndDisconnect).setVisibility(View.VISIBLE);

            Intent intent = new Intent();
            intent.putExtra("result", "OK");
            // The result code is 1 rather than RESULT_OK (-1), so callers must compare against 1.
            setResult(1, intent);
            finish();
        } else {
            Log.d(TAG, "firebase is null");
            findViewById(R.id.signInButton).setVisibility(View.VISIBLE);
            findViewById(R.id.signOutAndDisconnect).setVisibility(View.GONE);
        }

    }

    private void signIn() {
        // The field text goes along as extra "ID"; the display name set later is read from the
        // field again, not from this extra.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        signInIntent.putExtra("ID", etSignUserId.getText().toString());
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled; the
                // activity then finishes without setResult, so the caller receives
                // RESULT_CANCELED.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                finish();
            }
        }

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // The ID token is there because onCreate requested it with the web client id; no access
        // token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            Log.d(TAG, "signInWithCredential:success");
                            Log.d(TAG, "userId: " + etSignUserId.getText().toString());
                            // currentUser is taken here and handed to updateUI only at the end,
                            // after the profile update and the record creation.
                            FirebaseUser currentUser = mAuth.getCurrentUser();
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(etSignUserId.getText().toString()).build();
                            // The profile update is asynchronous, so the steps below wait for it
                            // to finish and take the display name it sets.
                            currentUser.updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.d(TAG, "User profile updated.");
                                            }

                                            // Creates the user record with idx one past the
                                            // last, e.g. 41 -> 42, then finishes. If the lookup
                                            // fails, no record is created and the user is
                                            // signed out again, so the sign-in button shows.
                                            userAuth.getLastIdx(new FirebaseCallback(){
                                                public void success(Object result){
                                                    User lastUser = (User)result;
                                                    Locale  loc = getApplicationContext().getResources().getConfiguration().locale;

                                                    FirebaseUser curUser = mAuth.getCurrentUser();
                                                    User newUser = new User();
                                                    newUser.setUserId(curUser.getDisplayName());
                                                    newUser.setEmail(curUser.getEmail());
                                                    newUser.setUuid(curUser.getUid());
                                                    newUser.setNation(loc.getCountry().toLowerCase());
                                                    newUser.setIdx(lastUser.getIdx() + 1L);
                                                    userAuth.createUser(newUser);
                                                    ((AppApplication) getApplication()).setEmail(curUser.getEmail());
                                                    ((AppApplication) getApplication()).setUserId(curUser.getDisplayName());
                                                    ((AppApplication) getApplication()).setUuid(curUser.getUid());
                                                    ((AppApplication) getApplication()).setNation(loc.getCountry().toLowerCase());
                                                    // Writes AppApplication once more from currentUser
                                                    // and finishes with result code 1.
                                                    updateUI(currentUser);
                                                }

                                                public void fail(String msg){
                                                    Toast.makeText(getApplicationContext(), R.string.setting_auth_fail, Toast.LENGTH_SHORT).show();
                                                    // Signing out ends both the Firebase and the Google
                                                    // session and, on completion, shows the sign-in
                                                    // button again.
                                                    signOut();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(getApplicationContext(), R.string.setting_auth_fail, Toast.LENGTH_SHORT).show();
                            // Shows the sign-in button again; the activity stays open for another
                            // attempt.
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * The Firebase sign-out takes effect at once, while the Google sign-out is asynchronous; the
     * UI is updated only when it completes, whether or not it succeeded.
     */
    private void signOut() {
        // google sign out
        mAuth.signOut();
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * Works like signOut, but revokeAccess also removes the app's access to the Google account
     * instead of only ending the session.
     */
    private void revokeAccess() {
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Maps each of the three buttons registered in onCreate to its action; any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.signInButton:
                signIn();
                break;
            case R.id.signOutButton:
                signOut();
                break;
            case R.id.disconnectButton:
                revokeAccess();
                break;
        }
    }
}
