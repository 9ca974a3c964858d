/*
 * Lets the user tune the flash blink interval and duration for incoming calls and for messages,
 * using four seek bars split across two tabbed panels. onCreate loads the ad, binds the views,
 * attaches this activity as listener and then calls init, which reads the stored values from
 * ToggleFlashPrefs into fields and onto the bars. Moving a bar only updates the matching field and
 * label. Nothing is written back until OK is pressed, so Cancel, any other click or Back discards
 * the edits.
 */
package com.welreren.flashoncall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.toggleflash.prefs.ToggleFlashPrefs;

public class Advanced_Settings extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Each bar's progress is used as the raw value stored in prefs, with no scaling.
	 */
	SeekBar sbCallInterval, sbCallDuration, sbMsgInterval, sbMsgDuration;
	Button btnOk, btnCancel, btnCallSetting, btnMsgSetting;

	TextView tvCallInterval, tvMsgInterval, tvCallDuration, tvMsgDuration,
			tvSettings;

	LinearLayout llCall, llMsg;

	/**
	 * Working copies of the four settings: init fills them from prefs, onProgressChanged changes
	 * them, and they are saved only on OK.
	 */
	int flashCallDuration, flashCallInterval, flashMsgDuration,
			flashMsgInterval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flash_settings_screen);

		loadAd();

		// bindView must run before addListener and init, since both use the view fields it fills.
		bindView();

		addListener();

		init();
	}

	private void init() {
		// The screen opens with the call panel shown and the message panel hidden, the same state
		// a click on the call tab produces.
		btnCallSetting.setSelected(true);

		btnCallSetting.setTextColor(getResources().getColor(R.color.white));

		llMsg.setVisibility(View.GONE);

		// Because addListener already ran, the setProgress calls below may trigger
		// onProgressChanged, which writes these same pref values into the fields and labels again.
		flashCallDuration = ToggleFlashPrefs.getCallFlashDuration(this);
		flashCallInterval = ToggleFlashPrefs.getCallFlashInterval(this);

		flashMsgDuration = ToggleFlashPrefs.getMSGFlashDuration(this);
		flashMsgInterval = ToggleFlashPrefs.getMSGFlashInterval(this);

		// set default value
		sbCallInterval.setProgress(ToggleFlashPrefs.getCallFlashInterval(this));
		sbCallDuration.setProgress(ToggleFlashPrefs.getCallFlashDuration(this));

		sbMsgInterval.setProgress(ToggleFlashPrefs.getMSGFlashInterval(this));
		sbMsgDuration.setProgress(ToggleFlashPrefs.getMSGFlashDuration(this));

		// set default value
		setTimeIntervalMin(tvCallInterval,
				ToggleFlashPrefs.getCallFlashInterval(this), R.string.interval);
		setTimeIntervalMin(tvMsgInterval,
				ToggleFlashPrefs.getMSGFlashInterval(this), R.string.interval);

		// set default value
		setTimeIntervalSec(tvCallDuration,
				ToggleFlashPrefs.getCallFlashDuration(this), R.string.duration);
		setTimeIntervalSec(tvMsgDuration,
				ToggleFlashPrefs.getMSGFlashDuration(this), R.string.duration);

		// font style
		Utility.setFont(this, tvSettings, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvCallInterval, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvMsgInterval, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvCallDuration, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, tvMsgDuration, Utility.ERASMD_FONT_PATH);

		Utility.setFont(this, btnCallSetting, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, btnMsgSetting, Utility.ERASMD_FONT_PATH);

		Utility.setFont(this, btnCancel, Utility.ERASMD_FONT_PATH);
		Utility.setFont(this, btnOk, Utility.ERASMD_FONT_PATH);
	}

	private void addListener() {
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		btnCallSetting.setOnClickListener(this);
		btnMsgSetting.setOnClickListener(this);

		sbCallInterval.setOnSeekBarChangeListener(this);
		sbCallDuration.setOnSeekBarChangeListener(this);

		sbMsgInterval.setOnSeekBarChangeListener(this);
		sbMsgDuration.setOnSeekBarChangeListener(this);

	}

	private void bindView() {

		sbCallInterval = (SeekBar) findViewById(R.id.sbCallInterval);
		sbCallDuration = (SeekBar) findViewById(R.id.sbCallDuration);

		sbMsgInterval = (SeekBar) findViewById(R.id.sbMsgInterval);
		sbMsgDuration = (SeekBar) findViewById(R.id.sbMsgDuration);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		tvCallInterval = (TextView) findViewById(R.id.tvCallInterval);
		tvMsgInterval = (TextView) findViewById(R.id.tvMsgInterval);
		tvCallDuration = (TextView) findViewById(R.id.tvCallDuration);
		tvMsgDuration = (TextView) findViewById(R.id.tvMsgDuration);
		tvSettings = (TextView) findViewById(R.id.tvSettings);
		llCall = (LinearLayout) findViewById(R.id.llCallBlinkSetting);
		llMsg = (LinearLayout) findViewById(R.id.llSMSBlinkSetting);

		btnCallSetting = (Button) findViewById(R.id.btnCallBlink);
		btnMsgSetting = (Button) findViewById(R.id.btnMsgBlink);
	}

	private void loadAd() {
		NativeExpressAdView nAd=(NativeExpressAdView)findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Formats, for example, an interval of 5 as "<interval text>: 5 Min".
	 */
	private void setTimeIntervalMin(TextView tv, int duration, int msgId) {
		tv.setText(getString(msgId) + ": " + duration + " Min");
	}

	/**
	 * Duration labels carry no unit, so a value of 300 shows as "<duration text>: 300".
	 */
	private void setTimeIntervalSec(TextView tv, int duration, int msgId) {
		tv.setText(getString(msgId) + ": " + duration);

	}

	/**
	 * Back leaves without saving, the same as Cancel.
	 */
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two tab cases mirror each other: the chosen tab is selected with white text, the
		// other is deselected with orange text, and only the chosen tab's panel is visible.
		case R.id.btnCallBlink:
			btnMsgSetting.setSelected(false);
			btnCallSetting.setSelected(true);

			btnCallSetting.setTextColor(getResources().getColor(R.color.white));
			btnMsgSetting
					.setTextColor(getResources().getColor(R.color.orange));

			llCall.setVisibility(View.VISIBLE);

			llMsg.setVisibility(View.GONE);
			break;

		case R.id.btnMsgBlink:
			btnMsgSetting.setSelected(true);

			btnMsgSetting.setTextColor(getResources().getColor(R.color.white));
			btnCallSetting
					.setTextColor(getResources().getColor(R.color.orange));

			btnCallSetting.setSelected(false);

			llCall.setVisibility(View.GONE);

			llMsg.setVisibility(View.VISIBLE);

			break;

		// Writes all four working values, including any left untouched, and then closes.
		case R.id.btnOk:
			ToggleFlashPrefs.setCallFlashDuration(this, flashCallDuration);
			ToggleFlashPrefs.setCallFlashInterval(this, flashCallInterval);
			ToggleFlashPrefs.setMSGFlashDuration(this, flashMsgDuration);
			ToggleFlashPrefs.setMSGFlashInterval(this, flashMsgInterval);

			finish();
			break;

		// Cancel lands here, because only OK and the two tabs have their own case; it closes
		// without saving.
		default:
			finish();
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for both user drags and programmatic setProgress. fromUser is ignored, so both
		// paths update the field and label the same way.
		switch (seekBar.getId()) {
		case R.id.sbCallInterval:
			flashCallInterval = progress;
			setTimeIntervalMin(tvCallInterval, progress, R.string.interval);
			break;

		case R.id.sbCallDuration:
			flashCallDuration = progress;
			setTimeIntervalSec(tvCallDuration, progress, R.string.duration);

			break;

		case R.id.sbMsgInterval:
			flashMsgInterval = progress;
			setTimeIntervalMin(tvMsgInterval, progress, R.string.interval);
			break;

		case R.id.sbMsgDuration:
			flashMsgDuration = progress;
			setTimeIntervalSec(tvMsgDuration, progress, R.string.duration);
			break;

		default:
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
