// Stand-in for Google Play Services' Places library (not served here): getPlaceById reads the place's
// details from the Places web service (details/json) and hands them to the callback on the main thread.
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class Places
{
	/**
	 * A plain Object here, where the library hands an Api to addApi.
	 */
	public static final Object GEO_DATA_API = new Object();

	public static final GeoData GeoDataApi = new GeoData();

	public static final class GeoData
	{
		/**
		 * Takes one place ID and ignores the client, while the library's method takes any number
		 * of IDs; here the fetch starts only when setResultCallback is called, once per call.
		 */
		public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String placeId)
		{
			return new PendingResult<PlaceBuffer>()
			{
				@Override
				public void setResultCallback(final ResultCallback<PlaceBuffer> callback)
				{
					new AsyncTask<Void, Void, PlaceBuffer>()
					{
						@Override
						protected PlaceBuffer doInBackground(Void... params)
						{
							return fetchPlace(placeId);
						}

						@Override
						protected void onPostExecute(PlaceBuffer places)
						{
							callback.onResult(places);
						}
					}.execute();
				}
			};
		}
	}

	static PlaceBuffer fetchPlace(String placeId)
	{
		List<Place> places = new ArrayList<Place>();
		try
		{
			URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream())
			{
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
				{
					body.write(buffer, 0, n);
				}
			}
			finally
			{
				connection.disconnect();
			}
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (!answer.optString("status").equals("OK"))
			{
				return new PlaceBuffer(new Status(false), places);
			}
			JSONObject result = answer.getJSONObject("result");
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			String website = result.optString("website", null);
			places.add(new Place(result.getString("name"),
				result.optString("formatted_address", null),
				result.optString("formatted_phone_number", null),
				website == null ? null : Uri.parse(website),
				new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
			return new PlaceBuffer(new Status(true), places);
		}
		catch (Exception e)
		{
			return new PlaceBuffer(new Status(false), places);
		}
	}
}
