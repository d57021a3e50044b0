/*
 * Binds FlightStatsInfoSuper to one airport by overriding its getters with constants. These cover
 * the code, the official, wiki and feed pages from string resources, the time zone, weather and
 * store links, the map centre and zoom, and the app id and key. No state is held and no call order
 * matters.
 */
package com.eldador.heathrowairportflights;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;

import java.util.TimeZone;

public class LHRFlights extends FlightStatsInfoSuper {
	@Override
	public String getAirportCode() {
		return "LHR";
	}
	
	@Override
	public String getAirportOfficialWebPage() {
		return getResources().getString(R.string.OFFICIALWEBSITE_LHR);		
	}
	
	/**
	 * An ID that TimeZone.getTimeZone does not recognise yields GMT instead of an error, so any
	 * edit to this string must keep a valid zone name.
	 */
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
		return "http://m.bbc.com/weather/2647216";
	}
	
	@Override
	public String getProInstallURL() {
		return "http://play.google.com/store/apps/details?id=com.eldador.heathrowairportflightspro";
	}		
	
	@Override
	public String getAirportWikipediaPage() {
		return getResources().getString(R.string.WIKIPEDIA_LHR);
	}			
	
	@Override
	public String getAirportTwitterFeed() {
		return getResources().getString(R.string.TWITTER_LHR);
	}	
	
	@Override
	public double getAirportLatitude() { return 51.471774; }
	
	@Override
	public double getAirportLongitude() { return -0.453746; }
	
	@Override
	public int getMapZoomLevel() { return 15; }
	
	@Override
	public String getFSAppId() {
		return "YOUR_FS_APP_ID";
	}
	
	@Override
	public String getFSAppKey() {
		return "YOUR_FS_APP_KEY";
	}
	
}
