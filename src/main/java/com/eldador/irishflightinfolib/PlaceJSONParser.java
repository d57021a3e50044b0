package com.eldador.irishflightinfolib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Places nearby-search answer: one map per entry of "results", keyed place_name, vicinity,
 * lat, lng, place_id, icon and rating (absent when the place has no rating).
 */
public class PlaceJSONParser 
{
	public List<HashMap<String,String>> parse(JSONObject jObject) throws JSONException
	{
		List<HashMap<String,String>> places = new ArrayList<HashMap<String,String>>();
		JSONArray jPlaces = jObject.getJSONArray("results");
		
		for (int i = 0; i < jPlaces.length(); i++)
		{
			JSONObject jPlace = jPlaces.getJSONObject(i);
			JSONObject location = jPlace.getJSONObject("geometry").getJSONObject("location");
			
			HashMap<String,String> place = new HashMap<String,String>();
			place.put("place_name", jPlace.getString("name"));
			place.put("vicinity", jPlace.optString("vicinity"));
			place.put("lat", location.getString("lat"));
			place.put("lng", location.getString("lng"));
			place.put("place_id", jPlace.getString("place_id"));
			place.put("icon", jPlace.optString("icon"));
			if (jPlace.has("rating"))
			{
				place.put("rating", jPlace.getString("rating"));
			}
			places.add(place);
		}
		return places;
	}
}
