/*
 * Collects a new account's username, email, password and a repeated password, checks them locally,
 * and sends them with the device id through RegisterAPI. The layout's register button calls
 * onBtnRegisterClicked, which shows one error at a time in txtErrMsg and stops at the first failed
 * check. The listener handles the API result. An error code of 0 returns RESULT_OK with the
 * username and password as extras, then closes the screen.
 */
package com.gardalia.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardalia.android.app.pluggyapi.APIResult;
import com.gardalia.android.app.pluggyapi.RegisterAPI;
import com.gardalia.android.app.util.CommonUtility;

public class RegisterActivity extends Activity {

    private static final String TAG = "RegisterActivity";
    /**
     * The username bounds are inclusive, so lengths 4 and 64 pass while 3 and 65 fail.
     */
    private static final int LENGTH_USERNAME_MIN = 4;
    private static final int LENGTH_USERNAME_MAX = 64;
    /**
     * The password bounds are inclusive and are checked on the raw text, so spaces count toward
     * the length.
     */
    private static final int LENGTH_PASSWORD_MIN = 6;
    private static final int LENGTH_PASSWORD_MAX = 128;

    private EditText entryUsername;
    private EditText entryEmail;
    private EditText entryPassword;
    private EditText entryRepeatPassword;
    private TextView txtErrMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        txtErrMsg = (TextView) findViewById(R.id.txtRegisterErrMsg);

        entryUsername = (EditText) findViewById(R.id.entryRegisterUserName);
        entryEmail = (EditText) findViewById(R.id.entryRegisterEmail);
        entryPassword = (EditText) findViewById(R.id.entryRegisterPassword);
        entryRepeatPassword = (EditText) findViewById(R.id.entryRegisterRepeatPassword);
    }

    public void onBtnRegisterClicked(View v) {
        // Clears any earlier error first, so a message from a previous attempt does not stay on
        // screen after a new click.
        showErrorMessage("");
        final String userName = entryUsername.getText().toString();
        if (userName.length() < LENGTH_USERNAME_MIN || userName.length() > LENGTH_USERNAME_MAX) {
            showErrorMessage(getString(R.string.register_activity_err_username_length_invalid));
            return;
        }

        String email = entryEmail.getText().toString();
        if (email.isEmpty()) {
            showErrorMessage(getString(R.string.register_activity_err_empty_email));
            return;
        }

        // Only checks for an "@" anywhere in the text, so an entry such as "a@" passes.
        if (!email.contains("@")) {
            showErrorMessage(getString(R.string.register_activity_err_invalid_email));
            return;
        }

        final String password = entryPassword.getText().toString();
        if (password.length() < LENGTH_PASSWORD_MIN || password.length() > LENGTH_PASSWORD_MAX) {
            showErrorMessage(getString(R.string.register_activity_err_passwd_length_invalid));
            return;
        }

        final String repeatPassword = entryRepeatPassword.getText().toString();
        Log.d(TAG, "passwords match: " + (password.equals(repeatPassword)));
        // The passwords are compared with exact, case-sensitive equality.
        if (!password.equals(repeatPassword)) {
            showErrorMessage(getString(R.string.register_activity_err_passwd_does_not_match));
            return;
        }

        // RegisterAPI is built only after every local check passes, so invalid input never reaches
        // it.
        String deviceId = CommonUtility.getDeviceId(this);
        RegisterAPI registerApi = new RegisterAPI();
        registerApi.setParams(userName, email, password, deviceId);
        registerApi.setEventListener(new RegisterAPI.APIListener() {
            @Override
            public void onResult(APIResult result) {
                // A null result is shown as an unknown error, and the early return keeps the later
                // getMessage call from running on null.
                if (result == null) {
                    showErrorMessage(getString(R.string.err_unknow_error));
                    return;
                } else if (result.getErrorCode() == 0) {
                    // Hand the new credentials back to the caller
                    Intent i = new Intent();
                    i.putExtra(Constants.LOGIN_USERNAME, userName);
                    i.putExtra(Constants.LOGIN_PASSWORD, password);
                    // setResult runs before finish so that the caller receives the credentials
                    // with the result.
                    setResult(RESULT_OK, i);
                    Log.d(TAG, "Ok, this is good, let's return");
                    finish();
                }

                // Runs for nonzero error codes and also after success, because the success branch
                // does not return.
                CommonUtility.showToast(RegisterActivity.this, result.getMessage());
            }
        });
        registerApi.doAPI();
    }

    private void showErrorMessage(final String message) {
        txtErrMsg.setText(message);
    }
}
