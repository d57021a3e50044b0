// Stand-in for Google Play Services' Places library (not served here): the places a query answered, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer
{
	private final Status m_status;
	private final List<Place> m_places;

	public PlaceBuffer(Status status, List<Place> places)
	{
		m_status = status;
		m_places = new ArrayList<Place>(places);
	}

	public Status getStatus()
	{
		return m_status;
	}

	public Place get(int index)
	{
		return m_places.get(index);
	}

	public void release()
	{
		for (Place place : m_places)
		{
			place.release();
		}
		m_places.clear();
	}
}
