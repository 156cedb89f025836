package com.syvinor.flashring;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.toggleflash.prefs.ToggleFlashPrefs;

/**
 * The flash settings as a screen of their own. As in ToggleFlashSettings.setFlashSettings(), the
 * slider released last sets the interval or the duration that OK stores as the call settings.
 */
public class Advanced_Settings extends Activity implements OnClickListener, OnSeekBarChangeListener
{
	// Each slider's label sits at the same index; even indexes are intervals, odd ones durations.
	private static final int[]	SLIDERS	= { R.id.sbCallInterval, R.id.sbCallDuration, R.id.sbMsgInterval, R.id.sbMsgDuration };
	private static final int[]	LABELS	= { R.id.tvCallInterval, R.id.tvCallDuration, R.id.tvMsgInterval, R.id.tvMsgDuration };
	private int					flashInterval, flashDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_settings_screen);
		flashInterval = ToggleFlashPrefs.getCallFlashInterval(this);
		flashDuration = ToggleFlashPrefs.getCallFlashDuration(this);
		for (int id : SLIDERS)
			((SeekBar) findViewById(id)).setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.sbCallInterval)).setProgress(flashInterval);
		((SeekBar) findViewById(R.id.sbCallDuration)).setProgress(flashDuration);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	private int indexOf(SeekBar seekBar)
	{
		int i = 0;
		while (SLIDERS[i] != seekBar.getId())
			i++;
		return i;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		((TextView) findViewById(LABELS[indexOf(seekBar)])).setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (indexOf(seekBar) % 2 == 0)
			flashInterval = seekBar.getProgress();
		else
			flashDuration = seekBar.getProgress();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnOk)
		{
			ToggleFlashPrefs.setCallFlashDuration(this, flashDuration);
			ToggleFlashPrefs.setCallFlashInterval(this, flashInterval);
		}
		finish();
	}
}
