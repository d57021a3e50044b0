/*
 * Hosts the airport chooser. onCreate sets the layout, passes the ad unit ids to Global and hooks
 * the spinner so that each selection calls showAirport, which swaps the container's fragment for
 * the airport at that position. The options menu is inflated once, and its choices go to whatever
 * FlightStatsInfoSuper fills the container at that moment, so the menu always acts on the airport
 * last chosen. While EmptyFragment is shown, every menu item falls through to the superclass.
 */
package com.eldador.londonflightsinformation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.eldador.LCY.LCYFlights;
import com.eldador.LTN.LTNFlights;
import com.eldador.gatwickairportflights.LGWFlights;
import com.eldador.heathrowairportflights.LHRFlights;
import com.eldador.irishflightinfolib.EmptyFragment;
import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.Global;
import com.eldador.irishflightinfolib.R;

/**
 * The start screen: an airport spinner above the fragment of the airport chosen. Position 0 is a
 * prompt and shows EmptyFragment.
 */
public class MainActivity extends AppCompatActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Any Throwable thrown during setup, such as a missing view, is handed to
		// Global.FireException instead of escaping onCreate.
		try
		{
			setContentView(R.layout.activity_main);
			Global.InitAds(getString(R.string.banner_ad_unit_id), getString(R.string.interstitial_ad_unit_id));
			Global.InitInter(this);
			
			Spinner airportSpinner = (Spinner) findViewById(R.id.airportSpinner);
			// The spinner also reports its first selection, so position 0 puts EmptyFragment in
			// the container at start, which MainActivityTest checks after idling the looper.
			airportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
				{
					showAirport(position);
				}
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
		}
		catch (Throwable t)
		{
			Global.FireException(t, getApplicationContext());
		}
	}
	
	void showAirport(int position)
	{
		Fragment airport;
		// Positions follow the spinner entries: 1 LHR, 2 LGW, 3 LCY and 4 LTN, as MainActivityTest
		// checks through getAirportCode. Position 0, or any other value, gets EmptyFragment.
		switch (position)
		{
			case 1: airport = new LHRFlights(); break;
			case 2: airport = new LGWFlights(); break;
			case 3: airport = new LCYFlights(); break;
			case 4: airport = new LTNFlights(); break;
			default: airport = new EmptyFragment();
		}
		// replace drops the previous airport's fragment, so only one airport lives in the
		// container. The commit is asynchronous, so the new fragment appears only once the main
		// looper runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, airport).commit();
	}
	
	/**
	 * Called by the framework and again by the airport fragment, so the items are added once.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// menu_places marks that menu_main is already in the menu, and checking one of its items
		// is enough.
		if (menu.findItem(R.id.menu_places) == null)
		{
			getMenuInflater().inflate(R.menu.menu_main, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The fragment is looked up on every click rather than kept, so a handler never reaches an
		// airport that has been replaced.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// With EmptyFragment shown, or with no fragment yet, the item goes straight to the
		// superclass.
		if (!(shown instanceof FlightStatsInfoSuper))
		{
			return super.onOptionsItemSelected(item);
		}
		FlightStatsInfoSuper airport = (FlightStatsInfoSuper) shown;
		int i = item.getItemId();
		if (i == R.id.menu_places) {
			airport.ShowPlaces();
		} else if (i == R.id.menu_weather) {
			airport.showWeather();
		} else if (i == R.id.menu_wikipedia) {
			airport.showAirportWikipedia();
		} else if (i == R.id.menu_officialwebsite) {
			airport.showOfficialWebsite();
		} else if (i == R.id.menu_airporttwitter) {
			airport.showAirportTwitter();
		} else if (i == R.id.menu_bookhotel) {
			airport.bookHotel();
		} else if (i == R.id.menu_uber) {
			airport.bookUBER();
		} else if (i == R.id.menu_uberapp) {
			airport.bookUBERWEBSITEONLY();
		} else if (i == R.id.menu_emaildeveloper) {
			airport.emailDeveloper();
		} else {
			// Other ids, such as menu_filter, menu_settings and menu_refresh that the tests click,
			// return the superclass's answer and are not handled here.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
