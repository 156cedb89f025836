/*
 * Applies a font file from the app's assets to a view on the UI thread.
 */
package com.syvinor.flashring;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Utility
{

	public static final String NYALA_FONT_PATH	= "nyala.ttf";

	/**
	 * The context must be an Activity, since it is cast to one to post the work. The typeface is
	 * loaded from assets on every call. Any TextView, including subclasses such as EditText and
	 * Button, gets the typeface; other views are left unchanged.
	 */
	public static void setFont( final Context context, final View v, final String fontPath)
	{
		((Activity) context).runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

				if (v instanceof TextView)
				{
					TextView text = (TextView) v;
					text.setTypeface(tf);
					text.postInvalidate();
				}
				else if (v instanceof EditText)
				{
					EditText text = (EditText) v;
					text.setTypeface(tf);
					text.postInvalidate();
				}
				else if (v instanceof Button)
				{
					Button text = (Button) v;
					text.setTypeface(tf);
					text.postInvalidate();
				}
			}
		});

	}

}
