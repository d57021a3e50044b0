package com.eldador.irishflightinfolib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plane type record read from FlightStats JSON. Both fields start as "".
 */
public class FSEquipment {
	private String m_iata = "";
	private String m_Name = "";

	/**
	 * Simple object for equipment of a plane (plane type)
	 * 
	 * @param jo
	 *            this is the JSONObject that is prodived to the calling object
	 * @param context
	 *            the context for the request
	 */
	public FSEquipment(JSONObject jo, Context context) {
		try {
			// read the equipment fields
			m_iata = jo.getString("iata");
			// "name" is optional and falls back to an empty string.
			if (jo.has("name")) {
				m_Name = jo.getString("name");
				if (m_Name == null) {
					m_Name = "";
				}
			} else {
				m_Name = "";
			}

		} catch (JSONException t) {
			// If "iata" is missing, the error is reported and both fields stay "", so the getters
			// return empty strings rather than null.
			Global.FireException(t, context);
		} catch (Throwable t) {
			Global.FireException(t, context);
		}
	}

	/**
	 * returns the name of this equipment
	 * 
	 * @return the equipment name, or an empty string
	 */
	public String getName() {
		return m_Name;
	}

	/**
	 * gets to iata code for the equipment
	 * 
	 * @return the IATA code of the equipment
	 */
	public String getEquipmentIATACode() {
		return m_iata;
	}

}
