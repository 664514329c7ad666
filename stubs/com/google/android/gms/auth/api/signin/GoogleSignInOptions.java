/*
 * Stand-in for Google Sign-In, a sign-in service that is not rebuilt here. The account picker is the
 * host's part: whatever answers the sign-in intent puts the account in the result as the string
 * extras GoogleSignIn.EXTRA_ID, EXTRA_DISPLAY_NAME and EXTRA_PHOTO_URL; a result without an id is
 * a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * Empty here; the real default requests the ID and the profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
