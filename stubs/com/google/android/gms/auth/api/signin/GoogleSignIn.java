// Stand-in for Google Sign-In (play-services-auth): signing in is the platform's account chooser
// for "com.google" accounts; the chosen account is remembered for the process. Not part of the game.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String ACCOUNT_TYPE = "com.google";

    /** Options of the last client made; they decide what the signed-in account carries. */
    private static GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        GoogleSignIn.options = options;
        return new GoogleSignInClient();
    }

    static Intent newSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE},
                null, null, null, null);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        signedInAccount = new GoogleSignInAccount(name, options);
        return Tasks.forResult(signedInAccount);
    }
}
