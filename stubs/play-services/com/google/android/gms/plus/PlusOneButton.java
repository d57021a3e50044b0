// Stand-in for Google Play Services' +1 button (not served here): a plain empty view.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View
{
	public PlusOneButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode)
	{
	}
}
