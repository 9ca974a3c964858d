/*
 * A dialog without a title that offers an app link, an exit button and a cancel button. The caller
 * supplies a Handler. Exit posts message 0 to it before dismissing, so the caller decides what
 * exit means, while cancel only dismisses.
 */
package com.welreren.flashoncall;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class GetMoreDialog extends Dialog implements View.OnClickListener {
	Context context;
	Handler mHandler;

	Button imgExit, imgCancel, btnApp1 ;

	/**
	 * The layout must be set before bindComponent, because the dialog's findViewById searches its
	 * content view.
	 */
	public GetMoreDialog(Context context, Handler handler) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_more_dialog_layout);
		this.context = context;
		this.mHandler = handler;
		bindComponent();
		init();
		addListener();

	}

	private void bindComponent() {
		btnApp1 = (Button) findViewById(R.id.btnApp1);
		imgExit = (Button) findViewById(R.id.imgExit);
		imgCancel = (Button) findViewById(R.id.imgCancel);
	}

	private void init() {
		Utility.setFont(context, findViewById(R.id.tvExitDialog),
				Utility.ERASMD_FONT_PATH);
		Utility.setFont(context, imgExit, Utility.ERASMD_FONT_PATH);
		Utility.setFont(context, imgCancel, Utility.ERASMD_FONT_PATH);
	}

	private void addListener() {
		imgExit.setOnClickListener(this);
		imgCancel.setOnClickListener(this);
		btnApp1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Opens the store listing for a fixed package ID. If no app handles the market scheme, the
		// same listing opens as a web page instead.
		case R.id.btnApp1:
			String appName = "com.welreren.aircallreceive";
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appName)));
			} catch (ActivityNotFoundException anfe) {
				// no store app installed, fall back to the web page
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ appName)));
			}
			break;
		case R.id.imgExit:
			mHandler.sendEmptyMessage(0);
			dismiss();
			break;
		case R.id.imgCancel:
			dismiss();
			break;
		}

	}

}
