/*
 * Collects a username and password, rejects empty ones, and sends them with the device id to
 * AuthAPI. On success, the credentials, auth token and subscription fields go back to the calling
 * activity through setResult, and the screen closes. The fields are prefilled from the launching
 * intent, and a register button opens RegisterActivity, whose OK result refills them. Errors
 * appear in txtErrMsg and are cleared at the start of each attempt.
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
import com.gardalia.android.app.pluggyapi.AuthAPI;
import com.gardalia.android.app.pluggyapi.AuthResult;
import com.gardalia.android.app.util.CommonUtility;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    private static final int REGISTER_REQUEST_CODE = 1;

    private EditText userNameEntry;
    private EditText passwordEntry;
    private TextView txtErrMsg;

    private String deviceId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userNameEntry = (EditText) findViewById(R.id.entryRegisterUserName);
        passwordEntry = (EditText) findViewById(R.id.entryRegisterPassword);
        txtErrMsg = (TextView) findViewById(R.id.txtLoginErrMsg);

        // Prefills from the caller's intent extras; an extra that is absent gives null.
        userNameEntry.setText(getIntent().getStringExtra(Constants.LOGIN_USERNAME));
        passwordEntry.setText(getIntent().getStringExtra(Constants.LOGIN_PASSWORD));
    }

    /**
     * Handles on-button-login-clicked event.
     * call AuthAPI to enquiry if the given username && password pair is correct and the device is permitted to login
     * @param _btn
     */
    public void onBtnLoginClicked(View _btn) {
        Log.d(TAG, "Ok, login button is clicked!");
        // Clears the last attempt's message so that a stale error is not left on screen.
        showErrorMessage("");

        // Username is checked before password, so with both empty only the username message is
        // shown.
        final String userName = userNameEntry.getText().toString();
        // Not empty check
        if (userName.isEmpty()) {
            showErrorMessage(getString(R.string.login_activity_err_empty_username));
            return;
        }
        final String password = passwordEntry.getText().toString();
        if (password.isEmpty()) {
            showErrorMessage(getString(R.string.login_activity_err_empty_password));
            return;
        }
        // The device id is sent with the credentials so the server can check the per-account
        // device limit.
        this.deviceId = CommonUtility.getDeviceId(this);

        final AuthAPI authAPI = new AuthAPI();
        authAPI.setParams(userName, password,deviceId);
        authAPI.setEventListener(new AuthAPI.APIListener() {
            @Override
            public void onResult(AuthResult result) {
            	// A null result is reported as an unknown error. A non-zero error code is mapped
            	// to a string resource through APIResult.
            	if (result == null) {
                    showErrorMessage(getString(R.string.err_unknow_error));
                    return;
                }
                if (result.getErrorCode() != 0) {
                    final int msgId = APIResult.getErrorMessageResourceId(result.getErrorCode());
                    Log.d(TAG, "Ok, got the authResult error & err msg id is " + msgId);

                    showErrorMessage(getString(msgId));
                    return;
                }

                // Success needs error code 0 and the text "true" for device permission. Any other
                // value, for example "false", shows the device limit toast and keeps the screen
                // open.
                if (result.getDevicePermitted().equals("true"))
                {
                final Intent intent = new Intent();
                Log.d(TAG, "Let's show some information - userName: " + userName);
                intent.putExtra(Constants.LOGIN_USERNAME, userName);
                intent.putExtra(Constants.LOGIN_PASSWORD, password);
                intent.putExtra(Constants.LOGIN_TOKEN, result.getAuthToken());
                intent.putExtra(Constants.SUBSCRIPTION_STATUS, result.getSubscribed());
                intent.putExtra(Constants.SUBSCRIBED_EXPIRATION, result.getSubscribed_expiration());
                // The caller reads these extras under the Constants keys, including the token and
                // subscription expiration.
                setResult(RESULT_OK, intent);
                finish();
            }else {
                // Device is not permitted
            	CommonUtility.showToast(LoginActivity.this, "You have reached maximum devices permitted for login."
            			+ " Please register new account or login from previous device.");
            }
            }
        });
        authAPI.doAPI();
    }

    public void onBtnRegisterClicked(View _btn) {
        startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the register request is handled, and only an OK result refills the fields.
        if (requestCode != REGISTER_REQUEST_CODE)
            return;
        if (resultCode != RESULT_OK) {
            Log.d(TAG, "Oh, wtf, result is not ok!");
            return ;
        }
        Log.d(TAG, "Ok, register activity return with OK result");
        onRegisterResult(data);
    }

    /**
     * Copies the new account's credentials into the fields; the user still has to press login.
     */
    private void onRegisterResult(Intent data) {
        final String userName = data.getStringExtra(Constants.LOGIN_USERNAME);
        final String password = data.getStringExtra(Constants.LOGIN_PASSWORD);

        userNameEntry.setText(userName);
        passwordEntry.setText(password);
    }

    private void showErrorMessage(String _message) {
        txtErrMsg.setText(_message);
    }
}
