// Stand-in for Google Play Services' ads library (not served here): an ad request, sent nowhere.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest
{
	public static final class Builder
	{
		public Builder setLocation(Location location)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
