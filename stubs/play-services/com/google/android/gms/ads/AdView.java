// Stand-in for Google Play Services' ads library (not served here): a plain empty banner view; no network, no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
	}
}
