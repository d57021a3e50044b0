// Stand-in for Google Play Services' place picker (not served here). The picker is a Play Services
// screen and is not rebuilt: build() makes the intent that asks for it, with the bounds as
// "latLngBounds" (south, west, north, east), and getPlace reads the picked place from the result
// intent's extras "name", "address", "phone", "website", "latitude" and "longitude".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class PlacePicker
{
	public static final class IntentBuilder
	{
		private LatLngBounds m_bounds;

		public IntentBuilder setLatLngBounds(LatLngBounds bounds)
		{
			m_bounds = bounds;
			return this;
		}

		public Intent build(Activity activity)
		{
			Intent intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
			intent.setPackage("com.google.android.gms");
			if (m_bounds != null)
			{
				intent.putExtra("latLngBounds", new double[] { m_bounds.southwest.latitude, m_bounds.southwest.longitude,
					m_bounds.northeast.latitude, m_bounds.northeast.longitude });
			}
			return intent;
		}
	}

	public static Place getPlace(Intent intent, Context context)
	{
		if (intent == null || !intent.hasExtra("name"))
		{
			return null;
		}
		String website = intent.getStringExtra("website");
		return new Place(intent.getStringExtra("name"), intent.getStringExtra("address"), intent.getStringExtra("phone"),
			website == null ? null : Uri.parse(website),
			new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
	}
}
