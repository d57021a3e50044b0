// Stand-in for Google Play Services' API (not served here): whether a call succeeded.
package com.google.android.gms.common.api;

public final class Status
{
	private final boolean m_success;

	public Status(boolean success)
	{
		m_success = success;
	}

	public boolean isSuccess()
	{
		return m_success;
	}
}
