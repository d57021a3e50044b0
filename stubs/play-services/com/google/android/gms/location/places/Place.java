// Stand-in for Google Play Services' Places library (not served here): one place's details, readable
// until its PlaceBuffer is released unless frozen.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * A concrete class built from plain values, whereas the library's Place is an interface the caller
 * cannot construct.
 */
public class Place
{
	private final CharSequence m_name;
	private final CharSequence m_address;
	private final CharSequence m_phoneNumber;
	private final Uri m_websiteUri;
	private final LatLng m_latLng;
	private boolean m_released = false;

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
		checkNotReleased();
		return m_name;
	}

	public CharSequence getAddress()
	{
		checkNotReleased();
		return m_address;
	}

	public CharSequence getPhoneNumber()
	{
		checkNotReleased();
		return m_phoneNumber;
	}

	public Uri getWebsiteUri()
	{
		checkNotReleased();
		return m_websiteUri;
	}

	public LatLng getLatLng()
	{
		checkNotReleased();
		return m_latLng;
	}

	public Place freeze()
	{
		return new Place(m_name, m_address, m_phoneNumber, m_websiteUri, m_latLng);
	}

	void release()
	{
		m_released = true;
	}

	private void checkNotReleased()
	{
		if (m_released)
		{
			throw new IllegalStateException("the place's buffer was released");
		}
	}
}
