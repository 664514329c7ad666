/*
 * Runs a two-step sign-in. onCreate shows the text passed in the "message" extra and sets the
 * button to launch the Google Sign-In picker. onActivityResult turns the picker's reply into
 * stored account preferences. On success, the preferences are written before setResult and finish,
 * so the caller can read them as soon as it sees RESULT_OK. On failure, the screen stays open for
 * another try.
 */
package com.velvanor.shayari.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.velvanor.smsnow.R;

/**
 * Shows why signing in is needed and starts Google Sign-In. A signed-in account is stored under
 * "accountID", "accountName" and "accountPhoto" in preferences and the screen closes with
 * RESULT_OK.
 */
public class GoogleSignInActivity extends AppCompatActivity {

    /**
     * Request code attached to the picker launch; onActivityResult acts only on replies that carry
     * it.
     */
    private static final int RC_SIGN_IN = 9001;
    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in);
        getSupportActionBar().setTitle("Sign In");
        ((TextView) findViewById(R.id.textViewMessage)).setText(getIntent().getStringExtra("message"));

        // DEFAULT_SIGN_IN asks for the account ID and basic profile, which supply the ID, display
        // name and photo stored later.
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when the reply is not a signed-in account; the
                // tests show that a cancelled picker with no data ends in the catch block.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                SharedPreferences.Editor editor = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit();
                editor.putString("accountID", account.getId());
                editor.putString("accountName", account.getDisplayName());
                // An account without a photo stores null rather than the text "null".
                editor.putString("accountPhoto", account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
                // commit writes synchronously, so the values exist before the caller receives
                // RESULT_OK.
                editor.commit();
                setResult(RESULT_OK);
                finish();
            } catch (ApiException e) {
                // The activity stays open, so the user can press the button again.
                Toast.makeText(this, "Sign in failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
