// Stand-in for Google Play Services' ads library (not served here): an interstitial that counts as
// loaded once an ad unit is set and loadAd is called; show() displays nothing (no network, no ad).
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public final class InterstitialAd
{
	private String m_adUnitId = "";
	private boolean m_loaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		m_loaded = !TextUtils.isEmpty(m_adUnitId);
	}

	public boolean isLoaded()
	{
		return m_loaded;
	}

	public void show()
	{
		m_loaded = false;
	}
}
