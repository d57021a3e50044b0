// Stand-in for Google Play Services' Places library (not served here): one place's details.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public class Place
{
	private final CharSequence m_name;
	private final CharSequence m_address;
	private final CharSequence m_phoneNumber;
	private final Uri m_websiteUri;
	private final LatLng m_latLng;

	public Place(CharSequence name, CharSequence address, CharSequence phoneNumber, Uri websiteUri, LatLng latLng)
	{
		m_name = name;
		m_address = address;
		m_phoneNumber = phoneNumber;
		m_websiteUri = websiteUri;
		m_latLng = latLng;
	}

	public CharSequence getName()
	{
		return m_name;
	}

	public CharSequence getAddress()
	{
		return m_address;
	}

	public CharSequence getPhoneNumber()
	{
		return m_phoneNumber;
	}

	public Uri getWebsiteUri()
	{
		return m_websiteUri;
	}

	public LatLng getLatLng()
	{
		return m_latLng;
	}
}
