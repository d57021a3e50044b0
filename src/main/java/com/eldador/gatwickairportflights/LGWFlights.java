/*
 * Overrides the getters of FlightStatsInfoSuper with fixed values for a single airport: its map
 * centre and zoom, code, time zone, web, wiki and feed links, and the app id and key. Each getter
 * either returns a literal or looks up a string resource, and no state is shared.
 */
package com.eldador.gatwickairportflights;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;

import java.util.TimeZone;

public class LGWFlights extends FlightStatsInfoSuper {
	@Override
	public double getAirportLatitude() { return 51.1554; }
	
	@Override
	public double getAirportLongitude() { return -0.161; }
	
	/**
	 * This is one lower than the 15 that LCYFlights, LTNFlights and LHRFlights return.
	 */
	@Override
	public int getMapZoomLevel() { return 14; }
	
	// change the following to your airport code for FlightStats
	@Override
	public String getAirportCode() {
		return "LGW";
	}
	
	@Override
	public TimeZone getAirportTimeZone() { return TimeZone.getTimeZone("Europe/London"); }	
	
	@Override
	public boolean useIATACodes() {
		return true;
	}
	
	@Override
	public boolean hasProVersion() { return true; }	
	
	@Override
	public String getWeatherURL() {
		return "http://m.bbc.com/weather/6296598";
	}
	
	@Override
	public String getProInstallURL() {
		return "http://play.google.com/store/apps/details?id=com.eldador.gatwickairportflightspro";
	}
	
	@Override
	public String getAirportWikipediaPage() {
		return getResources().getString(R.string.WIKIPEDIA_LGW);
	}
	
	@Override
	public String getAirportOfficialWebPage() {
		return getResources().getString(R.string.OFFICIALWEBSITE_LGW);		
	}
	
	@Override
	public String getAirportTwitterFeed() {
		return getResources().getString(R.string.TWITTER_LGW);
	}		
	
	/**
	 * Returns the same id string as LCYFlights, LTNFlights and LHRFlights. getFSAppKey below also
	 * matches theirs.
	 */
	@Override
	public String getFSAppId() {
		return "YOUR_FS_APP_ID";
	}
	
	@Override
	public String getFSAppKey() {
		return "YOUR_FS_APP_KEY";
	}
	
}
