/*
 * Applies a font from the app's assets to a view. setFont casts the context to Activity and runs
 * the change on its UI thread, so the caller must pass an Activity. Views that are not text views
 * are left unchanged.
 */
package com.welreren.flashoncall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Utility {
	public static final String ERASMD_FONT_PATH = "fonts/ERASMD.TTF";
	
	public static void setFont(final Context context, final View v,final String fontPath) {
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A new Typeface is created from the asset file on every call.
				Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
				if (v instanceof TextView) {
					TextView text = (TextView) v;
					text.setTypeface(tf);
					text.postInvalidate();
				} else if (v instanceof EditText) {
					EditText text = (EditText) v;
					text.setTypeface(tf);
					text.postInvalidate();
				} else if (v instanceof Button) {
					Button text = (Button) v;
					text.setTypeface(tf);
					text.postInvalidate();
				}				
			}
		});
	}
}
