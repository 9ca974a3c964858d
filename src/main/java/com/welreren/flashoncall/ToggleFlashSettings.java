/*
 * Runs the main screen for the flash-alert settings: three checkboxes for call, message and
 * notification alerts, a power button that holds the torch on, two blink tests, an
 * advanced-settings link and ads. Checkbox changes go straight to ToggleFlashPrefs, except that
 * turning notifications on passes through a confirmation dialog and the system accessibility
 * screen, and onActivityResult then reads back the real state. The torch is driven through the
 * static camera, timer and timerTask. onResume opens the camera and onPause, onDestroy and the
 * exit dialog release it. While the camera is null, startFlash and stopFlash only flip isFlashOn.
 */
package com.welreren.flashoncall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils.SimpleStringSplitter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.toggleflash.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This application help to get flash light when phone call and sms receive.
 */
public class ToggleFlashSettings extends Activity implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Set by CallReceiver while the phone rings, cleared when the call is answered or ends.
	 */
	public static boolean isRinging = false;
	private Button btnTestCall, btnTestMsg;
	private ImageView ivFlsSettings;
	private ImageView btnFlashOnOff;
	private CheckBox tglInCall, tglMsg, tglNotif;
	/**
	 * Shared camera: opened in onResume if null, released and nulled in onPause, onDestroy and the
	 * exit dialog, and reopened by the catch blocks of startFlash and stopFlash.
	 */
	public static Camera camera;
	/**
	 * Blink timer and its current task, replaced by getTimer and cancelled and nulled by the
	 * onClick branches before a new blink or steady torch starts.
	 */
	public static Timer timer;
	public static TimerTask timerTask;
	/**
	 * Last requested torch state, set before any camera call, so it changes even when the camera
	 * is null or the call throws.
	 */
	private boolean isFlashOn = false;
	private TextView tvCall, tvSms, tvNotification, tvTitle;
	private boolean hasFlash;
	/**
	 * Blink period in milliseconds used by getTimer: 1000 after the power button, 300 for the call
	 * test and 500 for the message test.
	 */
	private float duration = 1000;
	/**
	 * Seek bar values picked in the settings dialog, held here until OK writes them to the
	 * preferences.
	 */
	private int flashInterval = 0;
	private int flashDuration = 0;
	private Button ivRate, ivShare;
	private boolean isNotiEnabled = false;
	
	/**
	 * Matched as a substring of each entry in the system's list of enabled accessibility services.
	 */
	private static final String ACCESSIBILITY_SERVICE_NAME = "com.welreren.flashoncall";
	
	/** The interstitial ad. */
	private InterstitialAd interstitial;

	/**
	 * Order matters: hasFlash must be known before any click, and bindView must fill the fields
	 * before addListener and init use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_design);
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		bindView();
		addListener();
		init();
		loadAd();
	}

	/**
	 * Initializing all required instances with data.
	 */
	private void init() {
		// Each setFont call posts its work to the UI thread, so the fonts appear just after this
		// method returns.
		Utility.setFont(this, tvCall, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvSms, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvNotification, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvTitle, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, findViewById(R.id.tvPolicy), Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, ivRate, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, ivShare, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, btnTestCall, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, btnTestMsg, Utility.ERASMD_FONT_PATH);

	}

	/**
	 * Binding views from layout.
	 */
	private void bindView() {
		// btnFlashOnOff is not bound here; onResume binds it each time the screen returns.
		ivRate = (Button) findViewById(R.id.ivRate);
		ivShare = (Button) findViewById(R.id.ivShare);
		ivFlsSettings = (ImageView) findViewById(R.id.ivFlsSettings);
		tglInCall = (CheckBox) findViewById(R.id.cbCall);
		tglMsg = (CheckBox) findViewById(R.id.cbMsg);
		tglNotif = (CheckBox) findViewById(R.id.cbNotification);
		tvCall = (TextView) findViewById(R.id.tvCallAlert);
		tvSms = (TextView) findViewById(R.id.tvSmsAlert);
		tvTitle = (TextView) findViewById(R.id.tvAppTitle);
		tvNotification = (TextView) findViewById(R.id.tvNotification);
		btnTestCall = (Button) findViewById(R.id.btnTestCallBlink);
		btnTestMsg = (Button) findViewById(R.id.btnTestMsgBlink);

	}

	/**
	 * Adding listener on required views.
	 */
	private void addListener() {
		ivShare.setOnClickListener(this);
		ivRate.setOnClickListener(this);
		ivFlsSettings.setOnClickListener(this);
		btnTestCall.setOnClickListener(this);
		btnTestMsg.setOnClickListener(this);
		findViewById(R.id.tvPolicy).setOnClickListener(this);

		// The notification box is restored before it has a listener, so a stored true does not
		// open the dialog. The call and message boxes get their listener first, so a stored true
		// fires onCheckedChanged and writes the same value back.
		tglNotif.setChecked(ToggleFlashPrefs.getNotificationEnable(this));
		tglInCall.setOnCheckedChangeListener(this);
		tglMsg.setOnCheckedChangeListener(this);
		tglNotif.setOnCheckedChangeListener(this);
		tglInCall.setChecked(ToggleFlashPrefs.getCallEnable(this));
		tglMsg.setChecked(ToggleFlashPrefs.getMessageEnable(this));

	}
	
	/**
	 * Load ads according to AdMob account.
	 */
	public void loadAd() {
		// The native ad is requested at once, and the interstitial is only preloaded here so the
		// settings click can show it later.
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		interstitial.loadAd(new AdRequest.Builder().build());
		
		// Closing the interstitial opens the advanced settings, which is the same place the
		// settings click reaches when no ad is loaded.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadSetting();
			}
		});
	}
	

	/**
	 * Method is responsible for timer scheduling.
	 */
	public void getTimer() {
		// Any running timer is cancelled before a new one is made, so only one blink loop runs.
		// With a delay of 0 the first tick comes at once; from off, duration 300 gives on at 0 ms,
		// off at 300 ms and on at 600 ms.
		if (timer != null && timerTask != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}
		timer = new Timer();
		// run() executes on the Timer's background thread and hands each toggle to the UI thread,
		// where the camera is released. A toggle of a task that was replaced or cancelled is dropped.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The task keeps a reference to itself so the posted runnable can compare it with
				// whatever timerTask holds once it reaches the UI thread.
				final TimerTask task = this;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timerTask == task)
							toggleFlash();
					}
				});
			}
		};
		// The float period is cast to int milliseconds.
		timer.schedule(timerTask, 0, (int) duration);
	}

	/**
	 * This method shows dialog if device is not supported by Flash.
	 */
	public void showNoFlashDialog() {

		// Yes both closes the dialog and finishes the activity, since alerts cannot work without a
		// flash.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.feature_support_screen);
		dialog.show();

		dialog.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ToggleFlashSettings.this.finish();
			}
		});
	}

	/**
	 * This method show settings dialog for call and message. User can choose
	 * duration for flashing flash-light.
	 */
	public void setFlashSettings() {

		// OK stores flashDuration and flashInterval as they stand. They change only when a bar is
		// released, so OK without moving a bar writes the values left from earlier use, 0 the
		// first time. Cancel and any other click only dismiss.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.setContentView(R.layout.flash_settings_screen);

		OnClickListener dialogClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btnOk:
					ToggleFlashPrefs.setCallFlashDuration(ToggleFlashSettings.this, flashDuration);
					ToggleFlashPrefs.setCallFlashInterval(ToggleFlashSettings.this, flashInterval);
					dialog.dismiss();
					break;

				default:
					dialog.dismiss();
					break;
				}

			}
		};
		OnSeekBarChangeListener dialogSeekBar = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch (seekBar.getId()) {
				case R.id.sbCallInterval:
					flashInterval = seekBar.getProgress();
					break;
				case R.id.sbCallDuration:
					flashDuration = seekBar.getProgress();
					break;
				case R.id.sbMsgInterval:
					flashInterval = seekBar.getProgress();
					break;
				case R.id.sbMsgDuration:
					((TextView) dialog.findViewById(R.id.tvMsgDuration)).setText(seekBar.getProgress() + "");
					flashDuration = seekBar.getProgress();
					break;
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				switch (seekBar.getId()) {

				}

			}
		};
		SeekBar sbCallInterval = (SeekBar) dialog.findViewById(R.id.sbMsgInterval);
		SeekBar sbCallDuration = (SeekBar) dialog.findViewById(R.id.sbMsgDuration);
		SeekBar sbMsgInterval = (SeekBar) dialog.findViewById(R.id.sbMsgInterval);
		SeekBar sbMsgDuration = (SeekBar) dialog.findViewById(R.id.sbMsgDuration);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(dialogClickListener);
		btnCancel.setOnClickListener(dialogClickListener);

		sbCallInterval.setProgress(ToggleFlashPrefs.getCallFlashInterval(this));
		sbCallDuration.setProgress(ToggleFlashPrefs.getCallFlashDuration(this));
		sbMsgInterval.setOnSeekBarChangeListener(dialogSeekBar);
		sbMsgDuration.setOnSeekBarChangeListener(dialogSeekBar);

		dialog.show();
	}
	/**
	 * Any message delivered to this handler finishes the activity, and GetMoreDialog is given it
	 * for that purpose.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			finish();
		};
	};
	

	/**
	 * This method will call on back press and show dialog box for
	 * choose-dialog.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does not close the screen by itself and only
		// shows the dialog.
		GetMoreDialog getMoreDialog = new GetMoreDialog(this, mHandler);
		getMoreDialog.show();
	}

	/**
	 * Click listener for all required views.
	 */
	@Override
	public void onClick(View v) {
		// Each id is checked with its own if, and at most one matches a given view.
		if (v.getId() == R.id.ivShare) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Get Alert with Flash Alert app at: https://play.google.com/store/apps/details?id=" + getPackageName());
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
		}
		if (v.getId() == R.id.ivRate) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		}

		if (v.getId() == R.id.ivFlsSettings) {
			// With a loaded interstitial, settings open once the ad is closed, through the
			// listener set in loadAd. Without one, they open at once.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			}else{
				loadSetting();
			}
		}

		if (v.getId() == R.id.btnFlashOnOff) {
			// The power button resets the period to 1000 ms and clears both test buttons. It then
			// cancels any blink loop and flips the steady torch by isFlashOn, so pressing it
			// mid-blink while the torch is lit turns it off.
			duration = 1000;
			btnTestMsg.setSelected(false);
			btnTestCall.setSelected(false);
			btnTestMsg.setTextColor(getResources().getColor(R.color.orange));
			btnTestCall.setTextColor(getResources().getColor(R.color.orange));
			if (!hasFlash) {
				showNoFlashDialog();
			} else {
				if (timer != null && timerTask != null) {
					timer.cancel();
					timer = null;
					timerTask.cancel();
					timerTask = null;
				}
				if (!isFlashOn) {
					startFlash();
					btnFlashOnOff.setImageResource(R.drawable.power_on_selector);
				} else {
					btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
					stopFlash();
				}
			}
		}

		// The stop path runs when this test is already selected or the torch is lit, including a
		// lit moment of the message test. Otherwise any loop is cancelled and the torch forced
		// off, so the first immediate timer tick turns it on at a 300 ms period.
		if (v.getId() == R.id.btnTestCallBlink) {
			duration = 300;
			if (!hasFlash)
				showNoFlashDialog();
			else {

				btnTestMsg.setSelected(false);
				btnTestMsg.setTextColor(getResources().getColor(R.color.orange));

				if (btnTestCall.isSelected() || isFlashOn) {
					btnTestCall.setSelected(false);
					btnTestCall.setTextColor(getResources().getColor(R.color.orange));
					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();
				} else {
					btnTestCall.setTextColor(getResources().getColor(R.color.grey));
					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();
					btnTestCall.setSelected(true);
					getTimer();
				}

			}
		}

		// Mirrors the call test with a 500 ms period; each test clears the other's selection and
		// colour.
		if (v.getId() == R.id.btnTestMsgBlink) {
			duration = 500;
			if (!hasFlash)
				showNoFlashDialog();
			else {
				btnTestCall.setSelected(false);
				btnTestCall.setTextColor(getResources().getColor(R.color.orange));

				if (btnTestMsg.isSelected() || isFlashOn) {
					btnTestMsg.setSelected(false);
					btnTestMsg.setTextColor(getResources().getColor(R.color.orange));
					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();
				} else {
					btnTestMsg.setTextColor(getResources().getColor(R.color.grey));
					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();
					btnTestMsg.setSelected(true);
					getTimer();
				}

			}
		}
		// Opens the privacy policy page in whatever app handles a web view intent.
		if(v.getId() == R.id.tvPolicy){
			Intent policyIntent = new Intent(Intent.ACTION_VIEW);
			policyIntent.setData(Uri.parse("https://docs.example/privacy-policy"));
			startActivity(policyIntent);
		}

	}

	private void loadSetting() {
		startActivity(new Intent(this, Advanced_Settings.class));
	}

	/**
	 * Handling checked changed listener and take actions as per user's require.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// setChecked with the state the box already has does not fire the listener again, so the
		// call and message cases only store the value. Checking notifications stores nothing here;
		// the dialog and onActivityResult decide the stored value, while unchecking stores false
		// at once.
		switch (buttonView.getId()) {

		case R.id.cbCall:
			tglInCall.setChecked(isChecked);
			ToggleFlashPrefs.setCallEnable(this, isChecked);
			break;
		case R.id.cbMsg:
			tglMsg.setChecked(isChecked);
			ToggleFlashPrefs.setMessageEnable(this, isChecked);
			break;
		case R.id.cbNotification:
			if (isChecked) {
				exitAppDialog("notification");

			} else {
				tglNotif.setChecked(false);
				ToggleFlashPrefs.setNotificationEnable(this, isChecked);
			}
			break;

		}

	}

	/**
	 * This method updates the call or message setting for the given view's
	 * checked state.
	 */
	public void setSettings(View view, boolean isChecked) {
		// Has the same effect as the call and message cases of onCheckedChanged, for a view passed
		// in directly.
		switch (view.getId()) {

		case R.id.cbCall:
			tglInCall.setChecked(isChecked);
			ToggleFlashPrefs.setCallEnable(this, isChecked);
			break;
		case R.id.cbMsg:
			tglMsg.setChecked(isChecked);
			ToggleFlashPrefs.setMessageEnable(this, isChecked);
			break;
		}
	}

	/**
	 * This method check status of flash and perform action according to duration from timer.
	 */
	public void toggleFlash() {
		// The choice rests on isFlashOn, not on the camera's real state, so each timer tick
		// reverses the previous request.
		if (!isFlashOn) {
			startFlash();
		} else {
			stopFlash();
		}
	}

	/**
	 * Start flash by setting flash mode to 'Torch'.
	 */
	public void startFlash() {

		// The torch is set only when the supported-mode list holds torch, off or on. A null list
		// or a camera error lands in the catch, which releases the camera and opens a new one
		// without turning the torch on in this call; the next toggle uses the new camera.
		try {
			isFlashOn = true;
			if (camera != null) {

				Parameters par = camera.getParameters();
				if (par != null) {
					List<String> flashModes = par.getSupportedFlashModes();
					if (flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON)) {
						par.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camera.setParameters(par);
						camera.startPreview();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
				camera = null;
			}
			camera = Camera.open();
		}
	}

	/**
	 * This method turns off the flash-light.
	 */
	public void stopFlash() {

		// Mirrors startFlash with flash mode off and stopPreview, with the same release-and-reopen
		// recovery on failure.
		try {
			isFlashOn = false;
			if (camera != null) {
				Parameters par = camera.getParameters();
				if (par != null) {
					List<String> flashModes = par.getSupportedFlashModes();
					if (flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON)) {
						par.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(par);
						camera.stopPreview();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
				camera = null;
			}
			camera = Camera.open();
		}
	}

	/**
	 * This dialog shows if we are closing app or user wants to turn on the
	 * notification service.
	 */
	public void exitAppDialog(final String dialogType) {
		// A type of "exit", in any letter case, keeps the layout's own texts, and any other type
		// swaps in the notification texts. Yes dismisses before opening accessibility settings, so
		// the dismiss listener unchecks the notification box until onActivityResult sets its real
		// state.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.exit_screen);

		TextView tvDialogText = (TextView) dialog.findViewById(R.id.tvDialogText);
		TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

		Utility.setFont(this, tvDialogText, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvDialogTitle, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, btnNo, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, btnYes, Utility.ERASMD_FONT_PATH);

		if (!dialogType.equalsIgnoreCase("exit")) {
			tvDialogTitle.setText(R.string.noti_title);
			tvDialogText.setText(R.string.noti_text);
			btnYes.setText(R.string.yes);
			btnNo.setText(R.string.no);
		}

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!dialogType.equalsIgnoreCase("exit"))
					tglNotif.setChecked(false);
			}
		});

		dialog.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The exit path runs only if the camera is open. It stops the blink timer and any
				// lit torch, then releases the camera before finishing.
				if (dialogType.equalsIgnoreCase("exit")) {
					if (camera != null) {
						if (timer != null)
							timer.cancel();
						if (isFlashOn) {
							stopFlash();
						}
						camera.release();
						camera = null;
					}

					dialog.dismiss();
					ToggleFlashSettings.this.finish();
				} else {
					dialog.dismiss();
					openAccessibilitySettings();
					
				}
			}
		});
		dialog.findViewById(R.id.btnNo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!dialogType.equalsIgnoreCase("exit"))
					tglNotif.setChecked(false);
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		// A lit torch is switched off only when a timer exists, and the camera is released in
		// every case. A failure is logged so super.onPause still runs.
		try {
			if (camera != null) {
				if (timer != null) {
					if (isFlashOn)
						stopFlash();
					timer.cancel();
					timerTask = null;
				}
				camera.release();
				camera = null;
				// Releasing the camera turns a steady torch off too.
				isFlashOn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		// The power button icon is reset to off each time, matching isFlashOn after onPause. If
		// opening the camera fails, it stays null and flash calls only change the flag.
		btnFlashOnOff = (ImageView) findViewById(R.id.btnFlashOnOff);
		btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
		btnFlashOnOff.setOnClickListener(this);
		try {
			if (camera == null) {
				camera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the camera is released so no queued toggle uses a released
		// camera.
		try {
			if (timer != null) {
				timer.cancel();
			}
			if (camera != null) {
				if (isFlashOn) {
					stopFlash();
				}
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Opens the system accessibility settings so the user can enable the service.
	 */
	public void openAccessibilitySettings() {
		// The result comes back to onActivityResult with request code 100, and that method
		// rechecks the setting whatever the code.
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		setResult(Activity.RESULT_OK);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Checks whether this app's accessibility service is enabled.
	 */
	public boolean isNotificationEnabled() {
		// If the global accessibility flag is missing, getInt throws and the result stays false.
		// Otherwise the colon-separated service list is scanned, and any entry containing the
		// package string counts, so one match ends the scan with true.
		boolean accessibilityFound = false;
		try {
			int accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
			Log.i("ToggleFlash", "ACCESSIBILITY: " + accessibilityEnabled);
			SimpleStringSplitter splitter = new SimpleStringSplitter(':');
			
			if (accessibilityEnabled == 1) {
				Log.i("ToggleFlash", "ACCESSIBILIY IS ENABLED:");
				String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				Log.i("ToggleFlash", "Setting: " + settingValue);
				if (settingValue != null) {
					splitter.setString(settingValue);
					while (splitter.hasNext()) {
						String accessibilityService = splitter.next();
						Log.i("ToggleFlash", "Setting: " + accessibilityService);
						if (accessibilityService.contains(ACCESSIBILITY_SERVICE_NAME)) {
							Log.i("ToggleFlash", "accessibility is switched on!");
							accessibilityFound = true;
							break;
						}
					}
				}
			} else {
				Log.i("ToggleFlash", "ACCESSIBILIY IS DISABLED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessibilityFound;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The real accessibility state decides both the box and the stored preference, even if the
		// user backed out without changing anything.
		isNotiEnabled = isNotificationEnabled();
		// Set without its listener, as in addListener, so a true does not open the dialog again.
		tglNotif.setOnCheckedChangeListener(null);
		tglNotif.setChecked(isNotiEnabled);
		tglNotif.setOnCheckedChangeListener(this);
		ToggleFlashPrefs.setNotificationEnable(this, isNotiEnabled);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
