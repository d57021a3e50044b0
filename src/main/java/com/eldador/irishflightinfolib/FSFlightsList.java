/*
 * Declares date, hour-range, validity and list-type fields with defaults; the constructor accepts
 * JSON, a list type and a context but assigns none of them.
 */
package com.eldador.irishflightinfolib;

import android.content.Context;

import org.json.JSONObject;

public class FSFlightsList
{
	private int m_year = 0;
	private int m_month = 0;
	private int m_day = 0;
	private int m_numhours = 0;
	private int m_starthour = 0;
	private boolean m_isvalid = true;
	private String m_ListType = "";
	private Context m_context;
	
	public FSFlightsList(final JSONObject jo, final String listType, final boolean isIATACode, final Context context)
	{
        
	}
};
