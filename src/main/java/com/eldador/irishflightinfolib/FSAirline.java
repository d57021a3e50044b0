/*
 * Builds an airline record from one JSON object and exposes its fields through getters. The
 * constructor reads "fs" and "name" with getString, which throws when the key is missing, while
 * "icao", "iata" and "phoneNumber" are optional. Errors go to Global.FireException instead of
 * propagating, and any field not yet read keeps its empty-string start value.
 */
package com.eldador.irishflightinfolib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FSAirline {
	private String m_airlineFSCode = "";
	private String m_airlineICAOCode = "";
	private String m_airlineIATACode = "";
	private String m_phoneNumber = "";
	private String m_Name = "";
	private Context m_context = null;

	public FSAirline(JSONObject jo, Context context) {
		try {
			// Is assigned first so that both catch blocks below can pass the context on.
			m_context = context;
			// read the airline fields, falling back to the FlightStats code
			m_airlineFSCode = jo.getString("fs");
			if (jo.has("icao")) {
				m_airlineICAOCode = jo.getString("icao");
				if (m_airlineICAOCode == null) {
					m_airlineICAOCode = m_airlineFSCode;
				}
			} else {
				// A missing code falls back to the FS code, so {"fs":"ABC","iata":"AB"} gives ICAO
				// ABC and IATA AB.
				m_airlineICAOCode = m_airlineFSCode;
			}

			if (jo.has("iata")) {
				m_airlineIATACode = jo.getString("iata");
				if (m_airlineIATACode == null) {
					m_airlineIATACode = m_airlineFSCode;
				}
			} else {
				m_airlineIATACode = m_airlineFSCode;
			}

			m_Name = jo.getString("name");

			if (jo.has("phoneNumber")) {
				m_phoneNumber = jo.getString("phoneNumber");
			}
		} catch (JSONException t) {
			Global.FireException(t, m_context);
		} catch (Throwable t) {
			Global.FireException(t, m_context);
		}
	}

	public String getAirlineFSCode() {
		return m_airlineFSCode;
	}

	public String getAirlineICAOCode() {
		return m_airlineICAOCode;
	}

	public String getAirlineIATACode() {
		return m_airlineIATACode;
	}

	public String getPhoneNumber() {
		return m_phoneNumber;
	}

	public String getName() {
		return m_Name;
	}
}
