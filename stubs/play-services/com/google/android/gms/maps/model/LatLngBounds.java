// Stand-in for Google Play Services' maps model (not served here): a box from its south-west to its north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast)
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
