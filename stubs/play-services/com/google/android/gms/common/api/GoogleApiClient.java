// Stand-in for Google Play Services' API client (not served here): nothing to connect to, so it only
// carries its context for the calls made through it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient
{
	private final Context m_context;

	private GoogleApiClient(Context context)
	{
		m_context = context;
	}

	public Context getContext()
	{
		return m_context;
	}

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final Context m_context;

		public Builder(Context context)
		{
			m_context = context;
		}

		public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			return this;
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(m_context);
		}
	}
}
