package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Google Sign-In stand-in: no Google service is here, so sign-in does not happen unless a test
 * has set the account that the service would hand back.
 */
public interface GoogleSignInApi {
    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    final class Local implements GoogleSignInApi {
        private static GoogleSignInAccount signedInAccount;

        /** For tests only: the account the service would return, or null for none. */
        public static void setSignedInAccount(GoogleSignInAccount account) {
            signedInAccount = account;
        }

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (signedInAccount == null) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
            }
            return new GoogleSignInResult(signedInAccount, new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
