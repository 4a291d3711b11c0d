/*
 * Shows a dimmed dialog with three coupon choices: cancel closes it, one choice opens a coupon web
 * page in a browser, and the other opens EnterCouponDialog with the same auth token. Each choice
 * dismisses this dialog after it acts, so this dialog never stays open behind the next step.
 */
package com.gardalia.android.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardalia.android.app.R;

public class AskCouponDialog extends Dialog {
	private Context mContext;
	private String authToken = null;
	/**
	 * Leaves authToken null, and that null is what gets passed on to EnterCouponDialog if the user
	 * chooses to enter a code.
	 */
	public AskCouponDialog(Context context,int type) {

		super(context, R.style.AdvanceDialogTheme);
		mContext = context;
		init();
	}

	public AskCouponDialog(Context context, String authToken) {
		super(context, R.style.AdvanceDialogTheme);
		mContext = context;
		this.authToken = authToken;
		init();
	}

	private void init() {
		this.setContentView(R.layout.dialog_ask_coupon);
		setCancelable(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.9f;
		getWindow().setAttributes(lp);
		// Back still cancels because setCancelable is true, but a touch outside does not, so only
		// Back or one of the three choices closes the dialog.
		setCanceledOnTouchOutside(false);

		TextView getCouponCodeTextView = (TextView) findViewById(R.id.getCouponCodeText);
		TextView cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		TextView enterCouponCodeTextView = (TextView) findViewById(R.id.enterCouponCodeText);

		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getCouponCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://coupons.example"));
				mContext.startActivity(browserIntent);
				dismiss();
			}
		});

		enterCouponCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EnterCouponDialog enterCouponDialog = new EnterCouponDialog(mContext, authToken);
				enterCouponDialog.show();
				dismiss();
			}
		});
	}
}
