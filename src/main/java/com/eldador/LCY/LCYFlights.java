/*
 * Supplies the fixed settings that FlightStatsInfoSuper reads through overrides for one airport:
 * code, time zone, map centre and zoom, outside links, and the app id and key. Each getter returns
 * a literal or a string resource, so nothing here holds state or needs calls in any order.
 */
package com.eldador.LCY;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;

import java.util.TimeZone;

public class LCYFlights extends FlightStatsInfoSuper {
	// change the following to your airport code for FlightStats
	@Override
	public String getAirportCode() {
		return "LCY";
	}
	
	/**
	 * TimeZone.getTimeZone returns GMT for an ID it does not recognise rather than failing, so a
	 * misspelt zone here would go unnoticed outside summer time.
	 */
	@Override
	public TimeZone getAirportTimeZone() { return TimeZone.getTimeZone("Europe/London"); }
	
	@Override
	public boolean hasProVersion() { return true; }
	
	@Override
	public String getAirportOfficialWebPage() {
		return getResources().getString(R.string.OFFICIALWEBSITE_LCY);		
	}
	
	@Override
	public boolean useIATACodes() {
		return true;
	}
	
	@Override
	public String getWeatherURL() {
		return "http://m.bbc.com/weather/6296599";
	}
	
	@Override
	public String getProInstallURL() {
		return "http://play.google.com/store/apps/details?id=com.eldador.LCYPro";
	}		
	
	@Override
	public String getAirportWikipediaPage() {
		return getResources().getString(R.string.WIKIPEDIA_LCY);
	}			
	
	@Override
	public String getAirportTwitterFeed() {
		return getResources().getString(R.string.TWITTER_LCY);
	}
	
	@Override
	public double getAirportLatitude() { return 51.503988; }
	
	@Override
	public double getAirportLongitude() { return 0.048761; }
	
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
