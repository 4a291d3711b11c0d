/*
 * Collects a coupon code, rejects a blank one, and sends it with the auth token to
 * CouponValidateApi while a progress dialog is shown. On any non-null reply it closes itself,
 * shows the server's message and asks the hosting UserInfoActivity to log in again. On a null
 * reply, which arrives only after the API's own retries, it stays open with an unknown-error
 * message so the user can try again. The context must be a UserInfoActivity, since the callback
 * casts it.
 */
package com.gardalia.android.app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gardalia.android.app.R;
import com.gardalia.android.app.UserInfoActivity;
import com.gardalia.android.app.pluggyapi.CouponResult;
import com.gardalia.android.app.pluggyapi.CouponValidateApi;
import com.gardalia.android.app.util.CommonUtility;

public class EnterCouponDialog extends Dialog {
	private Context mContext;
	private EditText enterCouponEditText;
	private String authToken = null;
	public EnterCouponDialog(Context context,int type) {

		super(context, R.style.AdvanceDialogTheme);
		mContext = context;
		init();
	}
	public EnterCouponDialog(Context context, String authToken) {
		super(context, R.style.AdvanceDialogTheme);
		mContext = context;
		this.authToken = authToken;
		init();
	}
	private void init() {
		this.setContentView(R.layout.dialog_enter_coupon);
		setCancelable(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.9f;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(false);
		
		enterCouponEditText = (EditText) findViewById(R.id.enterCouponEditText);
	
		TextView cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		TextView okTextView = (TextView) findViewById(R.id.okTextView);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateUserInput();
			}
		});
	}
	
	private void validateUserInput() {
		// Whitespace-only input counts as empty, e.g. "  " trims to length 0, so it is refused
		// before any network check. If the network is unavailable, this method does nothing
		// further.
		if (enterCouponEditText.getText().toString().trim().length()==0) {
			enterCouponEditText.requestFocus();
			CommonUtility.showToast(mContext,
					"Please enter Code");
		} else 
		if (CommonUtility.isNetworkAvailable(mContext)) {
			checkCouponCode();
		}
	}
	
	private void checkCouponCode(){
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("Checking Coupon...");
		progressDialog.show();
		CouponValidateApi couponValidateApi= new CouponValidateApi();
		couponValidateApi.setParams(authToken, enterCouponEditText.getText().toString().trim());
		couponValidateApi.setEventListener(new CouponValidateApi.APIListener() {
			@Override
			public void onResult(CouponResult result) {
				// Null means every attempt failed, so only the progress dialog closes. A non-null
				// result takes the success path whatever its error code.
				if(result==null){
					progressDialog.dismiss();
					((UserInfoActivity)mContext).showMessage(mContext.getString(R.string.err_unknow_error));
				}else{
					dismiss();
					progressDialog.dismiss();
					((UserInfoActivity)mContext).showMessage(result.getMessage());
					((UserInfoActivity)mContext).doLogin();
				}
			}
		});
		couponValidateApi.doAPI();
	}
}
