/*
 * Shows the details of one flight, picked by Global.flightInfoTag from the shared
 * Global.flightsSortedMap. onCreate sets the layout and the Up button, and either adds a banner ad
 * or hides the advert area. onResume refreshes the +1 button and then fills the text views from
 * the FSFlight getters. When Global.flightInfoAppName is set, it also shows a store link for a
 * companion app; otherwise it hides the link and logs the airport. Global's selection state has to
 * be in place before the activity resumes, and failures are reported through Global.FireException.
 */
package com.eldador.irishflightinfolib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

public class FlightInfo extends AppCompatActivity 
{

	protected static final String SETTINGS_INTENT = null;

	private PlusOneButton mPlusOneButton;
	/**
	 * Request code handed to the +1 button when onResume initialises it.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0;
		
	private static String m_flightTag = "";
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// This ID represents the Home or Up button. In the case of this
	    // activity, the Up button is shown.
	    switch (item.getItemId()) 
	    {
	        // Home finishes the activity; every item, home included, still goes on to the
	        // superclass, whose return value is the result.
	        case android.R.id.home:
	            // This is called when the Home (Up) button is pressed
	            // in the Action Bar.
	            finish();
	            break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    try
	    {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.flightinformation);
	
			mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

			// The free version appends a newly built banner from Global.getAd; the pro version
			// hides the advert container with GONE so it takes no layout space.
			if (!Global.is_proversion)
	    	{
				LinearLayout ll = (LinearLayout) findViewById(R.id.advertLayout);
				ll.addView(Global.getAd(this));
	    	}
			else
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.advertLayout);
				ll.setVisibility(View.GONE);
			}
			Global.logEvent("aGA4_FLIGHT_INFO", getApplicationContext());
	    }
		catch (Throwable t)
		{
			// A failure during setup is reported as a non-fatal analytics exception instead of
			// crashing, and the steps after the failing one are skipped.
			Global.FireException(t,getApplicationContext());
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		try
		{
			// The +1 button is refreshed on each resume; any failure here, such as the button
			// being absent from the layout, is ignored, and the flight details below are still
			// filled.
			String uriBeingRated = "http://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName();
			// Refresh the state of the +1 button each time the activity receives focus.
			mPlusOneButton.initialize(uriBeingRated, PLUS_ONE_REQUEST_CODE);	
		}
		catch (Throwable t)
		{
			
		}

		
		try
		{
			if ( Global.flightsSortedMap.size() == 0 )
			{
			}
			
			// The flight is looked up by the tag stored in Global; if the tag is absent or maps to
			// null, no views are filled and they keep their layout text.
			if (Global.flightsSortedMap.containsKey(Global.flightInfoTag))
			{
				FSFlight flight = Global.flightsSortedMap.get(Global.flightInfoTag);
				if (flight != null)
				{
					TextView airportInstallApp = (TextView) findViewById(R.id.textViewInstallApp);
					if (Global.flightInfoAppName != "")
					{
						// Store link for the companion app whose package is the
						// "com.eldador." prefix plus flightInfoAppName.
						Uri Link = Uri.parse("http://play.google.com/store/apps/details?id=com.eldador." + Global.flightInfoAppName);
						
			    		airportInstallApp.setTextColor(Color.BLACK);
			    		airportInstallApp.setLinkTextColor(Color.parseColor("#000080"));
			    		// The link is built as an HTML anchor whose text is the download string
			    		// followed by the city name and the code in brackets; the movement method
			    		// below makes it clickable.
			    		airportInstallApp.setText(Html.fromHtml("<a href=\"" + Link + "\">" + this.getString(R.string.downloadapp) + " " + Global.flightInfoCityName + " (" + Global.flightInfoCityCode + ")</a> "));
			    		airportInstallApp.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else
					{
						// Without a companion app name the link view is hidden and the airport is
						// logged instead; for country FR, code NCE and city Nice the event name is
						// aGA4_POSSIBLE2_FR_NCE_Nice.
						airportInstallApp.setVisibility(View.GONE);
						try
						{
			                Global.logEvent("aGA4_POSSIBLE2_" + Global.flightInfoCountry + "_" + Global.flightInfoCityCode + "_" + Global.flightInfoCityName, getApplicationContext());
			                
			                
						}
						catch (Throwable t)
						{
							
						}
					}
					
					//now we'll actually fill in the data
					TextView airportnames = (TextView) findViewById(R.id.textViewAirportNames);
					// The header joins the departure and arrival codes with an arrow and puts the
					// status string on a second line; the status also appears on its own below.
					airportnames.setText(flight.getDepartureAirportCityCode() + " ⇨ " + flight.getArrivalAirportCityCode() + "\n" + flight.getStatusString());
					
					TextView deptinfocity = (TextView) findViewById(R.id.textViewdeptinfocity);
					deptinfocity.setText(flight.getDepartureAirportCityCode() + " ⇨");
					
					TextView arriveinfocity = (TextView) findViewById(R.id.textViewarriveinfocity);
					arriveinfocity.setText("⇨ " + flight.getArrivalAirportCityCode());
					
					TextView status = (TextView) findViewById(R.id.textFlightStatus);
					status.setText(flight.getStatusString());
					
					TextView flightNum = (TextView) findViewById(R.id.textFlightNumber);
					flightNum.setText(flight.getFullSearchableFlightNumber());
					
					TextView schedEquipmentName = (TextView) findViewById(R.id.textScheduledEquipment);
					schedEquipmentName.setText(flight.getScheduledEquipmentName());

					TextView actualEquipmentName = (TextView) findViewById(R.id.textActualEquipment);
					actualEquipmentName.setText(flight.getActualEquipmentName());

					TextView tailNumber = (TextView) findViewById(R.id.textTailNumber);
					tailNumber.setText(flight.getTailNumber());
					
					TextView depAirport = (TextView) findViewById(R.id.textDeptAirportName);
					depAirport.setText(flight.getDepartureAirportName() + " [" + flight.getDepartureAirportCityCode() + "]");

					TextView depAirportCity = (TextView) findViewById(R.id.textDeptCity);
					depAirportCity.setText(flight.getDepartureAirportCityName() + ", " + flight.getDepartureAirportCountryName());

					TextView arrAirport = (TextView) findViewById(R.id.textArrivalAirportName);
					arrAirport.setText(flight.getArrivalAirportName() + " [" + flight.getArrivalAirportCityCode() + "]");
					
					TextView arrTerminal = (TextView) findViewById(R.id.textArrivalTerminal);
					arrTerminal.setText(flight.getArrivalTerminal());
					
					TextView flightPlanArrivalTime = (TextView) findViewById(R.id.flightPlanArrivalPlan);
					// Every time getter below is called with true, so all times on the page come
					// from the same form of call.
					flightPlanArrivalTime.setText(flight.getflightPlanPlannedArrival(true));
					
					TextView flightPlanDepartureTime = (TextView) findViewById(R.id.flightPlanDepartureTime);
					flightPlanDepartureTime.setText(flight.getflightPlanPlannedDeparture(true));
					
					TextView estimatedRunwayDeparture = (TextView) findViewById(R.id.estimatedRunwayDepartureTime);
					estimatedRunwayDeparture.setText(flight.getEstimatedRunwayDeparture(true));
					
					TextView estimatedRunwayArrival = (TextView) findViewById(R.id.estimatedRunwayArrivalTime);
					estimatedRunwayArrival.setText(flight.getEstimatedRunwayArrival(true));					

					TextView arrGate = (TextView) findViewById(R.id.textArrivalGate);
					arrGate.setText(flight.getArrivalGate());
					
					TextView arrAirportCity = (TextView) findViewById(R.id.textArrivalCity);
					arrAirportCity.setText(flight.getArrivalAirportCityName() + ", " + flight.getArrivalAirportCountryName());
					
					TextView depSchedTime = (TextView) findViewById(R.id.textSchedDeptTime);
					depSchedTime.setText(flight.getScheduledGateDeparture(true));
					
					TextView depEstTime = (TextView) findViewById(R.id.textEstimatedDeptTime);
					depEstTime.setText(flight.getEstimatedGateDeparture(true));
					
					TextView depActGateTime = (TextView) findViewById(R.id.textActualGateDepartureTime);
					depActGateTime.setText(flight.getActualGateDeparture(true));
					
					TextView depActRunwayTime = (TextView) findViewById(R.id.textActualRunwayDepartureTime);
					depActRunwayTime.setText(flight.getActualRunwayDeparture(true));

					
					TextView arrSchedTime = (TextView) findViewById(R.id.textSchedArrivalTime);
					arrSchedTime.setText(flight.getScheduledGateArrival(true));
					
					TextView arrEstTime = (TextView) findViewById(R.id.textEstimatedArrivalTime);
					arrEstTime.setText(flight.getEstimatedGateArrival(true));
					
					TextView arrActRunwayTime = (TextView) findViewById(R.id.textActualRunwayArrivalTime);
					arrActRunwayTime.setText(flight.getActualRunwayArrival(true));
					
					TextView arrActGateTime = (TextView) findViewById(R.id.textActualGateArrivalTime);
					arrActGateTime.setText(flight.getActualGateArrival(true));

					TextView depTerminal = (TextView) findViewById(R.id.textDeptTerminal);
					depTerminal.setText(flight.getDepartureTerminal());
					
					TextView depGate = (TextView) findViewById(R.id.textDeptGate);
					depGate.setText(flight.getDepartureGate());
					
					TextView arrBaggage = (TextView) findViewById(R.id.textArrivalBaggage);
					arrBaggage.setText(flight.getBaggage());
				}
			}
		}
		catch(Throwable t)
		{
			// A failure part way through leaves the views filled up to that point and is reported,
			// not rethrown.
			Global.FireException(t,getApplicationContext());
		}

	}

	/**
	 * Logs the request and opens the store page for the package formed from the fixed prefix plus
	 * appName; if no activity can handle the view intent, the error is reported instead of
	 * crashing.
	 */
	void installApp(String appName)
	{
		Global.logEvent("aGA4_Install_Other_App", getApplicationContext());
		Uri Link = Uri.parse("http://play.google.com/store/apps/details?id=com.eldador." + appName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Link);
		try
		{
			startActivityForResult(goToMarket, 0);
		}
		catch (ActivityNotFoundException t)
		{
			Global.FireException(t,getApplicationContext());
		}
	}
	
}
