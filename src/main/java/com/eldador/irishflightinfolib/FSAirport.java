/*
 * Builds an airport record from one JSON object, with getters for code, name, city and country.
 * "fs" and "name" are required, and a missing one throws JSONException, which goes to
 * Global.FireException and leaves the later fields empty.
 */
package com.eldador.irishflightinfolib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FSAirport {
	private String m_airportCode = "";
	private String m_airportName = "";
	private String m_airportCity = "";
	private String m_airportCountry = "";
	private Context m_context = null;

	public FSAirport(JSONObject jo, Context context) {
		try {
			m_context = context;
			// read the airport fields
			m_airportCode = jo.getString("fs");
			m_airportName = jo.getString("name");

			if (jo.has("city")) {
				// The city is upper-cased with the default locale, so "london" becomes LONDON.
				// Without a city, the name is used as it is, not upper-cased.
				m_airportCity = jo.getString("city").toUpperCase();
			} else {
				m_airportCity = m_airportName;
			}

			if (jo.has("countryName")) {
				m_airportCountry = jo.getString("countryName").toUpperCase();
			} else {
				m_airportCountry = "";
			}
		} catch (JSONException t) {
			Global.FireException(t, m_context);
		} catch (Throwable t) {
			Global.FireException(t, m_context);
		}

	}

	public String getAirportcode() {
		return m_airportCode;
	}

	public String getAirportName() {
		return m_airportName;
	}

	public String getAirportCity() {
		return m_airportCity;
	}

	public String getAirportCountry() {
		return m_airportCountry;
	}
}
