// Stand-in for Google Play Services' analytics library (not served here): hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics
{
	private static final GoogleAnalytics m_instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context)
	{
		return m_instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
