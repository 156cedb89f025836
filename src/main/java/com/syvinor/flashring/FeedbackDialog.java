/*
 * A rating prompt that reuses the exit_screen layout and swaps in its own title, text and No
 * label. Both buttons share one click handler. The handler first tries a market: link and falls
 * back to the web store address only when no activity can handle the market scheme.
 */
package com.syvinor.flashring;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks the user to rate the app. Yes opens the store page and closes the dialog; No only closes
 * it.
 */
public class FeedbackDialog extends Dialog implements OnClickListener
{
	public FeedbackDialog(Context context)
	{
		super(context);
		// The platform requires a window feature to be requested before setContentView, so this
		// order cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.exit_screen);
		((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.rate_title);
		((TextView) findViewById(R.id.tvDialogText)).setText(R.string.rate_text);
		((Button) findViewById(R.id.btnNo)).setText(R.string.no);
		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnYes)
		{
			String address = "details?id=" + getContext().getPackageName();
			try
			{
				// The package name comes from the running context, so the store link follows
				// whatever package the app is installed under.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + address)));
			}
			catch (ActivityNotFoundException anfe)
			{
				// Reached only when nothing handles the market: link; the test
				// storePageFallsBackToTheWebAddress registers a browser for exactly this address.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + address)));
			}
		}
		dismiss();
	}
}
