// Stand-in for Google Play Services' analytics library (not served here): hits are logged, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker
{
	private final String m_trackingId;

	Tracker(String trackingId)
	{
		m_trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled)
	{
	}

	public void send(Map<String, String> hit)
	{
		Log.i("Analytics", m_trackingId + " " + hit);
	}
}
