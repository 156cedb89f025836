/*
 * Drives the main screen of a flash app. A power button lights the camera flash as a steady torch,
 * and the seek bar then turns it into blinking through a timer that flips the light on and off.
 * Two toggles store whether call and message flashing are enabled. The camera, timer and timer
 * task are static fields: onResume opens the camera, while onPause and onDestroy stop the light,
 * cancel the timer and release it, so flash calls only act while the activity is in front. Dialogs
 * cover a device without a flash, the flash timings, exit, and a prompt that sends the user to
 * accessibility settings, whose result is saved as the notification preference.
 */
package com.syvinor.flashring;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.toggleflash.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToggleFlashSettings extends Activity implements OnClickListener, OnCheckedChangeListener
{
	/**
	 * Tracks whether the torch is lit: startFlash sets it, stopFlash clears it, and the blink
	 * timer flips it through toggleFlash.
	 */
	private boolean			isFlashOn		= false;
	/**
	 * Set once in onCreate from the device's camera-flash feature; without it, a press of the
	 * power button only shows the no-flash dialog.
	 */
	private boolean			hasFlash;
	/**
	 * True while the power button has turned the light on; it decides whether releasing the seek
	 * bar starts blinking.
	 */
	private boolean			isButtonPressed;
	/**
	 * Static, so the blink timer and its task are shared by every instance of this activity;
	 * startBlinkTimer and the power button cancel the timer and null both fields together.
	 */
	public static Timer		timer;
	/**
	 * The single camera handle. It is opened in onResume or by the recovery path of startFlash and
	 * stopFlash, and released and nulled in onPause, onDestroy and the exit dialog.
	 */
	public static Camera			camera;
	/**
	 * Blink period in milliseconds, handed to the timer; the seek bar sets it to progress times
	 * 100.
	 */
	private float			duration		= 1000;
	/**
	 * Scratch values for the timing dialog, seeded from the stored call settings and written back
	 * only when OK is pressed.
	 */
	private int				flashInterval	= 0, flashDuration = 0;
	private boolean			isNotiEnabled	= false;
	public static boolean	isOffHook		= false;
	private ImageView		ivShare, ivRate, ivFlsSettings;
	private ToggleButton	tglInCall, tglMsg;
	private ImageView		btnFlashOnOff;
	private SeekBar			seekBar;
	public static TimerTask	timerTask;
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Kept in a field so the ad listener can check it; onPause nulls it so an ad that finishes
	 * loading later is not shown.
	 */
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Sets up ads, reads the flash feature, wires the share, rate, settings and seek bar
		// controls, and restores both toggles from stored preferences. The power button is wired
		// in onResume instead.
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, getString(R.string.sa_dev_id), getString(R.string.sa_app_id));
		StartAppAd.init(this, getString(R.string.sa_dev_id), getString(R.string.sa_app_id));
		setContentView(R.layout.new_design);
		// Ad failures are caught and only logged, so the rest of the screen is still set up.
		try
		{

			startAppAd.showAd();
			startAppAd.loadAd();
			StartAppAd.showSlider(this);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
				try
		{
			AdView adView = (AdView) this.findViewById(R.id.adView); // Assume
																			// you
																			// have
																			// an
																			// instance
																			// of
																			// adview
																			// in
																			// your
																			// xml.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			AdView adView1 = (AdView) this.findViewById(R.id.adView1); // Assume
																			// you
																			// have
																			// an
																			// instance
																			// of
																			// adview
																			// in
																			// your
																			// xml.
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView1.loadAd(adRequest1);
			
			AdView adView2 = (AdView) this.findViewById(R.id.adView2); // Assume
																			// you
																			// have
																			// an
																			// instance
																			// of
																			// adview
																			// in
																			// your
																			// xml.
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adView2.loadAd(adRequest2);
			
			
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));
			AdRequest interstitialRequest = new AdRequest.Builder().build();
			interstitial.loadAd(interstitialRequest);
			// The interstitial is shown as soon as it loads; the null check skips it once onPause
			// has cleared the field.
			interstitial.setAdListener(new AdListener()
			{

				@Override
				public void onAdLoaded()
				{

					if (interstitial != null)
					{
						interstitial.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					
				}

			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		ivShare = ((ImageView) findViewById(R.id.ivShare));
		ivShare.setOnClickListener(this);
		ivRate = ((ImageView) findViewById(R.id.ivRate));
		ivRate.setOnClickListener(this);

		seekBar = ((SeekBar) findViewById(R.id.sbFlashSpeed));
		// Stays disabled until the power button turns the light on.
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Only reacts while the button has the light on. Progress 0 is raised to 1, so the
				// fastest blink is 100 ms; progress 5 gives 500 ms, meaning lit for 500 ms and
				// then dark for 500 ms.
				if (isButtonPressed)
				{
					int progress = seekBar.getProgress();
					if (progress == 0)
					{
						progress = 1;
					}
					duration = progress * 100;
					startBlinkTimer();
				}
			}
		});
		ivFlsSettings = ((ImageView) findViewById(R.id.ivFlsSettings));
		ivFlsSettings.setOnClickListener(this);
		tglInCall = ((ToggleButton) findViewById(R.id.tglInCall));
		tglMsg = ((ToggleButton) findViewById(R.id.tglMsg));
		// The checked state is set before the listeners are attached, so these calls do not reach
		// onCheckedChanged; the setSettings calls below apply the matching backgrounds instead.
		tglInCall.setChecked(ToggleFlashPrefs.getCallEnable(this));
		tglMsg.setChecked(ToggleFlashPrefs.getMessageEnable(this));
		tglInCall.setOnCheckedChangeListener(this);
		tglMsg.setOnCheckedChangeListener(this);
		setSettings(tglInCall, ToggleFlashPrefs.getCallEnable(this));
		setSettings(tglMsg, ToggleFlashPrefs.getMessageEnable(this));
		// Applies the assets font to the title and both toggle labels.
		Utility.setFont(ToggleFlashSettings.this, findViewById(R.id.tvTitle), Utility.NYALA_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, findViewById(R.id.tvCall), Utility.NYALA_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, findViewById(R.id.tvSMS), Utility.NYALA_FONT_PATH);
	}

	/**
	 * Replaces any running blink with a new timer that calls toggleFlash at once and then every
	 * duration milliseconds, on the timer's own thread. A cancelled Timer cannot be scheduled
	 * again, so a fresh one is created each time.
	 */
	public void startBlinkTimer()
	{
		if ((timer != null) && (timerTask != null))
		{
			timer.cancel();
			timer = null;
			timerTask = null;
		}
		timer = new Timer();

		timerTask = new TimerTask()
		{
			public void run()
			{
				toggleFlash();
			}
		};
		// The float period is cast to int, so 500f becomes a 500 ms period.
		timer.schedule(timerTask, 0L, (int) duration);
	}

	/**
	 * Shows a full-width dialog whose Yes button closes it and finishes the activity.
	 */
	public void showNoFlashDialog()
	{
		final Dialog dialog = new Dialog(ToggleFlashSettings.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.feature_support_screen);
		dialog.show();
		dialog.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Opens a full-screen dialog with four seek bars for call and message flash interval and
	 * duration; each bar's label tracks it as it moves.
	 */
	public void setFlashSettings()
	{
		final Dialog dialog = new Dialog(ToggleFlashSettings.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.setContentView(R.layout.flash_settings_screen);
		OnClickListener dialogClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// OK stores the interval and duration fields through the call-flash setters; any
				// other button, such as Cancel, just closes the dialog.
				if (v.getId() == R.id.btnOk)
				{
					ToggleFlashPrefs.setCallFlashDuration(ToggleFlashSettings.this, flashDuration);
					ToggleFlashPrefs.setCallFlashInterval(ToggleFlashSettings.this, flashInterval);
					dialog.dismiss();
				}
				else
				{
					dialog.dismiss();
				}
			}
		};
		OnSeekBarChangeListener dialogSeekBar = new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The released bar's value is recorded in the shared interval or duration field,
				// which OK later saves.
				switch (seekBar.getId())
				{
				case R.id.sbCallInterval:
					((TextView) dialog.findViewById(R.id.tvCallInterval)).setText(String.valueOf(seekBar.getProgress()));
					flashInterval = seekBar.getProgress();
					break;
				case R.id.sbCallDuration:
					((TextView) dialog.findViewById(R.id.tvCallDuration)).setText(String.valueOf(seekBar.getProgress()));
					flashDuration = seekBar.getProgress();
					break;
				case R.id.sbMsgInterval:
					((TextView) dialog.findViewById(R.id.tvMsgInterval)).setText(String.valueOf(seekBar.getProgress()));
					flashInterval = seekBar.getProgress();
					break;
				case R.id.sbMsgDuration:
					((TextView) dialog.findViewById(R.id.tvMsgDuration)).setText(String.valueOf(seekBar.getProgress()));
					flashDuration = seekBar.getProgress();
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Updates the labels live; the fields only change when the bar is released.
				switch (seekBar.getId())
				{
				case R.id.sbCallInterval:
					((TextView) dialog.findViewById(R.id.tvCallInterval)).setText(String.valueOf(progress));
					break;
				case R.id.sbCallDuration:
					((TextView) dialog.findViewById(R.id.tvCallDuration)).setText(String.valueOf(progress));
					break;
				case R.id.sbMsgInterval:
					((TextView) dialog.findViewById(R.id.tvMsgInterval)).setText(String.valueOf(progress));
					break;
				case R.id.sbMsgDuration:
					((TextView) dialog.findViewById(R.id.tvMsgDuration)).setText(String.valueOf(progress));
					break;
				}
			}
		};
		TextView tvCallDuration = (TextView) dialog.findViewById(R.id.tvCallDuration);
		TextView tvCallInterval = (TextView) dialog.findViewById(R.id.tvCallInterval);
		tvCallDuration.setText("" + ToggleFlashPrefs.getCallFlashDuration(this));
		tvCallInterval.setText("" + ToggleFlashPrefs.getCallFlashInterval(this));
		SeekBar sbCallInterval = (SeekBar) dialog.findViewById(R.id.sbCallInterval);
		SeekBar sbCallDuration = (SeekBar) dialog.findViewById(R.id.sbCallDuration);
		SeekBar sbMsgInterval = (SeekBar) dialog.findViewById(R.id.sbMsgInterval);
		SeekBar sbMsgDuration = (SeekBar) dialog.findViewById(R.id.sbMsgDuration);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		// Seeds the fields so that pressing OK without moving a bar writes back the stored values
		// unchanged.
		flashInterval = ToggleFlashPrefs.getCallFlashInterval(this);
		flashDuration = ToggleFlashPrefs.getCallFlashDuration(this);
		btnOk.setOnClickListener(dialogClickListener);
		btnCancel.setOnClickListener(dialogClickListener);
		// Progress is set before the listeners are attached, so no label callbacks run here; the
		// two call labels were already filled from the preferences above.
		sbCallInterval.setProgress(ToggleFlashPrefs.getCallFlashInterval(this));
		sbCallDuration.setProgress(ToggleFlashPrefs.getCallFlashDuration(this));
		sbCallInterval.setOnSeekBarChangeListener(dialogSeekBar);
		sbCallDuration.setOnSeekBarChangeListener(dialogSeekBar);
		sbMsgInterval.setOnSeekBarChangeListener(dialogSeekBar);
		sbMsgDuration.setOnSeekBarChangeListener(dialogSeekBar);
		dialog.show();
	}

	/**
	 * Dispatches by view id; the share, rate, settings and power buttons all route here.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.ivShare)
		{
			// Sends a plain-text share of a store link built from this app's package name.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Get Free Flash Ring at : https://play.google.com/store/apps/details?id=" + getPackageName());
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
		}
		if (v.getId() == R.id.ivRate)
		{
			FeedbackDialog feedDia = new FeedbackDialog(this);
			feedDia.show();
		}
		if (v.getId() == R.id.ivFlsSettings)
		{
			startActivity(new Intent(this,Advanced_Settings.class));
		}
		if (v.getId() == R.id.btnFlashOnOff)
		{
			if (!hasFlash)
				showNoFlashDialog();
			else
			{
				// Any blink is stopped first, so a press leaves either a steady light or none.
				if ((timer != null) && (timerTask != null))
				{
					timer.cancel();
					timer = null;
					timerTask = null;
				}
				// Turning on enables the seek bar so the user can start blinking. Turning off
				// resets the bar to 1, disables it and clears isButtonPressed, so later releases
				// are ignored.
				if (!isFlashOn)
				{
					seekBar.setEnabled(true);
					isButtonPressed = true;
					startFlash();
				}
				else
				{
					seekBar.setProgress(1);
					seekBar.setEnabled(false);
					isButtonPressed = false;
					stopFlash();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		setSettings(buttonView, isChecked);
	}

	/**
	 * Stores a toggle's new state and swaps its background between the on and off drawables. Views
	 * other than the two toggles are ignored.
	 */
	public void setSettings(View view, boolean isChecked)
	{
		switch (view.getId())
		{
		case R.id.tglInCall:
			if (isChecked)
			{
				ToggleFlashPrefs.setCallEnable(this, true);
				tglInCall.setBackgroundResource(R.drawable.feature_on);
			}
			else
			{
				tglInCall.setBackgroundResource(R.drawable.feature_off);
				ToggleFlashPrefs.setCallEnable(this, false);
			}
			break;
		case R.id.tglMsg:
			if (isChecked)
			{
				ToggleFlashPrefs.setMessageEnable(this, isChecked);
				tglMsg.setBackgroundResource(R.drawable.feature_on);
			}
			else
			{
				ToggleFlashPrefs.setMessageEnable(this, isChecked);
				tglMsg.setBackgroundResource(R.drawable.feature_off);
			}
			break;
		}
	}

	/**
	 * Called from the blink timer thread; turns the light on or off depending on isFlashOn.
	 */
	public void toggleFlash()
	{
		if (!isFlashOn)
			startFlash();
		else
		{
			stopFlash();
		}
	}

	  /**
	   * Sets torch mode and starts the preview on the shared camera. The button image is updated
	   * on the UI thread because this method also runs from the timer thread. With no camera, only
	   * the flag and the image change.
	   */
	  public void startFlash()
	  {
	    try
	    {
	      isFlashOn = true;
	      runOnUiThread(new Runnable()
	      {
	        public void run()
	        {
	          btnFlashOnOff.setImageResource(R.drawable.power_on_selector);
	        }
	      });
	
	      if (camera != null)
	      {
	        Camera.Parameters par = camera.getParameters();
	
	        if (par != null)
	        {
	          List<String> allFlashModeStrings = par.getSupportedFlashModes();
	
	          // Torch is set when the device lists torch, off or on among its flash modes. If that
	          // list is null the call throws, and the catch below handles it like any other camera
	          // failure.
	          if ((allFlashModeStrings.contains("torch")) || (allFlashModeStrings.contains("off")) || (allFlashModeStrings.contains("on")))
	          {
	            par.setFlashMode("torch");
	            camera.setParameters(par);
	            camera.startPreview();
	          }
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      // On any failure the handle is released and a new one opened, so the next tick or press
	      // has a camera to use.
	      if (camera != null)
	      {
	        camera.release();
	        camera = null;
	      }
	
	      try
	      {
	        camera = Camera.open();
	      }
	      catch (Exception e2)
	      {
	        // Another app holds the camera; it stays null until onResume opens it again.
	        e2.printStackTrace();
	      }
	    }
	  }
	  /**
	   * Mirrors startFlash: sets the flash mode to off and stops the preview, with the same
	   * release-and-reopen recovery on failure.
	   */
	  public void stopFlash()
	  {
	    try
	    {
	      isFlashOn = false;
	
	      runOnUiThread(new Runnable()
	      {
	        public void run()
	        {
	          btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
	        }
	      });
	      if (camera != null)
	      {
	        Camera.Parameters par = camera.getParameters();
	
	        if (par != null)
	        {
	          List<String> allFlashModeStrings = par.getSupportedFlashModes();
	
	          if ((allFlashModeStrings.contains("torch")) || (allFlashModeStrings.contains("off")) || (allFlashModeStrings.contains("on")))
	          {
	            par.setFlashMode("off");
	            camera.setParameters(par);
	            camera.stopPreview();
	          }
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      if (camera != null)
	      {
	        camera.release();
	        camera = null;
	      }
	
	      try
	      {
	        camera = Camera.open();
	      }
	      catch (Exception e2)
	      {
	        // Another app holds the camera; it stays null until onResume opens it again.
	        e2.printStackTrace();
	      }
	    }
	  }

	  /**
	   * Shows one dialog in two modes, chosen by dialogType compared ignoring case. In exit mode,
	   * Yes stops any blink and light, releases the camera and finishes, while No opens the store
	   * listing. In any other mode the texts are replaced with the notification prompt: Yes opens
	   * accessibility settings and No only closes the dialog.
	   */
	  public void exitAppDialog(final String dialogType)
	  {
	    final Dialog dialog = new Dialog(ToggleFlashSettings.this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    dialog.setContentView(R.layout.exit_screen);
	    TextView tvDialogText = (TextView)dialog.findViewById(R.id.tvDialogText);
	    TextView tvDialogTitle = (TextView)dialog.findViewById(R.id.tvDialogTitle);
	    Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
	    Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
	    Utility.setFont(ToggleFlashSettings.this, tvDialogTitle, Utility.NYALA_FONT_PATH);
	    Utility.setFont(ToggleFlashSettings.this, tvDialogText, Utility.NYALA_FONT_PATH);
	    Utility.setFont(ToggleFlashSettings.this, btnYes, Utility.NYALA_FONT_PATH);
	    Utility.setFont(ToggleFlashSettings.this, btnNo, Utility.NYALA_FONT_PATH);
	    if (!dialogType.equalsIgnoreCase("exit"))
	    {
	      tvDialogTitle.setText(R.string.noti_title);
	      tvDialogText.setText(R.string.noti_text);
	      btnYes.setText(R.string.yes);
	      btnNo.setText(R.string.no);
	    }
	    dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        if (dialogType.equalsIgnoreCase("exit"))
	        {
	          if (camera != null)
	          {
	            // The timer is cancelled before stopFlash so that no tick can relight the torch
	            // before the release.
	            if (timer != null)
	              timer.cancel();
	
	            if (isFlashOn)
	              stopFlash();
	
	            camera.release();
	            camera = null;
	          }
	          dialog.dismiss();
	          finish();
	        }
	        else
	        {
	          dialog.dismiss();
	          openAccessibilitySettings();
	        }
	      }
	    });
	    dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        if (dialogType.equalsIgnoreCase("exit"))
	        {
	          try
	          {
	            // Tries the store app first; if no activity handles that scheme, the web listing
	            // is opened instead.
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
	
	            startActivity(intent);
	          }
	          catch (ActivityNotFoundException anfe)
	          {
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
	
	            startActivity(intent);
	          }
	        }
	        dialog.dismiss();
	      }
	    });
	    dialog.show();
	  }

	@Override
	protected void onPause()
	{
		try
		{
			// Clearing the interstitial makes the ad listener skip showing it while the activity
			// is hidden.
			interstitial = null;
			// The camera is released whenever the activity leaves the foreground. The flash is
			// stopped first, then any blink timer is cancelled.
			if (camera != null)
			{
				if (isFlashOn)
					stopFlash();
				if (timer != null)
					timer.cancel();
				// Resetting the bar matches the off image that onResume puts on the power button.
				seekBar.setProgress(1);
				seekBar.setEnabled(false);
				camera.release();
				camera = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// The power button is found and wired here, and its image reset to off, so it is ready
		// each time the activity returns. A failed camera open is logged and leaves camera null,
		// so flash calls skip the camera until the next attempt.
		btnFlashOnOff = ((ImageView) findViewById(R.id.btnFlashOnOff));
		btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
		btnFlashOnOff.setOnClickListener(this);
		try
		{
			if (camera == null)
				camera = Camera.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Same cleanup as onPause; once onPause has released the camera, this finds it null and
		// does nothing.
		try
		{
			if (camera != null)
			{
				if (timer != null)
					timer.cancel();
				if (isFlashOn)
					stopFlash();
				seekBar.setProgress(1);
				seekBar.setEnabled(false);
				camera.release();
				camera = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Opens the system accessibility screen with request code 100; onActivityResult rechecks the
	 * setting when the user comes back.
	 */
	public void openAccessibilitySettings()
	{
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		setResult(RESULT_OK);
		startActivityForResult(intent, 100);
	}

	/**
	 * Reports true only when accessibility is on and an enabled service entry contains this app's
	 * package name. The enabled-services setting is a colon-separated list: with two entries
	 * joined by ':', each is checked in turn, stopping at the first match.
	 */
	public boolean isNotificationEnabled()
	{
		boolean accessibilityFound = false;
		try
		{
			// getInt throws when the setting is absent; the catch then leaves the result false.
			int accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
			Log.i("ToggleFlash", "ACCESSIBILITY: " + accessibilityEnabled);
			SimpleStringSplitter mStringColonSplitter = new SimpleStringSplitter(':');

			if (accessibilityEnabled == 1)
			{
				Log.i("ToggleFlash", "ACCESSIBILIY IS ENABLED:");
				String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				Log.i("ToggleFlash", "Setting: " + settingValue);
				// A null services list also leaves the result false.
				if (settingValue != null)
				{
					mStringColonSplitter.setString(settingValue);
					while (mStringColonSplitter.hasNext())
					{
						String accessabilityService = mStringColonSplitter.next();
						Log.i("ToggleFlash", "Setting: " + accessabilityService);
						if (accessabilityService.contains(getPackageName()))
						{
							Log.i("ToggleFlash", "accessibility is switched on!");
							accessibilityFound = true;
							break;
						}
					}
				}
			}
			else
			{
				Log.i("ToggleFlash", "ACCESSIBILIY IS DISABLED");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return accessibilityFound;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs for any request code, so the stored notification flag is updated to the current
		// accessibility state.
		isNotiEnabled = isNotificationEnabled();
		ToggleFlashPrefs.setNotificationEnable(this, isNotiEnabled);
		super.onActivityResult(requestCode, resultCode, data);
	}
	 @Override
	    public void onBackPressed() {
	        // Lets the ad library react to back before the activity closes.
	        startAppAd.onBackPressed();
	        super.onBackPressed();
	    }
	/**
	 * Any message dispatched here finishes the activity, whatever its content, and then forwards a
	 * back event to the ad library.
	 */
	Handler mHandler = new Handler()
	{
		public void dispatchMessage(Message msg)
		{
			finish();
			startAppAd.onBackPressed();
		};
	};
}
