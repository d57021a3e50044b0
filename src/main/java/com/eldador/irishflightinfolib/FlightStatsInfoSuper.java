/*
 * Shows one airport's arrivals or departures as a scrollable table inside a support Fragment, with
 * each subclass supplying the airport's code, location, time zone and page addresses through
 * abstract methods. A fetch runs as an AsyncTask: onPreExecute reads the spinners and saved
 * preferences on the UI thread, the background step downloads a gzip JSON response for a six-hour
 * window, ReLoad parses it into airline, airport, equipment and app maps plus the shared
 * Global.flightsSortedMap, and onPostExecute filters those flights into rows coloured by status
 * and scrolls near the current time. Fields such as querySucceeded, queryErrorCode and the filter
 * strings carry state between these steps, so setTimeDropDownToLocalTime must fill the slot tables
 * before RefreshList runs. The rest builds the options menu, launches helper screens and external
 * pages, and reacts to their results.
 */
package com.eldador.irishflightinfolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FlightStatsInfoSuper extends Fragment 
{	
	/**
	 * Progress and selector panels, looked up lazily in onProgressUpdate and swapped around each
	 * fetch; the row click handlers ignore taps while the progress panel is visible.
	 */
	private View m_progresslayout;
	private View m_selectorLayout;
	
	/**
	 * Launch counter read from preferences in onStart; the consent dialog's OK handler reads it
	 * again when tapped and stores it plus one.
	 */
	private long m_launchCount = 0;

	/**
	 * Airport code to app name suffix; an empty value means the code itself is the suffix, as the
	 * row click handlers apply before calling installApp. A far-end city code present here gets a
	 * download icon in its row.
	 */
	private final LinkedHashMap<String, String> appInstallMap = new LinkedHashMap<String, String>();
	
	/**
	 * Airline records from the response appendix, keyed by FS code; the getAirline lookups below
	 * read it and fall back when a code is absent.
	 */
	private final LinkedHashMap<String, FSAirline> airlinesMap = new LinkedHashMap<String, FSAirline>();
	
	/**
	 * Aircraft records keyed by equipment IATA code, rebuilt from each response that has an
	 * equipments array.
	 */
	private final LinkedHashMap<String, FSEquipment> equipmentsMap = new LinkedHashMap<String, FSEquipment>();
	
	/**
	 * Airport records keyed by airport code; getAirportFromCode returns null for any code not in
	 * the latest response.
	 */
	private final LinkedHashMap<String, FSAirport> airportsMap = new LinkedHashMap<String, FSAirport>();
	
	/**
	 * Terminal label to background colour, filled on first use by getTerminalBackgroundColor; keys
	 * match exactly and case-sensitively.
	 */
	private final LinkedHashMap<String,Integer> terminalColorMap = new LinkedHashMap<String,Integer>();
	
	/**
	 * Hour of day at the airport (0-23) to the time spinner slot that covers it today, used to
	 * preselect the current window.
	 */
	private final LinkedHashMap<Integer,Integer> hourSlotMap = new LinkedHashMap<Integer,Integer>();
	/**
	 * Per spinner slot (0-11): start hour, window length, cache setting sent to the server, and
	 * day offset from today. All four tables need an entry for every slot, because onPreExecute
	 * unboxes their values and a missing slot would throw.
	 */
	private final LinkedHashMap<Integer,Integer> timespinnerStartHour = new LinkedHashMap<Integer,Integer>();
	private final LinkedHashMap<Integer,Integer> timespinnernumHours = new LinkedHashMap<Integer,Integer>();
	private final LinkedHashMap<Integer,Integer> timespinnerCacheSetting = new LinkedHashMap<Integer,Integer>();
	private final LinkedHashMap<Integer,Integer> timespinnerStartDate = new LinkedHashMap<Integer,Integer>();
	
	/**
	 * Status cell backgrounds: green once landed or departed, orange and red for delays above 30
	 * and 45 minutes, red for cancelled or diverted, blue for scheduled and estimated.
	 */
	private final int LANDED_DEPARTED = Color.parseColor("#336600");
	private final int SMALL_DELAY = Color.parseColor("#CC6600");
	private final int BIG_DELAY = Color.parseColor("#990000");
	private final int CANCELLED_DIVERTED = Color.parseColor("#990000");
	private final int ESTIMATED = Color.parseColor("#336699");
	private final int SCHEDULED = Color.parseColor("#336699");

	/**
	 * Set on the UI thread in onPreExecute when a network is present; when false, doInBackground
	 * skips the fetch and onPostExecute shows the no-internet dialog.
	 */
	private boolean mainThreadRan = false;
		
	/**
	 * Flight table bound once in onStart; onPostExecute clears and refills it on each successful
	 * fetch.
	 */
	private TableLayout m_tlayout = null;
	
	/**
	 * Scroll container of the table; the layout listener added in onPostExecute scrolls it to the
	 * current-time row.
	 */
	private ScrollView m_scrollView = null; 
	
	/**
	 * Active row filters applied in onPostExecute; onResume copies them from preferences and an
	 * empty string turns a filter off. The starting value differs from an empty saved filter, so
	 * the first onResume copies the saved set in.
	 */
	private String m_city1Filter = "93384467368744693";
	private String m_flightNo1Filter = "93384467368744693";
	private String m_terminal1Filter = "93384467368744693";
	private String m_gate1Filter = "93384467368744693";
	/**
	 * 0 shows all flights, 1 only domestic ones, and any other value only non-domestic ones.
	 */
	private int m_flightType1Filter = 0;
	/**
	 * Readable summary of the saved filters, rebuilt in onPreExecute and appended to the
	 * no-flights toast.
	 */
	private String m_filterMessage = "";
	/**
	 * Either arr or dep; decides which end of each flight is shown and how flight keys are built.
	 */
	private String m_ListType = "arr";
	/**
	 * Written by the background fetch and read by onPostExecute; AsyncTask runs doInBackground to
	 * completion before onPostExecute, so the UI thread sees the final values.
	 */
	private boolean querySucceeded = false;
	private boolean informationHasChanged = true;
	private String queryErrorCode = "";
			
	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so each
	 * value must stay distinct from the others.
	 */
	private static final int RATE_ACTIVITY_CONST = 1;
	private static final int SHARE_ACTIVITY_CONST = 2;
	private static final int MARKET_ACTIVITY_CONST = 3;
	private static final int WEATHER_ACTIVITY_CONST = 4;
	private static final int SETTINGS_ACTIVITY_CONST = 5;
	private static final int REQUEST_PLACE_PICKER = 13;
	private static final int FLIGHTDETAILS_ACTIVITY_CONST = 6;
	private static final int MAP_ACTIVITY_CONST = 7;
	private static final int BOOKHOTEL_ACTIVITY_CONST = 8;
	private static final int UBER_ACTIVITY_CONST = 9;
	private static final int AIRPORT_INFO_ACTIVITY_CONST = 10;
	private static final int TRANSPORT_INFO_ACTIVITY_CONST = 11;
	private static final int TWITTER_ACTIVITY_CONST = 12;
	private static final int OFFICIALWEBSITE_ACTIVITY_CONST = 16;
	private static final int REPORTBUG_ACTIVITY_CONST = 14;
	private static final int HELPTRANSLATE_ACTIVITY_CONST = 15;
	private static final int CONSENTWEBSITE_ACTIVITY_CONST = 17;

	/**
	 * Filter screen code; a RESULT_OK return from it triggers a refresh.
	 */
	private static final int FILTER_ACTIVITY_CONST = 0;
	
	/**
	 * Per-airport values each concrete subclass returns. This class reads the airport code,
	 * coordinates, map zoom, time zone and page addresses from them, and passes useIATACodes into
	 * every FSFlight it builds.
	 */
	public abstract boolean useIATACodes();
	public abstract String getFSAppId();
	public abstract String getFSAppKey();
	public abstract String getAirportCode();
	public abstract double getAirportLongitude();
	public abstract double getAirportLatitude();
	public abstract TimeZone getAirportTimeZone();
	public abstract String getAirportWikipediaPage();
	public abstract String getAirportOfficialWebPage();
	public abstract String getAirportTwitterFeed();
	public abstract int getMapZoomLevel();
	public abstract String getWeatherURL();
	
	/**
	 * getProInstallURL is the address getProVersion opens; hasProVersion decides whether a non-pro
	 * build shows any options menu at all.
	 */
	public abstract String getProInstallURL(); 

	public abstract boolean hasProVersion();
	
	/**
	 * Guards the body of onStart, which returns early once this is false, so its setup happens
	 * once per fragment instance.
	 */
	private boolean firstFragmentStart = true;
	
	/**
	 * Request window chosen in onPreExecute from the selected slot and read by doInBackground to
	 * build the query.
	 */
	private int m_startHour = 0;
	private int m_numHours = 0;
	private int m_cachesetting = 10;
	private int m_startDay = 0;
	
	/**
	 * Today's slot for the current airport hour, set in setTimeDropDownToLocalTime; onPreExecute
	 * compares the selected slot with it to choose the cache setting.
	 */
	private int m_currentHourSlot = 0;
	private int m_currentHour = 0;
	
	/**
	 * Runs one fetch: onPreExecute captures UI state, doInBackground downloads and parses on a
	 * worker thread, and onPostExecute rebuilds the table, with progress codes driving the panels.
	 * A task can execute once, so RefreshList creates a new instance each time.
	 */
	private class getflightinfo extends AsyncTask<String, Integer, Integer> 
	{	
        /**
         * Progress codes: 0 starts a fetch (progress panel shown, selector hidden, connecting
         * text), 999999 ends it (panels swapped back), 555555 means the download is done and
         * parsing starts, and any other value is the download chunk counter. Errors, such as
         * getView() returning null once the view is gone, are swallowed.
         */
        protected void onProgressUpdate(Integer... progress) 
        {
        	try
        	{
	            if (m_progresslayout ==null)
	            {
	            	m_progresslayout = getView().findViewById(R.id.panelProgress);
	            }

	            if (m_selectorLayout ==null)
	            {
	            	m_selectorLayout = getView().findViewById(R.id.panelSelector);
	            }
	            
	            if (progress[0] == 0)
	            {
		        	 m_progresslayout.setVisibility(View.VISIBLE);
		        	 m_selectorLayout.setVisibility(View.GONE);
		        	 TextView tc = (TextView)getView().findViewById(R.id.textViewDescription);
		        	 String connString = getActivity().getApplicationContext().getString(R.string.STATUS_CONNECTING);
		     	 	 tc.setText(connString);
	            }
	            else
	        	 if (progress[0] == 999999)
	        	 {
	        		 m_selectorLayout.setVisibility(View.VISIBLE);
		        	 m_progresslayout.setVisibility(View.GONE);	        		 
	        	 }
	        	 else if (progress[0] == 555555)
	        	 {
	        		 TextView tc = (TextView)getView().findViewById(R.id.textViewDescription);
	        		 String procString = getActivity().getApplicationContext().getString(R.string.STATUS_PROCESSING);
	     	 		 tc.setText(procString);
	        	 }
	        	 else	        	 
	        	 {
	        		 TextView tc = (TextView)getView().findViewById(R.id.textViewDescription);
	        		 String procString = getActivity().getApplicationContext().getString(R.string.STATUS_PROCESSING);	        	 
	        		 // Counters arrive in steps of three, so the text alternates: 3 is odd and
	        		 // shows the plain text, 6 is even and shows it wrapped in colons, which makes
	        		 // it blink while data arrives.
	        		 if (progress[0] % 2 == 0)
	        			 tc.setText(": " + procString + " :");
	        		 else
	        			 tc.setText(procString);
	        	 }	        	 
        	}
        	catch (Throwable t)
        	{
        	}
        }
    	    	
        protected void onPreExecute() 
        {
			try
			{
	            // Shows the progress panel first so the fetch visibly starts even when it ends at
	            // once for lack of a network.
	            publishProgress( 0 );
	
	            // check that we have network connectivity
	            if ( !isNetworkConnected() )
	            {
	            	mainThreadRan = false;
	            }
	            else
	            {	       
	            	// All UI reads happen here on the UI thread, because doInBackground only sees
	            	// the fields set below.
	            	mainThreadRan = true;
	            	
		        	// now update the filter message
		            SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("HorseboxFlights", getActivity().MODE_PRIVATE);
		            // These saved values only build the summary message; rows are filtered by the
		            // fields onResume copied, not by these locals.
		            String city1Filter = settings.getString("City1", "");
		            String flightno1Filter = settings.getString("FlightNo1", "");
		            String term1Filter = settings.getString("Term1", "");
		            String gate1Filter = settings.getString("Gate1", "");
		            
		            m_filterMessage = "";
		            if (city1Filter.length()>0) 
		            	m_filterMessage += "\n" + getString(R.string.filter_city) + " [" + city1Filter + "]";
		            
		            if (flightno1Filter.length()>0) 
		            	m_filterMessage += "\n" + getString(R.string.flight_number) + " [" + flightno1Filter + "]";
		            
		            if (term1Filter.length()>0) 
		            	m_filterMessage += "\n" + getString(R.string.filter_terminal) + " [" + term1Filter + "]";
		            
		            if (gate1Filter.length()>0) 
		            	m_filterMessage += "\n" + getString(R.string.Gate) + " [" + gate1Filter + "]";
	
		            // Marks the filter as changed only when the summary differs, ignoring case,
		            // from the last one stored in Global.
		            Global.isDirtyFilter = false;
		            if (! (m_filterMessage.equalsIgnoreCase(Global.currentFilter) )) 
		            {
		            	Global.currentFilter = m_filterMessage;
		            	Global.isDirtyFilter = true;
		            }
		            
		            getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		            // work out what kind of flight list we want - arrivals or departures
		            Spinner listTypeSpinner = (Spinner)getView().findViewById(R.id.listTypeSpinner);
		        	// Spinner position 0 means arrivals and any other position departures.
		        	int listPos = listTypeSpinner.getSelectedItemPosition();
		        	if (listPos == 0)
		        		setListType("arr");
		        	else
		        		setListType("dep");
		        	
	            	// The chosen list type is saved so setTimeDropDownToLocalTime can restore the
	            	// spinner on the next start.
	            	SharedPreferences listTypeSettings = getActivity().getApplicationContext().getSharedPreferences("HorseboxFlights", getActivity().MODE_PRIVATE);
	            	SharedPreferences.Editor prefEditor = listTypeSettings.edit();
	            	prefEditor.putString("ListType", getListType());
	            	prefEditor.apply();
	
	            	Spinner timeSpinner = (Spinner)getView().findViewById(R.id.timesSpinner);
		        	int timeSlot = timeSpinner.getSelectedItemPosition();
		
		        	// Worked example: slot 9 gives start hour 6, a six-hour window, a day offset
		        	// of 1 (tomorrow) and cache setting 77, unless one of the overrides below
		        	// applies.
		        	m_startHour =timespinnerStartHour.get(timeSlot);
		        	m_startDay= timespinnerStartDate.get(timeSlot);
		        	m_numHours= timespinnernumHours.get(timeSlot);
		        			
		            m_cachesetting = timespinnerCacheSetting.get(timeSlot);

		            // The slot holding the current hour sends 1 and the slots just before or after
		            // it send 2. At 14:00 the current slot is 6, so choosing 5 or 7 sends 2 while
		            // choosing 4 sends the table's 10.
		            if (timeSlot == m_currentHourSlot) 
		            	m_cachesetting = 1;
		            if (timeSlot - m_currentHourSlot == 1 || m_currentHourSlot - timeSlot == 1) 
		            	m_cachesetting = 2;
	            }
			}
			catch(Throwable t)
			{
				// Any failure here is reported; if it comes after mainThreadRan was set, the fetch
				// still runs with the window values left by the previous fetch.
				Global.FireException(t, getActivity().getApplicationContext()); 			
			}
        }

	    // fetches the flight list over HttpURLConnection
		private JSONObject doInBackgroundAndroidHttpURLConnection(String urlString) 
		{
			StringBuilder responseStrBuilder = null;
			JSONObject returnedJSON = null;

			BufferedReader in = null;
			InputStream		is = null;
			HttpURLConnection urlConnection = null;
			
			// Set before the request, so after any fetch onPostExecute treats the data as changed
			// and rebuilds the table.
			informationHasChanged = true;
			
			try 
			{
				try
				{
					ConnectivityManager cm = (ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					cm.getActiveNetworkInfo();
				}
				catch (Throwable ignored) {}
				
				URL url = new URL(urlString);
			    urlConnection = (HttpURLConnection) url.openConnection();
			    
			    try
			    {
			    	// Connecting and reading each time out after 20 seconds and end in the
			    	// SocketTimeoutException branch. A failure while setting these is ignored and
			    	// the request goes ahead with defaults.
			    	urlConnection.setConnectTimeout(20000);
			    	urlConnection.setReadTimeout(20000);
			    	urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			    	urlConnection.setRequestProperty("Accept", "*/*");
			    	urlConnection.setRequestProperty("http.keepAlive", "false");			    	
			    	urlConnection.setRequestProperty ("Accept-Encoding", "gzip");
			    }
			    catch (Throwable ignored) {}

			    is = urlConnection.getInputStream();
			    
			    // The body is always read as gzip, so the server must compress it; an uncompressed
			    // body fails when the stream is wrapped or read and ends in the catch-all branch.
			    GZIPInputStream gzipInputStream = new GZIPInputStream(is);
			    
			    responseStrBuilder = new StringBuilder();
			    in = new BufferedReader(new InputStreamReader(gzipInputStream, "UTF-8"));
		        int counter = 0;
		        char buff[] = new char[4096];
		        
			    // Reads up to 4096 chars per call and publishes the counter on every third read,
			    // so a body taking eight reads publishes 3 and 6.
			    for (int n; (n = in.read(buff)) != -1;) 
			    {
			        responseStrBuilder.append(buff, 0, n);
			        counter++;
			        if (counter % 3 == 0) publishProgress(counter);
			    } 
		        
		        // Tells onProgressUpdate that downloading is done and JSON parsing begins.
		        publishProgress(555555);
		        
				// The whole body must be one JSON object; an array or malformed text throws
				// JSONException.
				returnedJSON =  new JSONObject(responseStrBuilder.toString());
				
				if (in != null) 
				{
					in.close();
				}
				// Reached only when both the download and the parse succeed.
				querySucceeded = true;
			}
			catch (SocketTimeoutException e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot + "[Connection Timeout]";
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}
			}
			catch(ConnectException e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot;
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}
			}
			catch(SocketException e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot;
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}
			}
			catch(JSONException e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot;
				
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}						
			}
			catch(UnknownHostException e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot;
				
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}						
			}
			catch(FileNotFoundException e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot;
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}						
			}
			catch(Throwable e)
			{
				returnedJSON = null;
				querySucceeded = false;
				queryErrorCode = Global.WiFiHotSpot;
				if (!Global.HTTPUrlExceptionAlreadyReported)
				{
					Global.HTTPUrlExceptionAlreadyReported = true;
					Global.FireException(e, getActivity().getApplicationContext());
				}						
			}
			finally
			{
				// Closing the raw stream and disconnecting run on every path; failures while
				// closing are ignored.
				try 
				{ 						
					if (is != null) 
					{
						is.close();
					}
					
					if (urlConnection != null)
					{
						urlConnection.disconnect();
					}
				} 
				catch (Throwable t) 
				{							
				}
			}
		
			return(returnedJSON);
		}
		
		/**
		 * Runs on a worker thread and returns 0 in every case; results travel through
		 * querySucceeded, queryErrorCode and the maps that ReLoad fills.
		 */
		protected Integer doInBackground(String... params) 
		{
		    int count = 0;
		    
		    if (mainThreadRan)
		    {		    
		      	// fetch the flights based on the settings read in onPreExecute
		        querySucceeded = false;
		        // Cleared first so an error text from an earlier fetch is not shown after this
		        // one.
		        queryErrorCode = "";
		        
			    // The date is worked out in the airport's time zone, so near midnight it can
			    // differ from the phone's own date.
			    TimeZone airportTimeZone = getAirportTimeZone(); 
				Calendar airportCal = new GregorianCalendar();
				airportCal.setTimeZone(airportTimeZone);
		
				// Day offset from the slot, -1, 0 or 1. Calendar rolls month and year over, so -1
				// on the first day of a month yields the previous month's last day.
				airportCal.add(Calendar.DATE, m_startDay);
		
				int airportYear = airportCal.get(Calendar.YEAR);
				int airportMonth = airportCal.get(Calendar.MONTH) + 1;  // because January = 0
				int airportDay = airportCal.get(Calendar.DATE);		        
		        
    	        // The query starts with two fixed parameters, then adds the airport code, cache
    	        // setting, list type, airport-local year, month (1-12), day, start hour and window
    	        // length. Example: departures in slot 5 today send listtypeval=dep, hourval=6 and
    	        // numhoursval=6.
    	        String searchUrl = getInfoURL() + "?pword1=PASSWORD1_PLACEHOLDER&pword2=PASSWORD2_PLACEHOLDER";
    	        searchUrl += "&airportcodeval=" + getAirportCode();
    	        searchUrl += "&cachesetting=" + m_cachesetting;
    	        searchUrl += "&listtypeval=" + getListType() ;
    	        searchUrl += "&yearval=" + airportYear;
    	        searchUrl += "&monthval=" + airportMonth;
    	        searchUrl += "&dayval=" + airportDay;
    	        searchUrl += "&hourval=" + m_startHour;
    	        searchUrl += "&numhoursval=" + m_numHours;
    	        
		        JSONObject returnedJSON = doInBackgroundAndroidHttpURLConnection(searchUrl);

		        // A null result means the download helper has already set the error state.
		        if (returnedJSON != null)
		        {
		        	// first, lets see if any error exists
		        	if (returnedJSON.has("error") == true)
					{									        		
		        		String jsonString = returnedJSON.toString();
		        		if (jsonString.contains("DATE_OUT_OF_RANGE"))
		        		{
	    	        		querySucceeded = false;
	    	        		queryErrorCode = getActivity().getApplicationContext().getString(R.string.invalid_phone_date);
		        		}			        		
		        		else
		        		{
		    	        		querySucceeded = false;
		    	        		queryErrorCode = getActivity().getApplicationContext().getString(R.string.invalid_server_response);
		        		}
					}
		        	else
		        	{
		        		if (returnedJSON != null)
		        		{
		        			// Parsing fills the shared maps on this worker thread; rows are only
		        			// built later, on the UI thread, in onPostExecute.
		        			ReLoad(returnedJSON, getListType(), useIATACodes());
		        		}
		        	}
		        }
		    }
		    
		    return count;
		}
		       
		/**
		 * Picks one of three outcomes: no network gives a dialog, success rebuilds the rows, and
		 * failure gives a dialog with the error text. The finally block restores the selector
		 * panel after each of them.
		 */
		protected void onPostExecute(Integer result) 
		{
			try
			{
				if ( !(mainThreadRan) )
		    	{
					// The dialog's OK button only closes it.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());		
				 
					alertDialogBuilder.setTitle("Error");
					alertDialogBuilder.setMessage(Global.error_nointernet)
						.setCancelable(false)
						.setIcon(R.drawable.ic_signal_cellular_connected_no_internet_4_bar_white_36dp)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() 
						   {
								public void onClick(DialogInterface dialog,int id) 
								{					
								}
						   });
		 
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
		    	}
		        else if (querySucceeded == true)
				{
		        	// The download helper sets this true on every fetch, so a successful fetch
		        	// rebuilds the table.
		        	if (informationHasChanged)
		        	{
		        		m_tlayout.removeAllViews();
		        			        	
		        		// Rows follow the iteration order of the shared map, whose keys begin with
		        		// the scheduled date string built in populateFlights.
		        		Iterator<FSFlight> itr = Global.flightsSortedMap.values().iterator();
		        		
					    TimeZone airportTimeZone = getAirportTimeZone(); 
						Calendar airportCal = new GregorianCalendar();
						airportCal.setTimeZone(airportTimeZone);
				            
						// Current airport time as zero-padded HH:mm, compared below with each
						// flight's scheduled time to find where to scroll.
						m_currentHour = airportCal.get(Calendar.HOUR_OF_DAY);
		
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
						sdf.setTimeZone(airportTimeZone);
						String currentTimeStr = sdf.format(airportCal.getTime());

						int rowCount = 0;
						
						// Once one row fails to build, later failures are not reported, so a bad
						// response logs one exception instead of one per row.
						boolean logGetRowFlightException = true;
						
				        while (itr.hasNext()) 
				        {				        
					        FSFlight rowFlight = itr.next();

					        // Each active filter is a case-insensitive substring match after
					        // trimming. The city filter checks the far end, the origin for
					        // arrivals and the destination for departures; a filter of par keeps
					        // any row whose city text contains PAR. Skipped rows do not advance
					        // rowCount.
					        if ( !(m_city1Filter.equalsIgnoreCase("")) )
					        {
					        	String city = "";
					        	if (m_ListType.equals("arr"))
					        		city = rowFlight.getDepartureAirportCityNameCode().toUpperCase().trim();
					        	else
					        		city = rowFlight.getArrivalAirportCityNameCode().toUpperCase().trim();
					        	
				        		if (!(city.contains(m_city1Filter.toUpperCase().trim())))
				        		{
				        			continue;
				        		}
					        }
				        			        	
					        if ( !(m_flightNo1Filter.equalsIgnoreCase("")) )
					        {
					        	String flightno = rowFlight.getFullSearchableFlightNumber().toUpperCase().trim();
				        		if (!(flightno.contains(m_flightNo1Filter.toUpperCase().trim())))
				        		{
				        			continue;
				        		}
					        }
		
					        // Terminal and gate filters check this airport's side of the flight; a
					        // flight with no terminal or gate is dropped while that filter is
					        // active.
					        if ( !(m_terminal1Filter.equalsIgnoreCase("")))
					        {
					        	String terminal = null;
					        	if (getListType().equals("arr"))
					        		terminal = rowFlight.getArrivalTerminal();
					        	else
					        		terminal = rowFlight.getDepartureTerminal();
					        	if (terminal == null)
					        	{
					        		continue;
					        	}
					        	else
					        	{
					        		terminal = terminal.toUpperCase().trim();
					        		if (!(terminal.contains(m_terminal1Filter.toUpperCase().trim())))
					        		{
					        			continue;
					        		}
					        	}
					        }
		
					        if ( !(m_gate1Filter.equalsIgnoreCase("")))
					        {
					        	String gate = null;
					        	if (getListType().equals("arr"))
					        		gate = rowFlight.getArrivalGate();
					        	else
					        		gate = rowFlight.getDepartureGate();
		
					        	if (gate == null)
					        	{
					        		continue;
					        	}
					        	else
					        	{
					        		gate = gate.toUpperCase().trim();
					        		if (!(gate.contains(m_gate1Filter.toUpperCase().trim())))
					        		{
					        			continue;
					        		}
					        	}
					        }
		
					        // 1 keeps domestic flights, and any other non-zero value keeps only
					        // non-domestic ones.
					        if ( !(m_flightType1Filter == 0) )
					        {
					        	boolean isDomestic = rowFlight.getIsDomesticFlight();
		
					        	if (m_flightType1Filter == 1)
					        	{
					        		if (!isDomestic) continue;
					        	}
					        	else
					        	{
					        		if (isDomestic) continue;
					        	}
					        }
					        
					        // lets try and scroll to current time, if we can find it
					        try
					        {
					        	// lets only do this once, otherwise it can be jittery
						        if (Global.currentTimeRow == -1)
						        {
							        // Plain string comparison: the first row scheduled after now
							        // sets the target three rows earlier. If that row is 10, the
							        // target is 7; if it is row 0, 1 or 2, the target is zero or
							        // negative and the scroll step skips it. Any exception, such
							        // as a null time, is ignored.
							        if (getListType().equals("arr"))
							        {
							        	if (currentTimeStr.compareTo(rowFlight.getScheduledGateArrival(false)) < 0)
							        		Global.currentTimeRow = rowCount-3; // go 3 rows before
							        }
							        else
							        {
							        	if (currentTimeStr.compareTo(rowFlight.getScheduledGateDeparture(false)) < 0)
							        		Global.currentTimeRow = rowCount-3; // go 3 rows before
							        }
						        }
					        } catch(Throwable ignored) {}
					        
					        if (rowCount == 105)
					        {
					        	int johnstop = 1;
					        	int another = johnstop+1;
					        }
					        
					        // rowCount advances even when the row fails, so the colour alternation
					        // follows the filtered flights rather than the rows added.
					        TableRow nextRow = getFlightRow(rowFlight, rowCount, logGetRowFlightException);
					        rowCount++;
					        
					        if (nextRow != null) // null when the row could not be built
					        {
						        m_tlayout.addView(nextRow);
					        }
					        else
					        {
					        	logGetRowFlightException = false; // stop logging at least!!
					        }
				        }
				        
				        // Zero here means the filters, or an empty response, left no flights; the
				        // toast lists the active filters.
				        if (rowCount == 0)
				        {
		        			int duration = Toast.LENGTH_LONG;
		        			Toast.makeText(getActivity(), Global.status_noflightslisted + "\n" + m_filterMessage, duration).show();
				        }
	
				        // only add the scroll listener once
				        if (!Global.scrollListenerAdded)
				        {
				        	Global.scrollListenerAdded = true;
				        	
				        	// The listener runs on every layout pass until the scroll has
				        	// happened; the scroll is posted so it runs once the table has a
				        	// measured height. After that the next pass removes the listener,
				        	// using the older removal method below API 16.
				        	m_scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
				        	{
							    public void onGlobalLayout() 
							    {
							    	if (Global.scrolledToCurrentTime)
							    	{
								    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
								    	{
								    		m_scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								        } 
								    	else 
								    	{
								    		m_scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								        }
							    	}
	
							    	m_scrollView.post(new Runnable() 
							    	{							    		
						    	        public void run() 
						    	        {
					    	    	    	int tablemeasuredheight = m_tlayout.getMeasuredHeight();
					    	    			if (tablemeasuredheight > 0 && !Global.scrolledToCurrentTime)
					    	    			{
				    	    					// Scrolls so the bottom of the target row sits at
				    	    					// the top of the view; an out-of-range index throws
				    	    					// and is ignored, and the flag is set either way so
				    	    					// this runs only once.
				    	    					if (Global.currentTimeRow > 0)
				    	    					{
				    	    						try
				    	    						{
				    	    							View theView = m_tlayout.getChildAt(Global.currentTimeRow);
				    	    							m_scrollView.smoothScrollTo(0, theView.getBottom());
				    	    						}
				    	    						catch(Throwable ignored){}
				    	    					}
					    	    				Global.scrolledToCurrentTime = true;
					    	    			}		    	        	    	    			    
						    	        }
							    	});	    			    
							    }
				        	});	        	
				        }
				        
				        // From here on the spinner listeners may start refreshes; selections made
				        // during setup do not.
				        Global.firstLoad = false;
		        	}
		        	else
		        	{
		        		publishProgress(999999);
		        	}
				}
				else
				{
					// On failure the selector returns first, then a dialog shows the connection
					// message plus the specific error code.
					publishProgress(999999);
					try
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					 
						alertDialogBuilder.setTitle("Error");
						alertDialogBuilder.setMessage(Global.connectiontimedout + "\n\n" + queryErrorCode)
							.setCancelable(false)
							.setIcon(R.drawable.ic_mood_bad_white_36dp)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() 
							   {
									public void onClick(DialogInterface dialog,int id) 
									{					
									}
							   });
			 
							AlertDialog alertDialog = alertDialogBuilder.create();
			 
							// show it
							alertDialog.show();
					}
					catch (Throwable ignored) {}
				}
			}
			catch(Throwable t)
			{
				Global.FireException(t, getActivity().getApplicationContext());
			}
			finally
			{
				try
				{					
					// Runs after every outcome, so the selector panel always replaces the progress
					// panel when a fetch ends.
					publishProgress(999999);
				}
				catch (Throwable t)
				{
					Global.FireException(t, getActivity().getApplicationContext());
				}
			}
		}
	}
		
	/**
	 * Replaces the shared flight map only when the response has flightStatuses; otherwise the
	 * previous flights stay. Keys join the scheduled date string, the far-end city name and the
	 * flight id with dashes, so a repeated key overwrites the earlier flight. runFlightInfo builds
	 * the same key, so both must change together, and a failure partway leaves the map partly
	 * filled.
	 */
	private void populateFlights(JSONObject jo, boolean isIATACode)
	{
		try
		{
			if (jo.has("flightStatuses") == true)
			{
				JSONArray flightStatStuff = jo.getJSONArray("flightStatuses");				
				// get the values for the flights
				int numFlights = flightStatStuff.length();
				
				Global.flightsSortedMap.clear();
				
				for (int i = 0; i < numFlights; i++) 
				{
					FSFlight newFlight = new FSFlight(flightStatStuff.getJSONObject(i), isIATACode, this, getActivity().getApplicationContext());
					
					if (m_ListType.equals("arr"))
					{
			    		Global.flightsSortedMap.put(
			    				newFlight.getScheduledGateArrivalDateStr() + "-" +  
			    				newFlight.getDepartureAirportCityName() + "-" +
			    				newFlight.getFlightId()
			    				, newFlight);
					}
					else
					{
			    		Global.flightsSortedMap.put(
			    				newFlight.getScheduledGateDepartureDateStr() + "-" + 
			    				newFlight.getArrivalAirportCityName() + "-" + 
			    				newFlight.getFlightId(), newFlight);					
					}					
				}
			}
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Returns the ICAO code for a known FS airline code, or the FS code itself when the airline is
	 * not in the latest appendix.
	 */
	public String getAirlineICAOFromCode(String airlineFSCode)
	{
		if (airlinesMap == null) return airlineFSCode;
		
		if (airlinesMap.containsKey(airlineFSCode))
		{
			return airlinesMap.get(airlineFSCode).getAirlineICAOCode();
		}
		else
			return airlineFSCode;
	}

	/**
	 * Returns the aircraft name for an equipment code, or an empty string when the code is
	 * unknown.
	 */
	public String getEquipmentNameFromCode(String equipmentIataCode)
	{
		if (equipmentsMap == null) return "";
		
		if (equipmentsMap.containsKey(equipmentIataCode))
		{
			return equipmentsMap.get(equipmentIataCode).getName();
		}
		else
			return "";
	}

	
	public FSAirport getAirportFromCode(String airportCode)
	{
		return airportsMap.get(airportCode);
	}
	
	/**
	 * Airline name for an FS code, or an empty string when unknown.
	 */
	public String getAirlineNameFromCode(String airlineFSCode)
	{
		if (airlinesMap == null) return "";
		
		if (airlinesMap.containsKey(airlineFSCode))
		{
			return airlinesMap.get(airlineFSCode).getName();
		}
		else
			return "";
	}

	/**
	 * IATA code for an FS code, falling back to the FS code itself.
	 */
	public String getAirlineIATAFromCode(String airlineFSCode)
	{
		if (airlinesMap == null) return airlineFSCode;
		
		if (airlinesMap.containsKey(airlineFSCode))
		{
			return airlinesMap.get(airlineFSCode).getAirlineIATACode();
		}
		else
			return airlineFSCode;
	}

	/**
	 * Seeds the app map with codes whose app suffix is the code itself (empty value), and only
	 * while the map is empty, so it never overwrites entries taken from a response.
	 */
	void loadAppInstallMap()
	{
		try
		{
			if (appInstallMap.isEmpty())
			{
				appInstallMap.put("DEL", ""); 
				appInstallMap.put("FUK", ""); 
				appInstallMap.put("HND", ""); 
				appInstallMap.put("BKK", ""); 
				appInstallMap.put("ADL", ""); 
				appInstallMap.put("AKL", ""); 
				appInstallMap.put("MEL", ""); 
				appInstallMap.put("PER", ""); 
				appInstallMap.put("SYD", ""); 		
				appInstallMap.put("INN", "");
				appInstallMap.put("VIE", "");
				appInstallMap.put("BRU", "");
				appInstallMap.put("CPH", "");
				appInstallMap.put("ORY", "");
				appInstallMap.put("NCE", "");
				appInstallMap.put("LYS", "");
				appInstallMap.put("MRS", "");
				appInstallMap.put("TLS", "");
				appInstallMap.put("DUS", "");
				appInstallMap.put("FRA", "");
				appInstallMap.put("MUC", "");
				appInstallMap.put("TXL", "");
				appInstallMap.put("HAM", "");
				appInstallMap.put("FCO", "");
				appInstallMap.put("VCE", "");
				appInstallMap.put("AMS", "");
				appInstallMap.put("OSL", "");
				appInstallMap.put("DME", "");
				appInstallMap.put("SVO", "");
				appInstallMap.put("VKO", "");
				appInstallMap.put("AGP", "");
				appInstallMap.put("ALC", "");
				appInstallMap.put("BCN", "");
				appInstallMap.put("MAD", "");
				appInstallMap.put("PMI", "");
				appInstallMap.put("ARN", "");
				appInstallMap.put("GVA", "");
				appInstallMap.put("ZRH", "");
				appInstallMap.put("BHX", "");
				appInstallMap.put("LCY", "");
				appInstallMap.put("LTN", "");
				appInstallMap.put("MAN", "");
				appInstallMap.put("BFS", "");
				appInstallMap.put("BHD", "");
				appInstallMap.put("BRS", "");
				appInstallMap.put("LPL", "");
				appInstallMap.put("NCL", "");
				appInstallMap.put("EMA", "");
				appInstallMap.put("ABZ", "");
				appInstallMap.put("LBA", "");
				appInstallMap.put("DXB", "");
				appInstallMap.put("GIG", "");
				appInstallMap.put("BOS", "");
				appInstallMap.put("BWI", "");
				appInstallMap.put("CLT", "");
				appInstallMap.put("DEN", "");
				appInstallMap.put("DFW", "");
				appInstallMap.put("DTW", "");
				appInstallMap.put("EWR", "");
				appInstallMap.put("FLL", "");
				appInstallMap.put("IAD", "");
				appInstallMap.put("IAH", "");
				appInstallMap.put("JFK", "");
				appInstallMap.put("LAS", "");
				appInstallMap.put("LAX", "");
				appInstallMap.put("LGA", "");
				appInstallMap.put("MCO", "");
				appInstallMap.put("MDW", "");
				appInstallMap.put("MSP", "");
				appInstallMap.put("PHL", "");
				appInstallMap.put("PDX", "");
				appInstallMap.put("PHX", "");
				appInstallMap.put("SEA", "");
				appInstallMap.put("SFO", "");
				appInstallMap.put("YUL", "");
				appInstallMap.put("YVR", "");
				appInstallMap.put("YYC", "");
				appInstallMap.put("YYZ", "");
			}
		}
		catch(Throwable ignored)
		{			
		}
	}
	
	/**
	 * Fills the slot tables once, then selects today's slot for the current airport hour and
	 * restores the list type from preferences. It must run before RefreshList, because
	 * onPreExecute reads these tables for the selected slot.
	 */
	void setTimeDropDownToLocalTime()
	{
		try
		{
			if (hourSlotMap.isEmpty())
			{
				// Hours 0-5 map to slot 4, 6-11 to 5, 12-17 to 6 and 18-23 to 7, the four slots
				// for today. Example: 19:30 at the airport gives hour 19 and slot 7, a six-hour
				// window from 18:00.
				hourSlotMap.put(0,4);
				hourSlotMap.put(1,4);
				hourSlotMap.put(2,4);
				hourSlotMap.put(3,4);
				hourSlotMap.put(4,4);
				hourSlotMap.put(5,4);
				hourSlotMap.put(6,5);
				hourSlotMap.put(7,5);
				hourSlotMap.put(8,5);
				hourSlotMap.put(9,5);
				hourSlotMap.put(10,5);
				hourSlotMap.put(11,5);
				hourSlotMap.put(12,6);
				hourSlotMap.put(13,6);
				hourSlotMap.put(14,6);
				hourSlotMap.put(15,6);
				hourSlotMap.put(16,6);
				hourSlotMap.put(17,6);
				hourSlotMap.put(18,7);
				hourSlotMap.put(19,7);
				hourSlotMap.put(20,7);
				hourSlotMap.put(21,7);
				hourSlotMap.put(22,7);
				hourSlotMap.put(23,7);
			}
			
			if (timespinnerStartHour.isEmpty())
			{
				// Slots 0-3 are yesterday, 4-7 today and 8-11 tomorrow, each day split into
				// windows starting at 0, 6, 12 and 18.
				timespinnerStartHour.put(0,0);
				timespinnerStartHour.put(1,6);
				timespinnerStartHour.put(2,12);
				timespinnerStartHour.put(3,18);
				timespinnerStartHour.put(4,0);
				timespinnerStartHour.put(5,6);
				timespinnerStartHour.put(6,12);
				timespinnerStartHour.put(7,18);
				timespinnerStartHour.put(8,0);
				timespinnerStartHour.put(9,6);
				timespinnerStartHour.put(10,12);
				timespinnerStartHour.put(11,18);
			}
			
			if (timespinnernumHours.isEmpty())
			{
				timespinnernumHours.put(0,6);
				timespinnernumHours.put(1,6);
				timespinnernumHours.put(2,6);
				timespinnernumHours.put(3,6);
				timespinnernumHours.put(4,6);
				timespinnernumHours.put(5,6);
				timespinnernumHours.put(6,6);
				timespinnernumHours.put(7,6);
				timespinnernumHours.put(8,6);
				timespinnernumHours.put(9,6);
				timespinnernumHours.put(10,6);
				timespinnernumHours.put(11,6);
			}
			
			if (timespinnerCacheSetting.isEmpty())
			{
				// Cache setting per slot, sent as is; onPreExecute overrides it for the current
				// slot and its neighbours.
				timespinnerCacheSetting.put(0,150);
				timespinnerCacheSetting.put(1,100);
				timespinnerCacheSetting.put(2,70);
				timespinnerCacheSetting.put(3,50);
				timespinnerCacheSetting.put(4,10);
				timespinnerCacheSetting.put(5,10);
				timespinnerCacheSetting.put(6,10);
				timespinnerCacheSetting.put(7,10);
				timespinnerCacheSetting.put(8,50);
				timespinnerCacheSetting.put(9,77);
				timespinnerCacheSetting.put(10,100);
				timespinnerCacheSetting.put(11,150);
			}
			
			if (timespinnerStartDate.isEmpty())
			{
				timespinnerStartDate.put(0,-1);
				timespinnerStartDate.put(1,-1);
				timespinnerStartDate.put(2,-1);
				timespinnerStartDate.put(3,-1);
				timespinnerStartDate.put(4,0);
				timespinnerStartDate.put(5,0);
				timespinnerStartDate.put(6,0);
				timespinnerStartDate.put(7,0);
				timespinnerStartDate.put(8,1);
				timespinnerStartDate.put(9,1);
				timespinnerStartDate.put(10,1);
				timespinnerStartDate.put(11,1);
			}

			Spinner timeSpinner = (Spinner)getView().findViewById(R.id.timesSpinner);
			
			// work out what the current hour is for the airport, and select it
		    TimeZone airportTimeZone = getAirportTimeZone(); 
			Calendar airportCal = new GregorianCalendar();
			airportCal.setTimeZone(airportTimeZone);
            
			// The hour is read in the airport's time zone, not the phone's.
			m_currentHour = airportCal.get(Calendar.HOUR_OF_DAY);
			m_currentHourSlot = hourSlotMap.get(m_currentHour);			

			// setSelection fires the spinner listener; recording the slot as the last position,
			// together with Global.firstLoad, keeps that from starting a second fetch.
			timeSpinner.setSelection(m_currentHourSlot, true);
			Global.lastTimeslotPos = m_currentHourSlot; // lets make sure it does not reload the values.
			
            // restore the spinner position for the last list type used
            Spinner listTypeSpinner = (Spinner)getView().findViewById(R.id.listTypeSpinner);    	
	        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("HorseboxFlights", getActivity().MODE_PRIVATE);
			// Defaults to arrivals when nothing was saved; any saved value other than arr selects
			// departures.
			String listType = settings.getString("ListType", "arr");
			if (listType.equals("arr"))
			{
				listTypeSpinner.setSelection(0);
				Global.lastListTypePos = 0; // lets make sure it does not reload the values.
			}
			else
			{
				listTypeSpinner.setSelection(1);
				Global.lastListTypePos = 1;
			}
			
			// FontAdjust is stored with 6 as neutral and the difference is added to every text
			// size: stored 8 gives +2 sp, the default gives 0.
			Global.fontAdjust = settings.getInt("FontAdjust", 6) - 6;	                		            
		}				
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	String getListType()
	{		
		return m_ListType;
	}
	
	/**
	 * Lowercased so comparisons against arr and dep match whatever case the caller passes.
	 */
	void setListType(String listType)
	{
		this.m_ListType = listType.toLowerCase();
	}
		
	/**
	 * Rebuilds the app map from the comma-separated applist.apps text, each code mapping to
	 * itself, then applies fixed suffixes for certain airports, which win because they are put
	 * last. The split does not trim, so a space after a comma becomes part of the next code. If
	 * applist is missing, the map stays empty after the clear and the exception is reported.
	 */
	private void populateInstallAppMap(JSONObject jo)
	{
		try
		{			
			appInstallMap.clear();
			
			JSONObject applistObj = jo.getJSONObject("applist");
			String appListStr = applistObj.getString("apps");
			String[] appsArray = appListStr.split(",");
			
			for (int i=0; i < appsArray.length; i++)
			{
				appInstallMap.put(appsArray[i], appsArray[i]);
			}
			
			appInstallMap.put("HKG", "hongkongairportflights");
			appInstallMap.put("NRT", "tokyoNRT");
			appInstallMap.put("BNE", "BNE2");
			
			appInstallMap.put("CDG", "CDG_flights"); 
						
			appInstallMap.put("DUB", "dublinairportflights");				
			appInstallMap.put("ORK", "corkairportflights");
			appInstallMap.put("EDI", "edinburghairportflights");
			appInstallMap.put("GLA", "glasgowairportflights");
			appInstallMap.put("LGW", "gatwickairportflights");
			appInstallMap.put("LHR", "heathrowairportflights");
			appInstallMap.put("STN", "stanstedairportflights");
			
			appInstallMap.put("ATL", "ATL_flights");
			appInstallMap.put("MIA", "miamiMIAairportflights");
			appInstallMap.put("ORD", "ordchicagoairportflights");

		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}		
	}
	
	/**
	 * Rebuilds the equipment map from appendix.equipments. Without that array the old entries
	 * stay; without appendix the exception is reported and nothing changes. A repeated code keeps
	 * the last record.
	 */
	private void populateEquipment(JSONObject jo)
	{
		try
		{
			JSONObject appendixObj = jo.getJSONObject("appendix");
			
			if (appendixObj.has("equipments"))
			{					
				JSONArray equipmentArray = appendixObj.getJSONArray("equipments");
				// get the values for the equipment
				int numEquipments = equipmentArray.length();
	
				equipmentsMap.clear();
					
				for (int i = 0; i < numEquipments; i++) 
				{
					FSEquipment newEquipment = new FSEquipment(equipmentArray.getJSONObject(i), getActivity().getApplicationContext());
					equipmentsMap.put(newEquipment.getEquipmentIATACode(), newEquipment);					
				}
			}
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Same pattern for appendix.airports, keyed by airport code.
	 */
	private void populateAirports(JSONObject jo)
	{
		try
		{		
			JSONObject appendixObj = jo.getJSONObject("appendix");
			
			if (appendixObj.has("airports"))
			{	
				JSONArray airportArray = appendixObj.getJSONArray("airports");
				// get the values for the airports
				int numAirports = airportArray.length();
	
				airportsMap.clear();
					
				for (int i = 0; i < numAirports; i++) 
				{
					FSAirport newAirport = new FSAirport(airportArray.getJSONObject(i), getActivity().getApplicationContext());
					
					if (newAirport != null)
					{
						airportsMap.put(newAirport.getAirportcode(), newAirport);					
					}
				}
			}
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Same pattern for appendix.airlines, keyed by FS code; both catch clauses report the
	 * exception the same way.
	 */
	private void populateAirlines(JSONObject jo)
	{		
		try
		{
			JSONObject appendixObj = jo.getJSONObject("appendix");		
			
			if (appendixObj.has("airlines"))
			{
				JSONArray airlineArray = appendixObj.getJSONArray("airlines");
				// get the values for the airlines
				int numAirlines = airlineArray.length();
	
				airlinesMap.clear();
				
				for (int i = 0; i < numAirlines; i++) 
				{
					FSAirline newAirline = new FSAirline(airlineArray.getJSONObject(i), getActivity().getApplicationContext());
					airlinesMap.put(newAirline.getAirlineFSCode(), newAirline);
				}
			}
		} catch (JSONException t) {
			Global.FireException(t, getActivity().getApplicationContext());
		} catch (Throwable t) {
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
		
	/**
	 * Parses one response into all maps. Reference maps are filled first so that the lookup
	 * methods of this fragment, which every FSFlight receives, already reflect this response while
	 * flights are built. Each populate step catches its own errors, so one missing section does
	 * not stop the others.
	 */
	void ReLoad(JSONObject jo, String listType, boolean isIATACode)
	{		
		try
		{
			// Set here as well because this runs on the worker thread with the list type captured
			// in onPreExecute, and populateFlights reads the field.
			this.m_ListType = listType.toLowerCase();
	
			populateAirlines(jo);
			populateAirports(jo);
			populateEquipment(jo);
			populateInstallAppMap(jo);
			populateFlights(jo, isIATACode);					
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Returns the background colour for a terminal label, or 0 for anything not in the table,
	 * including null and lowercase variants. Example: 2B gives black, T2 gives 0.
	 */
	private Integer getTerminalBackgroundColor(String term)
	{
		int returnColor = 0;
		
		try
		{
			// lets load the list if it's not filled up yet
			if (terminalColorMap.isEmpty())
			{
				terminalColorMap.put("", 0);
				terminalColorMap.put("1", Color.parseColor("#753a98"));
				terminalColorMap.put("A", Color.parseColor("#753a98"));
				terminalColorMap.put("2", Color.BLACK);
				terminalColorMap.put("B", Color.BLACK);		
				terminalColorMap.put("2A", Color.BLACK);
				terminalColorMap.put("2B", Color.BLACK);
				terminalColorMap.put("2C", Color.BLACK);
				terminalColorMap.put("2D", Color.BLACK);
				terminalColorMap.put("2E", Color.BLACK);
				terminalColorMap.put("2F", Color.BLACK);
				terminalColorMap.put("2G", Color.BLACK);
				terminalColorMap.put("2H", Color.BLACK);
				terminalColorMap.put("2I", Color.BLACK);
				terminalColorMap.put("2J", Color.BLACK);
				terminalColorMap.put("3", Color.parseColor("#0000ff"));
				terminalColorMap.put("C", Color.parseColor("#0000ff"));		
				terminalColorMap.put("4", Color.parseColor("#228b22"));
				terminalColorMap.put("4N", Color.parseColor("#228b22"));
				terminalColorMap.put("4S", Color.parseColor("#228b22"));
				terminalColorMap.put("D", Color.parseColor("#228b22"));		
				terminalColorMap.put("5", Color.parseColor("#a52a2a")); 
				terminalColorMap.put("E", Color.parseColor("#a52a2a")); 		
				terminalColorMap.put("6", Color.DKGRAY);
				terminalColorMap.put("F",Color.DKGRAY);		
				terminalColorMap.put("7", Color.parseColor("#99182C")); 
				terminalColorMap.put("G", Color.parseColor("#99182C")); 		
				terminalColorMap.put("8",Color.parseColor("#000080")); 
				terminalColorMap.put("H", Color.parseColor("#000080")); 		
				terminalColorMap.put("I", Color.parseColor("#003366")); 
				terminalColorMap.put("S", Color.parseColor("#753a98"));
				terminalColorMap.put("N", Color.BLACK);			
				terminalColorMap.put("W", Color.parseColor("#990066"));			
				terminalColorMap.put("D1", Color.parseColor("#99182C"));
				terminalColorMap.put("D2", Color.parseColor("#000080"));
				terminalColorMap.put("M", Color.parseColor("#000080"));
			}
							
			if (terminalColorMap.containsKey(term))
				returnColor = terminalColorMap.get(term);
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}

		return returnColor;
	}
	
	/**
	 * Builds one table row with four cells: time, terminal and baggage; city, airport and flight
	 * number; the status pair; and the action icons. Returns null when the flight has no scheduled
	 * time for the current list type or when anything throws, out-of-memory included; errors are
	 * reported only while the caller still allows logging.
	 */
	private TableRow getFlightRow(final FSFlight rowFlight, int rowCount, boolean logGetRowFlightException)
	{
		// Created before the try so the catch blocks can null it and the caller receives null on
		// failure.
		TableRow tr = new TableRow(getActivity());	        
		try {
			TableLayout.LayoutParams tableRowParams=
			  new TableLayout.LayoutParams
			  				( TableLayout.LayoutParams.FILL_PARENT
			  				, TableLayout.LayoutParams.FILL_PARENT
			  				);

			int leftMargin=0;
			int topMargin=1;
			int rightMargin=0;
			int bottomMargin=1;

			tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

			tr.setLayoutParams(tableRowParams);
			
			int rowColor;
			// The row id is the numeric flight id; a non-numeric id throws here and the row is
			// dropped.
			tr.setId(Integer.parseInt(rowFlight.getFlightId()));
			
			// Rows alternate two shades by their position among the filtered flights.
			if (rowCount%2 == 1)
	        	rowColor = Color.parseColor("#E8EAF6");
	        else
	        	rowColor = Color.parseColor("#C5CAE9");
	        
	        tr.setBackgroundColor(rowColor);  
	        TextView schedtimeTV = new TextView(getActivity());
	        // Every text size adds Global.fontAdjust to a base size that loadGlobalResources
	        // cached.
	        schedtimeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.city_fontsize));
	        schedtimeTV.setTextColor(Color.BLACK);
	        schedtimeTV.setTypeface(null, Typeface.NORMAL);
	        schedtimeTV.setPadding(0,0,0,2); //int left, int top, int right, int bottom

	        
	        String schedTime = null;
			if (getListType().equals("arr"))	{ schedTime = rowFlight.getScheduledGateArrival(false); 	} 
	        else { schedTime = rowFlight.getScheduledGateDeparture(false); }
			
	        // Without a scheduled time no row is built and the views made so far are discarded.
	        if (schedTime  == null) 
	        { 
	        	tr = null; 
	        } 
	        else 
	        {
	        	schedtimeTV.setText(schedTime);	        	

				TextView terminalTV = new TextView(getActivity());
		        terminalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.terminal_fontsize));
		        terminalTV.setSingleLine(false);
	            terminalTV.setTypeface(null, Typeface.BOLD);
	            terminalTV.setTextColor(Color.BLACK);
	            
	            String terminalGate = "";	            
		        String terminal = "";
				String gate = "";
				
				if (getListType().equals("arr"))
		        {
					terminal = rowFlight.getArrivalTerminal();
					gate = rowFlight.getArrivalGate();
		        }
				else
				{
					terminal = rowFlight.getDepartureTerminal();
					gate = rowFlight.getDepartureGate();
				}
				String baggage = rowFlight.getBaggage();

		        // The colour is looked up on the raw terminal, before the prefix is added. With no
		        // match the cell stays uncoloured with black text; otherwise the text turns white
		        // on the terminal colour.
		        int back = getTerminalBackgroundColor(terminal);		        				        	
		        				        	
		        if (back == 0)
		        {
		           	terminalTV.setBackgroundColor(back);		        		
		           	terminalTV.setTextColor(Color.BLACK);
		        }
		        else
		        {
		        	terminalTV.setBackgroundColor(back);		        		
		        	terminalTV.setTextColor(Color.WHITE);
		        }				          

				// Gate becomes a trimmed string, never null, because the status setters compare
				// and concatenate it.
				if (gate == null) gate = "";
				else 
					gate = gate.trim();
				
				if (terminal == null) terminal = "";			    
				// A non-blank terminal shows as the terminal abbreviation, a space and the
				// terminal.
				if (!terminal.trim().equals(""))
					terminal = Global.terminalabbrev + " " + terminal;
				
				// The third line of the first cell shows the baggage label and value, and only for
				// arrivals; otherwise it stays empty.
				if (baggage != null) 
				{
					if (getListType().equals("arr"))
					{
						terminalGate = Global.bagabbrev + " " + baggage;
					}					
				}
					 
				terminalTV.setText(terminal.trim());
				
				TextView gateBagTV = new TextView(getActivity());
				gateBagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.terminal_fontsize));
		        gateBagTV.setSingleLine(false);
		        gateBagTV.setTextColor(Color.BLACK);
								
				gateBagTV.setText(terminalGate.trim());
				
		        LinearLayout layoutTimeTerm = new LinearLayout(getActivity());
                layoutTimeTerm.setOrientation(LinearLayout.VERTICAL);

                layoutTimeTerm.addView(schedtimeTV);								        
                layoutTimeTerm.addView(terminalTV);
                layoutTimeTerm.addView(gateBagTV);
		        layoutTimeTerm.setPadding(0,0,10,0);
                
		        tr.addView(layoutTimeTerm);
				
				TextView cityTV = new TextView(getActivity());
		        cityTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.city_fontsize));
	            cityTV.setTypeface(null, Typeface.BOLD);
	            cityTV.setTextColor(Color.BLACK);
	            
				if (getListType().equals("arr"))
					cityTV.setText(rowFlight.getDepartureAirportCityName());
				else
					cityTV.setText(rowFlight.getArrivalAirportCityName());

				TextView cityCodeTV = new TextView(getActivity());
				cityCodeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.airportcode_fontsize));
                cityCodeTV.setTextColor(Color.BLACK);
                cityCodeTV.setTypeface(null, Typeface.NORMAL);                
                cityCodeTV.setSingleLine(true);
                cityCodeTV.setPadding(0,0,0,0); //int left, int top, int right, int bottom
                cityCodeTV.setSelected(true);
                cityCodeTV.setEllipsize(TextUtils.TruncateAt.END);
                
				if (getListType().equals("arr"))
					cityCodeTV.setText(rowFlight.getDepartureAirportCityCode() + " " + rowFlight.getDepartureAirportName());
				else
					cityCodeTV.setText(rowFlight.getArrivalAirportCityCode() + " " + rowFlight.getArrivalAirportName());
				
				cityTV.setSingleLine(false);
				cityTV.setSelected(true);
				cityTV.setText(cityTV.getText());
		        
				TextView flightNoTV = new TextView(getActivity());
				flightNoTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.flightnumber_fontsize));
	            flightNoTV.setTextColor(Color.BLACK);
                flightNoTV.setSingleLine(false);
                flightNoTV.setEllipsize(TextUtils.TruncateAt.END);
                flightNoTV.setMaxLines(2);
		        flightNoTV.setText(rowFlight.getDisplayFlightNumber());
		        flightNoTV.setSelected(true);
		        
		        LinearLayout ll = new LinearLayout(getActivity());
		        ll.setOrientation(LinearLayout.VERTICAL); // lets use a linear layout to do proper wrapping

		        ll.addView(cityTV);
		        ll.addView(cityCodeTV);
		        ll.addView(flightNoTV);
		        
		        ll.setPadding(0,0,2,0); //int left, int top, int right, int bottom
		        
		        tr.addView(ll);
		    	
		        LinearLayout statusLayout = new LinearLayout(getActivity());		        
		        statusLayout.setOrientation(LinearLayout.VERTICAL); // lets use a linear layout to do proper wrapping
		        
		        // The status pair: the top cell holds the status word on a coloured background,
		        // the bottom one times and the gate on white; the setters below fill both.
		        TextView statusTV = new TextView(getActivity());		        
                statusTV.setSingleLine(false);
		        statusTV.setTextColor(Color.WHITE); 
		        statusTV.setPadding(5,3,3,3); //int left, int top, int right, int bottom
		        statusTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.status_fontsize));
		        statusTV.setBackgroundColor(Color.TRANSPARENT);
                statusTV.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);	                
                
		        TextView status2TV = new TextView(getActivity());		        
                status2TV.setSingleLine(false);
		        status2TV.setTextColor(Color.BLACK); 
		        status2TV.setPadding(5,3,3,3); //int left, int top, int right, int bottom
		        status2TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Global.fontAdjust + Global.status_fontsize));
		        status2TV.setBackgroundColor(Color.WHITE); 
                status2TV.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);	                                        

                if (getListType().equals("arr"))
                {
			        setArrivalStatus(rowFlight, statusTV, status2TV, gate);
			    }
                else
                {
			        setDepartureStatus(rowFlight, statusTV, status2TV, gate);
                }
                
                // lets set the 2nd part of background to invisible if it is empty
                
                if (status2TV.getText() == "")
                    status2TV.setBackgroundColor(Color.TRANSPARENT);
		        
		        statusLayout.addView(statusTV);
		        statusLayout.addView(status2TV);

		        LinearLayout limages = new LinearLayout(getActivity());
		        limages.setOrientation(LinearLayout.VERTICAL); // lets use a linear layout to do proper wrapping
		        
	        	// now see if we have installable app .. 
		        final String cityCode;
		        // The far-end city code decides whether the row offers an app for that airport.
		        if (getListType().equals("arr"))
		        	cityCode = rowFlight.getDepartureAirportCityCode();
		        else
		        	cityCode = rowFlight.getArrivalAirportCityCode();		        
		        
	        	ImageView moreTV = new ImageView(getActivity());
		        
	        	// Tapping the chevron, or the row itself below, opens the flight details unless a
	        	// fetch is showing its progress panel. The app name is the mapped value, the code
	        	// itself when that value is empty, or empty when the code is not in the map.
	        	moreTV.setOnClickListener(
	        			new View.OnClickListener() 
	        			{
	        					public void onClick(View v) 
	        					{
	        						m_progresslayout = getView().findViewById(R.id.panelProgress);
	        						if (m_progresslayout.getVisibility() != View.VISIBLE)
	        						{
	       		        			String appName = "";
	       		        			
	       		        			if (appInstallMap.containsKey(cityCode))
	       		        			{	       		        				
	       		        				String appNameReturn = appInstallMap.get(cityCode);
	       		        				if (appNameReturn.equals(""))
	       		        					appNameReturn = cityCode;
	       		        				
	       		        				appName = appNameReturn;
	       		        			}
		        					
	        						runFlightInfo(rowFlight, appName);
	        					}
	        				}
	        			}
	        			);

                moreTV.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chevron_right_black_36dp, null));                        		        	
                moreTV.setBackgroundColor(Color.TRANSPARENT);
                limages.addView(moreTV);
                
                // make the whole row clickable as well, and not just the chevron
                tr.setClickable(true);
                tr.setOnClickListener(
            			new View.OnClickListener() 
            			{
            					public void onClick(View v) 
            					{
            						m_progresslayout = getView().findViewById(R.id.panelProgress);
            						if (m_progresslayout.getVisibility() != View.VISIBLE)
            						{
            	        			String appName = "";
            	        			
            	        			if (appInstallMap.containsKey(cityCode))
            	        			{	       		        				
            	        				String appNameReturn = appInstallMap.get(cityCode);
            	        				if (appNameReturn.equals(""))
            	        					appNameReturn = cityCode;
            	        				
            	        				appName = appNameReturn;
            	        			}
            						runFlightInfo(rowFlight, appName);						
            					}
            				}
            			}
            			);

                
		        // The download icon appears only for codes in the app map and opens the store page
		        // for that app.
		        if (appInstallMap.containsKey(cityCode))
		        {
     	        	String appNameReturn = appInstallMap.get(cityCode);
     	        	if (appNameReturn.equals(""))
     	        		appNameReturn = cityCode;
     	        	final String appName = appNameReturn;
		        	
		        	ImageView installappTV = new ImageView(getActivity());
		        	
		        	installappTV.setOnClickListener(
		        			new View.OnClickListener() 
		        			{
		        					public void onClick(View v) 
		        					{
		        						installApp(appName);
		        					}
		        				}
		        			);

		        	installappTV.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_download_black_36dp, null));                        		        	
		        	installappTV.setBackgroundColor(Color.TRANSPARENT);
		        	limages.addView(installappTV);
		        }
		          
		        tr.addView(statusLayout);
		        tr.addView(limages);
	        }
		} 
		catch (OutOfMemoryError e)
		{
			// Both catch blocks drop the row and report only while logging is still allowed.
			tr = null;
			if (logGetRowFlightException) Global.FireException(e, getActivity().getApplicationContext());
		}
		catch(Throwable t)
		{
			tr = null;
			if (logGetRowFlightException) Global.FireException(t, getActivity().getApplicationContext());
		}
		
		return tr;
	}
		
	/**
	 * Fills the status pair for an arrival. Status codes C, R, D and NO win first, then an actual
	 * gate arrival, then an actual runway arrival. Otherwise the checks below run in order and
	 * each later match overwrites the earlier text: scheduled, en route, flight plan, delay
	 * colour, estimated landing, estimated gate time.
	 */
	private void setArrivalStatus(FSFlight rowFlight, TextView statusTV, TextView status2TV, String gate)
	{
        String flightStatus = rowFlight.getStatus().toUpperCase();
		
        // A non-empty gate becomes the gate label plus the number and is added as the last line of
        // the lower cell.
        if (gate != "") gate = Global.Gate + " " + gate;
        
        if (flightStatus.equalsIgnoreCase("C"))
        {
        	statusTV.setBackgroundColor(CANCELLED_DIVERTED);
        	statusTV.setText(Global.status_contactairline);
        	status2TV.setText(gate);
        }
        else if (flightStatus.equalsIgnoreCase("R"))
        {
        	statusTV.setBackgroundColor(CANCELLED_DIVERTED);
        	statusTV.setText(Global.status_redirected);
        }
        else if (flightStatus.equalsIgnoreCase("D"))
        {
        	statusTV.setBackgroundColor(CANCELLED_DIVERTED);
        	statusTV.setText(Global.status_diverted);
        }
        else if (flightStatus.equalsIgnoreCase("NO"))
        {
        	statusTV.setBackgroundColor(Color.TRANSPARENT);
         	statusTV.setText(Global.status_notop);
        }                                
		else if (rowFlight.getActualGateArrival(false) != null)
	    {
	    	statusTV.setBackgroundColor(LANDED_DEPARTED);
	    	statusTV.setText(Global.txtArrived);
	    	
	    	if (gate == "")
	    		status2TV.setText(rowFlight.getActualGateArrival(false));		    	
	    	else
	    		status2TV.setText(rowFlight.getActualGateArrival(false) + "\n" + gate);
	    }
	    else if (rowFlight.getActualRunwayArrival(false) != null)
	    {
	    	statusTV.setBackgroundColor(LANDED_DEPARTED);
	    	statusTV.setText(Global.status_landed);
	    	
	    	if (gate == "")
	    		status2TV.setText(rowFlight.getActualRunwayArrival(false));
	    	else
	    		status2TV.setText(rowFlight.getActualRunwayArrival(false) + "\n" + gate);
	    }
	    else 
	    {
	    	// S, A and U all show as scheduled at this point; later checks may still change the
	    	// text.
	    	if (flightStatus.equalsIgnoreCase("S") || flightStatus.equalsIgnoreCase("A") || flightStatus.equalsIgnoreCase("U"))
	    	{
            	statusTV.setText(Global.status_scheduled);
               	statusTV.setTextColor(Color.WHITE);
	        	statusTV.setBackgroundColor(SCHEDULED);	

	        	if (gate == "")
		    		status2TV.setText("");
		    	else
		    		status2TV.setText(gate);
	    	}
	    	
	    	// An actual departure from the origin means the flight is in the air, shown as en
	    	// route.
	    	if (rowFlight.getActualDeparture(false) != null)
            {
        		statusTV.setText(Global.status_enroute);
               	statusTV.setTextColor(Color.WHITE);
	        	statusTV.setBackgroundColor(SCHEDULED);	

	        	if (gate == "")
		    		status2TV.setText("");
		    	else
		    		status2TV.setText(gate);
            }
	    	

	    	if (rowFlight.getflightPlanPlannedArrival(false) != null)
            {
               	statusTV.setTextColor(Color.WHITE);
	    		statusTV.setText(Global.txtFlightPlan);
	        	statusTV.setBackgroundColor(ESTIMATED);	

	        	if (gate == "")
		    		status2TV.setText(rowFlight.getflightPlanPlannedArrival(false));		    	
		    	else
		    		status2TV.setText(rowFlight.getflightPlanPlannedArrival(false) + "\n" + gate);
            }
    	
		    // The delay colour applies only when an estimate exists. Worked thresholds: 50 minutes
		    // gives red, 40 orange, 30 yellow with black text because the test is strictly greater
		    // than 30, and 15 or less blue. Red and orange keep the text colour set earlier.
		    if (rowFlight.getEstimatedGateArrival(false) != null || rowFlight.getEstimatedRunwayArrival(false) != null)
		    {
			    long delayMinutes = rowFlight.getArrivalDelay();
			    
	            if (delayMinutes > 45)
	        	{ 
		        	statusTV.setBackgroundColor(BIG_DELAY);	        		
	        	}
	            else
	            	if (delayMinutes > 30)
	        	{ 
		        	statusTV.setBackgroundColor(SMALL_DELAY);	        		
	        	}
	            else
	            	if (delayMinutes > 15)
	        	{ 
		        	statusTV.setBackgroundColor(Color.YELLOW);	        		
		        	statusTV.setTextColor(Color.BLACK);	
	        	}
	            else
	            {
	               	statusTV.setTextColor(Color.WHITE);
		        	statusTV.setBackgroundColor(ESTIMATED);	
	            }
		    }
		    
		    // An estimated runway landing is shown first and then replaced by the estimated gate
		    // time when both exist.
		    if (rowFlight.getEstimatedRunwayArrival(false) != null)
		    {
		    	statusTV.setText(Global.txtEstimated);
		    	if (gate == "")
		    		status2TV.setText(Global.txtLanding +  "\n" + rowFlight.getEstimatedRunwayArrival(false));		    	
		    	else
		    		status2TV.setText(Global.txtLanding +  "\n" + rowFlight.getEstimatedRunwayArrival(false) + "\n" + gate);
		    }
	    	
		    if (rowFlight.getEstimatedGateArrival(false) != null)
	        {
		    	statusTV.setText(Global.txtEstimated);
		    	if (gate == "")
		    		status2TV.setText(rowFlight.getEstimatedGateArrival(false));		    	
		    	else
		    		status2TV.setText(rowFlight.getEstimatedGateArrival(false) + "\n" + gate);
	        }
	    }                    
	}
	
	/**
	 * Fills the status pair for a departure. L shows landed and wins over everything, then C, R, D
	 * and NO, then an actual runway departure, then an actual gate departure. Otherwise later
	 * checks overwrite earlier ones: scheduled, flight plan, delay colour, estimated gate
	 * departure, estimated take-off, and finally A.
	 */
	private void setDepartureStatus(FSFlight rowFlight, TextView statusTV, TextView status2TV, String gate)
	{
        String flightStatus = rowFlight.getStatus().toUpperCase();

        if (gate != "") gate = Global.Gate + " " + gate;
        
        if (flightStatus.equalsIgnoreCase("L"))
        {
        	statusTV.setText(Global.status_landed);
        	statusTV.setBackgroundColor(LANDED_DEPARTED);	
        }
        else if (flightStatus.equalsIgnoreCase("C"))
        {
        	statusTV.setBackgroundColor(CANCELLED_DIVERTED);
        	statusTV.setText(Global.status_contactairline);

        	if (gate == "")
        		status2TV.setText("");
        	else
        		status2TV.setText(gate);

        }
        else if (flightStatus.equalsIgnoreCase("R"))
        {
        	statusTV.setBackgroundColor(CANCELLED_DIVERTED);
        	statusTV.setText(Global.status_redirected);
        }
        else if (flightStatus.equalsIgnoreCase("D"))
        {
        	statusTV.setBackgroundColor(CANCELLED_DIVERTED);
        	statusTV.setText(Global.status_diverted);
        }
        else if (flightStatus.equalsIgnoreCase("NO"))
        {
        	statusTV.setBackgroundColor(Color.TRANSPARENT);
         	statusTV.setText(Global.status_notop);
        }  		        	        	
		else if (rowFlight.getActualRunwayDeparture(false) != null)
	    {
	    	statusTV.setBackgroundColor(LANDED_DEPARTED);
	    	statusTV.setText(Global.txtDeparted);
	    	
	    	if (gate == "")
	    		status2TV.setText(rowFlight.getActualRunwayDeparture(false));		    	
	    	else
	    		status2TV.setText(rowFlight.getActualRunwayDeparture(false) + "\n" + gate);
	    }
	    else if (rowFlight.getActualGateDeparture(false) != null)
	    {
	    	statusTV.setBackgroundColor(LANDED_DEPARTED);
	    	statusTV.setText(Global.txtDeparted);
	    	if (gate == "")
	    		status2TV.setText(rowFlight.getActualGateDeparture(false));		    	
	    	else
	    		status2TV.setText(rowFlight.getActualGateDeparture(false) + "\n" + gate);
	    }
	    else 
	    {	    	
	    	// Only S shows as scheduled here; A is handled at the end and U gets no scheduled
	    	// text.
	    	if (flightStatus.equalsIgnoreCase("S"))
	    	{
            	statusTV.setText(Global.status_scheduled);
            	statusTV.setTextColor(Color.WHITE);
	        	statusTV.setBackgroundColor(SCHEDULED);	
	        	
	        	if (gate == "")
	        		status2TV.setText("");
	        	else
	        		status2TV.setText(gate);
	    	}

            
	    	if (rowFlight.getflightPlanPlannedDeparture(false) != null)
            {
	    		statusTV.setText(Global.txtFlightPlan);
               	statusTV.setTextColor(Color.WHITE);
	        	statusTV.setBackgroundColor(ESTIMATED);	        		

	        	if (gate == "")
	        		status2TV.setText(rowFlight.getflightPlanPlannedDeparture(false));		    	
	        	else
	        		status2TV.setText(rowFlight.getflightPlanPlannedDeparture(false) + "\n" + gate);
            }
	    	

		    // Same delay thresholds as arrivals, using the departure delay in minutes.
		    if (rowFlight.getEstimatedGateDeparture(false) != null || rowFlight.getEstimatedRunwayDeparture(false) != null)
		    {
			    long delayMinutes = rowFlight.getDepartureDelay();
			    
	            if (delayMinutes > 45)
	        	{ 
		        	statusTV.setBackgroundColor(BIG_DELAY);	        		
	        	}
	            else
	            	if (delayMinutes > 30)
	        	{ 
		        	statusTV.setBackgroundColor(SMALL_DELAY);	        		
	        	}
	            else
	            	if (delayMinutes > 15)
	        	{ 
		        	statusTV.setBackgroundColor(Color.YELLOW);	        		
		        	statusTV.setTextColor(Color.BLACK);	
	        	}
	            else
	            {
	               	statusTV.setTextColor(Color.WHITE);
		        	statusTV.setBackgroundColor(ESTIMATED);	
	            }
		    }
		    
		    if (rowFlight.getEstimatedGateDeparture(false) != null)
	        {
		    	statusTV.setText(Global.txtEstimated);
		    	
		    	if (gate == "")
		    		status2TV.setText(Global.txtDeparture + "\n" + rowFlight.getEstimatedGateDeparture(false));
		    	else
		    		status2TV.setText(Global.txtDeparture + "\n" + rowFlight.getEstimatedGateDeparture(false) + "\n" + gate);		    	
	        }
		    
		    // The take-off estimate overrides the gate estimate text when both exist.
		    if (rowFlight.getEstimatedRunwayDeparture(false) != null)
		    {
		    	statusTV.setText(Global.txtEstimated);
		    	
		    	if (gate == "")
		    		status2TV.setText(Global.txtTakeOff + "\n" + rowFlight.getEstimatedRunwayDeparture(false));
		    	else 
		        	status2TV.setText(Global.txtTakeOff + "\n" + rowFlight.getEstimatedRunwayDeparture(false) + "\n" + gate);
		    }
	    	// A forces en route text and the scheduled colour over any delay colour. Example:
	    	// status A with a 40-minute delay first turns orange, then this block resets it to
	    	// blue with only the gate below.
	    	if (flightStatus.equalsIgnoreCase("A"))
	    	{
	    		statusTV.setText(Global.status_enroute);
               	statusTV.setTextColor(Color.WHITE);
	        	statusTV.setBackgroundColor(SCHEDULED);	        		                    	
	        	if (gate == "")
	        		status2TV.setText("");
	        	else
	        		status2TV.setText(gate);	    		
	    	}
	    }                	                    
	}

    /**
     * True when any active network exists; a network that cannot reach the server still passes
     * here and fails later in the download.
     */
    private boolean isNetworkConnected() 
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Chooses the menu by build and installer, counting a missing installer as a store install. A
     * pro build gets a pro menu, a non-pro build gets the normal menu only when hasProVersion is
     * true, and otherwise no items are added.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
    	try
    	{
	        // Lets the host activity add its own items first.
	        super.getActivity().onCreateOptionsMenu(menu);   
	        
			// work out which store installed the app
	        String packageName = getActivity().getApplicationContext().getPackageName();
            PackageManager pacman = getActivity().getApplicationContext().getPackageManager();
            String installer = pacman.getInstallerPackageName(packageName);           
            if (installer == null) installer = "null";
            
	        if (Global.is_proversion) 
	        {
	        	if (installer.contains("com.android.vending") || installer.equalsIgnoreCase("null"))
	        	{
	        		// Google Play Store
	        		inflater.inflate(R.menu.menu_pro, menu);
	        	}
	        	else
	        	{
	        		// Vanilla
	        	    inflater.inflate(R.menu.menu_pro_vanilla, menu);
	        	}  
	        }
	        else
	        {
	        	if (hasProVersion())
	        	{
		        	if (installer.contains("com.android.vending") || installer.equalsIgnoreCase("null"))
		        	{
		        		// Google Play Store
		        	    inflater.inflate(R.menu.menu_normal, menu);
		        	}
		        	else
		        	{
		        		// Vanilla
		        	    inflater.inflate(R.menu.menu_normal_vanilla, menu);
		        	}
	        	}	        	
	        }
    	}
    	catch(Throwable t)
    	{
			Global.FireException(t, getActivity().getApplicationContext());
    	}
    }
    
    /**
     * Opens a chooser to share a text with the app name and its store page. The subject uses the
     * string resource named app_name, looked up at run time in the running package. If no app can
     * take a plain-text send, a toast appears instead.
     */
    void shareApp()
    {        	    
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // load the application name
        Resources appR = getActivity().getApplicationContext().getResources();
        CharSequence appName = appR.getText(appR.getIdentifier("app_name", "string", getActivity().getApplicationContext().getPackageName()));
       	shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);

        // find out who installed it
        try
        {
        	PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
            String packageName = getActivity().getApplicationContext().getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

            packageManager.getInstallerPackageName(applicationInfo.packageName);
        }        	
        catch (PackageManager.NameNotFoundException nm)
        {
        }
		String shareMessage = getString(R.string.share_with_friends_message) + " - " + appName + " - http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName();

		if (shareIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) 
		{
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.heading_share_with_friends)), SHARE_ACTIVITY_CONST);
		} else {
			Toast.makeText(getActivity().getApplicationContext(), R.string.txtFeature,
					Toast.LENGTH_LONG).show();
		}

    }

    /**
     * Opens the store page of the package formed from the com.eldador prefix and appName, so
     * appName must be a package suffix as the app map holds.
     */
    void installApp(String appName)
    {
    	Global.logEvent("aGA4_Install_Other_App", getContext());
    	
		Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.eldador." + appName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try 
		{
			this.startActivityForResult(goToMarket, MARKET_ACTIVITY_CONST);
	    } catch (android.content.ActivityNotFoundException t) 
	    {
	    	Global.FireException(t, getActivity().getApplicationContext());
	    }
    }
    
    /**
     * Opens the subclass's pro install address, except for one package whose pro page is fixed
     * here.
     */
    void getProVersion()
    {
    	Global.logEvent("aGA4_Get_ProVersion", getContext());
    	
    	Uri uri = Uri.parse(getProInstallURL());
    	if (getActivity().getApplicationContext().getPackageName().equalsIgnoreCase("com.eldador.londonflightsinformation"))
    		uri = Uri.parse("http://play.google.com/store/apps/details?id=com.eldador.londonflightsinformationpro");
    	
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try 
		{
			this.startActivityForResult(goToMarket, MARKET_ACTIVITY_CONST);
	    } catch (android.content.ActivityNotFoundException t) 
	    {
	    	Global.FireException(t, getActivity().getApplicationContext());
	    }
    }
    
    /**
     * Opens the developer's page in the store; a missing handler is reported, not shown to the
     * user.
     */
    void ShowAppStore()
    {
   		Global.logEvent("aGA4_Show_DeveloperPage", getActivity().getApplicationContext());
    	
        Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
        	startActivityForResult(goToMarket, MARKET_ACTIVITY_CONST);
        } catch (ActivityNotFoundException t)
        {
        	Global.FireException(t, getActivity().getApplicationContext());
        }
		
    }

	/**
	 * Starts the places screen with the airport coordinates and zoom level as extras; its return
	 * leads to Global.showInter in onActivityResult.
	 */
	public void ShowPlaces() 
	{		
		try
		{
    		Global.logEvent("aGA4_Show_Places", getActivity().getApplicationContext());			
	        Intent mapIntent = new Intent(getActivity(), ShowPlaces.class);
			mapIntent.putExtra("longitude", getAirportLongitude());
			mapIntent.putExtra("latitude", getAirportLatitude());
			mapIntent.putExtra("mapzoomlevel", getMapZoomLevel());			
	        startActivityForResult(mapIntent, MAP_ACTIVITY_CONST);		
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	          
	/**
	 * Opens the place picker around the airport or the phone. When Play services are missing,
	 * outdated, disabled or invalid, their own error dialog is shown; other non-success codes do
	 * nothing. The picked place comes back to onActivityResult under REQUEST_PLACE_PICKER.
	 */
	public void ShowGoogleMap() 
	{
		try
		{
    		Global.logEvent("aGA4_Show_AirportMap", getActivity().getApplicationContext());
    		
			int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
			
			if (statusCode != ConnectionResult.SUCCESS)
			{				
				if (statusCode == ConnectionResult.SERVICE_MISSING ||
					statusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
					statusCode == ConnectionResult.SERVICE_DISABLED ||
					statusCode == ConnectionResult.SERVICE_INVALID
							)
				{
					// let Play Services offer to fix the problem
					try
					{
						int MY_PERMISSIONS_REQUEST_PLAY_SERVICES = 10;				
				    	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, getActivity(), MY_PERMISSIONS_REQUEST_PLAY_SERVICES);
				    	dialog.show();
					}
					catch(Throwable t)
					{
						Global.FireException(t, getActivity().getApplicationContext());
					}
				}
			}
			else
			{				
				// first work out where we are, if we can, and adjust the bounds to suit
				LatLngBounds llbounds = null;
				
        		// With a known phone position within 1000 m of the airport, the box centres on the
        		// phone at radius .25; otherwise, including when no position is known, it centres
        		// on the airport at .60, in the units Global.getRadiusBounds uses.
        		Location phoneLocation = Global.getCurrentLocation(getActivity().getApplicationContext());
        		if (phoneLocation != null)
        		{
        		
	        		// work out phone location, and adjust the box size
	        		Location cityLocation = new Location(phoneLocation); // replicate all properties
	        		cityLocation.setLatitude(getAirportLatitude()); // modify it a bit
	        		cityLocation.setLongitude(getAirportLongitude()); // modify it a bit
	        			        		
	        		float distanceInMeters = phoneLocation.distanceTo(cityLocation);
	        		
	        		if (distanceInMeters < 1000) //1km
	        		{
	        			// make a box at current location
	            		llbounds = Global.getRadiusBounds(new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude()), .25);        			        			
	        		}
	        		else
	        		{
	        			// make a larger box for the city
	            		llbounds = Global.getRadiusBounds(new LatLng(getAirportLatitude(), getAirportLongitude()), .60);        			        			        			
	        		}
	        		
        		}
        		else
        		{
        			// make a larger box for the city
            		llbounds = Global.getRadiusBounds(new LatLng(getAirportLatitude(), getAirportLongitude()), .60);        			        			        			                			
        		}
				
				// Construct an intent for the place picker
				try
				{					
				    PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();				    
				    intentBuilder.setLatLngBounds(llbounds);

				    Intent intent = intentBuilder.build(getActivity());
				    
		            startActivityForResult(intent, REQUEST_PLACE_PICKER);
				} catch (Throwable t) {
					Global.FireException(t, getActivity().getApplicationContext());				
				}
			}
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	
	/**
	 * Opens the in-app web screen on the weather page for the airport coordinates; the following
	 * show methods reuse the same screen with a URL extra and their own request code.
	 */
	public void showWeather() 
	{
		try
		{
			Global.logEvent("aGA4_Show_Weather", getActivity().getApplicationContext());
	        Intent weatherIntent = new Intent(getActivity(), ShowWeather.class);
			weatherIntent.putExtra("URL", getForecastIOURL());
	        startActivityForResult(weatherIntent, WEATHER_ACTIVITY_CONST);		
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	
	public void showAirportWikipedia() 
	{
		try
		{
			Global.logEvent("aGA4_Show_Wikipedia", getActivity().getApplicationContext());
	        Intent weatherIntent = new Intent(getActivity(), ShowWeather.class);
			weatherIntent.putExtra("URL", getAirportWikipediaPage());
	        startActivityForResult(weatherIntent, AIRPORT_INFO_ACTIVITY_CONST);
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Reached from the consent dialog's More button; it loads a fixed consent page in the web
	 * screen.
	 */
	public void showConsentPage() 
	{
		try
		{
			Global.logEvent("aGA4_Show_Consent_Page", getActivity().getApplicationContext());
			
            String feedUrl = "http://www.appmaker.example/consent/";
            
	        Intent weatherIntent = new Intent(getActivity(), ShowWeather.class);
			weatherIntent.putExtra("URL", feedUrl);
	        startActivityForResult(weatherIntent, CONSENTWEBSITE_ACTIVITY_CONST);
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	public void showOfficialWebsite() 
	{
		try
		{
			Global.logEvent("aGA4_Show_Official_Website", getActivity().getApplicationContext());
			// An empty address shows a toast instead of opening the web screen.
			if (getAirportOfficialWebPage().equalsIgnoreCase(""))
			{
    			Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(R.string.airportnotwitterfeed), Toast.LENGTH_LONG).show();
			}
			else
			{
		        Intent weatherIntent = new Intent(getActivity(), ShowWeather.class);
				weatherIntent.putExtra("URL", getAirportOfficialWebPage());
		        startActivityForResult(weatherIntent, OFFICIALWEBSITE_ACTIVITY_CONST);
			}
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	public void showAirportTwitter() 
	{
		try
		{
			Global.logEvent("aGA4_Show_Twitter", getActivity().getApplicationContext());
			// Same rule: an empty feed address shows a toast and nothing opens.
			if (getAirportTwitterFeed().equalsIgnoreCase(""))
			{
    			Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(R.string.airportnotwitterfeed), Toast.LENGTH_LONG).show();
			}
			else
			{
		        Intent weatherIntent = new Intent(getActivity(), ShowWeather.class);
				weatherIntent.putExtra("URL", getAirportTwitterFeed());
		        startActivityForResult(weatherIntent, TWITTER_ACTIVITY_CONST);
			}
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Opens the form in an external browser; this request code is not in onActivityResult's list,
	 * so returning does not call Global.showInter.
	 */
	public void helpTranslate() 
	{
		Global.logEvent("aGA4_Help_Translate", getActivity().getApplicationContext());
		Uri uri = Uri.parse("http://forms.appmaker.example/helptranslate");
		Intent formIntent = new Intent(Intent.ACTION_VIEW, uri);
		try 
		{
			this.startActivityForResult(formIntent, HELPTRANSLATE_ACTIVITY_CONST);
	    } catch (android.content.ActivityNotFoundException t) 
	    {
	    	Global.FireException(t, getActivity().getApplicationContext());
	    }
	}
	
	public void reportBug() 
	{
		Global.logEvent("aGA4_Report_Bug", getActivity().getApplicationContext());		
		Uri uri = Uri.parse("http://forms.appmaker.example/reportbug");
		Intent formIntent = new Intent(Intent.ACTION_VIEW, uri);
		try 
		{
			this.startActivityForResult(formIntent, REPORTBUG_ACTIVITY_CONST);
	    } catch (android.content.ActivityNotFoundException t) 
	    {
	    	Global.FireException(t, getActivity().getApplicationContext());
	    }
	}
	
	/**
	 * Pre-fills an email with the airport code in the subject; a toast appears when no mail app
	 * can take the intent.
	 */
	public void emailDeveloper() 
	{
		Global.logEvent("aGA4_Email_Developer", getActivity().getApplicationContext());
		
		String appName = getAirportCode();
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@appmaker.example" });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Email from app user [" + appName + "]");
		intent.putExtra(Intent.EXTRA_TEXT, "<Please enter your message here>");
		
		if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), R.string.txtFeature,
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Builds a weather address from the airport latitude and longitude, concatenated as decimal
	 * numbers.
	 */
	public String getOpenWeatherURL()
	{
		return ("http://api.openweathermap.org/data/2.5/weather?lat=" + getAirportLatitude() + "&lon=" + getAirportLongitude() + "&mode=html");
	}
	
	/**
	 * The address showWeather loads, with latitude and longitude joined by a comma.
	 */
	public String getForecastIOURL()
	{
		return ("http://www.worldweatheronline.com/v2/weather.aspx?&q=" + getAirportLatitude() + "," + getAirportLongitude());		
	}
	
	/**
	 * Shows a short prompt, then opens this app's store page. A failed installer lookup is
	 * reported but does not stop the store page from opening.
	 */
	public void rateApp()
	{
    	Toast.makeText(getActivity(), R.string.strPleaseRateShort, Toast.LENGTH_LONG).show();
    	
    	Global.logEvent("aGA4RateApp", getActivity().getApplicationContext());
    	
        // find out who installed it
        try
        {
        	PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
            String packageName = getActivity().getApplicationContext().getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

            packageManager.getInstallerPackageName(applicationInfo.packageName);
        }        	
        catch (PackageManager.NameNotFoundException nm)
        {
        	Global.FireException(nm, getActivity().getApplicationContext());
        }
        
    	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try 
		{
	        startActivityForResult(goToMarket, RATE_ACTIVITY_CONST);        
	    } catch (android.content.ActivityNotFoundException t) 
	    {
	    	Global.FireException(t, getActivity().getApplicationContext());
	    }
	}
	
	public void bookUBER() 
	{
		try
		{
			Global.logEvent("aGA4_BOOK_UBER", getActivity().getApplicationContext());
	        Intent uberIntent = new Intent(getActivity(), ShowUBER.class);
	        startActivityForResult(uberIntent, UBER_ACTIVITY_CONST);
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}		
	}
	
	/**
	 * Launches the installed ride app when its package is present, otherwise opens the mobile
	 * sign-up page in a browser.
	 */
	public void bookUBERWEBSITEONLY() 
	{	
		try
		{
    		Global.logEvent("aGA4_UBER", getActivity().getApplicationContext());
    		
    		PackageManager pm = getActivity().getApplicationContext().getPackageManager();
    		try
    		{
    			pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
				Intent sendIntent = pm.getLaunchIntentForPackage("com.ubercab");
				startActivity(sendIntent);    			
    		}
    		catch (PackageManager.NameNotFoundException ignored)
    		{
    			 Uri uri = Uri.parse("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID_PLACEHOLDER");
    			 Intent uberMobileIntent = new Intent(Intent.ACTION_VIEW, uri);
    			 try 
    			 {
    				 startActivityForResult(uberMobileIntent, UBER_ACTIVITY_CONST);
    			 } catch (android.content.ActivityNotFoundException t) 
    			 {
    				 Global.FireException(t, getActivity().getApplicationContext());
    			 }    		            				
    		}    		    		
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}		
	}

    /**
     * Hotel search in the web screen for the airport code within a radius parameter of 20.
     */
    public void bookHotel() 
    {
		try
		{
    		Global.logEvent("aGA4_Book_Hotel", getActivity().getApplicationContext());
	        Intent weatherIntent = new Intent(getActivity(), ShowWeather.class);
	        weatherIntent.putExtra("URL", "http://m.booking.com/searchresults.html?aid=BOOKING_AID_PLACEHOLDER&radius=20&iata=" + getAirportCode());
	        startActivityForResult(weatherIntent, BOOKHOTEL_ACTIVITY_CONST);		
		}
		catch(Throwable t)
		{
			Global.FireException(t, getActivity().getApplicationContext());
		}
    }

    void twitter()
    {
    	Uri uri = Uri.parse("http://twitter.com/appmaker_example");
		Intent twitter = new Intent(Intent.ACTION_VIEW, uri);
		try 
		{
			startActivityForResult(twitter, TWITTER_ACTIVITY_CONST);
	    } catch (android.content.ActivityNotFoundException t) 
	    {
	    	Global.FireException(t, getActivity().getApplicationContext());
	    }
    }
    
    /**
     * Settings and filter screens return to onActivityResult, where RESULT_OK triggers
     * RefreshList.
     */
    void runSettings() 
    {
		Intent settingsIntent = new Intent(getActivity(), Settings.class);
		startActivityForResult(settingsIntent, SETTINGS_ACTIVITY_CONST);	    	
    } 
    
    public void runFilter() 
    {
		Intent filterIntent = new Intent(getActivity(), FilterFlights.class);
		startActivityForResult(filterIntent, FILTER_ACTIVITY_CONST);	    	
    }    
    
    /**
     * Builds the same key populateFlights used, plus the far-end city, code and country, and
     * passes them through Global before starting the details screen.
     */
    void runFlightInfo(FSFlight flightInfo, String appName)
    {    	
    	String flightTag = "";
    	String cityName = "";
    	String cityCode = "";
    	String country = "";
    	
        if (m_ListType.equals("arr"))
        {
        	
        	flightTag = flightInfo.getScheduledGateArrivalDateStr() + "-" + 
					flightInfo.getDepartureAirportCityName() + "-" +
					flightInfo.getFlightId(); 
        	
        	cityName = flightInfo.getDepartureAirportCityName();        	
        	cityCode = flightInfo.getDepartureAirportCityCode();
        	country = flightInfo.getDepartureAirportCountryName();        	
        }
        else
        {
        	flightTag = flightInfo.getScheduledGateDepartureDateStr() + "-" + 
				flightInfo.getArrivalAirportCityName() + "-" +
				flightInfo.getFlightId();
        	
        	cityName = flightInfo.getArrivalAirportCityName();
        	cityCode = flightInfo.getArrivalAirportCityCode();
        	country = flightInfo.getArrivalAirportCountryName();                	
        }
        
		Intent flightInfoIntent = new Intent(getActivity(), FlightInfo.class);

		// pass the flight details through the Global variables rather than intent extras
    	Global.flightInfoTag = flightTag;
    	Global.flightInfoAppName = appName;
    	Global.flightInfoCityName = cityName;
    	Global.flightInfoCityCode = cityCode;
    	Global.flightInfoCountry = country;

		startActivityForResult(flightInfoIntent, FLIGHTDETAILS_ACTIVITY_CONST);        
    }
    
    /**
     * Each menu id is checked independently and unlisted items do nothing. Returns true for every
     * item, so no other handler sees these clicks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    
    	// Handle item selection
    	int i = item.getItemId();
        if (i == R.id.menu_refresh) {
            RefreshList();
        }
        if (i == R.id.menu_filter) {
            runFilter();
        } 
        if (i == R.id.menu_settings) {
            runSettings();
        } 
        if (i == R.id.menu_share) {
            shareApp();
        } 
        if (i == R.id.menu_removeads) {
            getProVersion();
        } 
        if (i == R.id.menu_otherapps) {
            ShowAppStore();
        } 
        if (i == R.id.menu_twitter) {
            twitter();
        } 
        if (i == R.id.menu_ratethisapp) {
            rateApp();
        }
        if (i == R.id.menu_helptranslate) {
            helpTranslate();
        }
        if (i == R.id.menu_reportbug) {
            reportBug();
        }
        if (i == R.id.menu_airportGoogleMap) {
            ShowGoogleMap();
        }

        return true;
    }
    

    
    /**
     * Caches font sizes and display strings in Global for row building, status setters and
     * dialogs. onResume calls it while Global.time_fontsize is still -1; it must run before
     * getFlightRow reads these values.
     */
    void loadGlobalResources()
    {
    	try
    	{
            Global.time_fontsize = getResources().getInteger(R.integer.time_fontsize);
            Global.status_fontsize = getResources().getInteger(R.integer.status_fontsize);	             
            Global.city_fontsize = getResources().getInteger(R.integer.city_fontsize);	             
            Global.airportcode_fontsize = getResources().getInteger(R.integer.airportcode_fontsize);	             
            Global.flightnumber_fontsize = getResources().getInteger(R.integer.flightnumber_fontsize);	             
            Global.terminal_fontsize = getResources().getInteger(R.integer.terminal_fontsize);
            Global.bagabbrev = getResources().getString(R.string.bagabbrev);
            Global.terminalabbrev = getResources().getString(R.string.terminalabbrev);
            Global.Gate = getResources().getString(R.string.Gate);	            
            Global.status_redirected = getResources().getString(R.string.status_redirected);
            Global.status_diverted = getResources().getString(R.string.status_diverted);	            
            Global.status_notop = getResources().getString(R.string.status_notop);
            Global.txtArrived = getResources().getString(R.string.txtArrived);
            Global.status_landed = getResources().getString(R.string.status_landed);
            Global.txtEstimated = getResources().getString(R.string.txtEstimated);
            Global.txtLanding = getResources().getString(R.string.txtLanding);
            Global.txtGate = getResources().getString(R.string.Gate);
            Global.status_enroute = getResources().getString(R.string.status_enroute);
            Global.txtFlightPlan = getResources().getString(R.string.txtFlightPlan);
            Global.status_scheduled = getResources().getString(R.string.status_scheduled);
            Global.status_contactairline = getResources().getString(R.string.status_contactairline);
            Global.txtDeparted = getResources().getString(R.string.txtDeparted);
            Global.txtRunway = getResources().getString(R.string.txtRunway);
            Global.txtTakeOff = getResources().getString(R.string.txtTakeOff);
            Global.txtDeparture = getResources().getString(R.string.txtDeparture);           	    	   
            Global.WiFiHotSpot = getResources().getString(R.string.WiFiHotSpot);
            Global.status_noflightslisted = getResources().getString(R.string.status_noflightslisted);
            Global.connectiontimedout = getResources().getString(R.string.connectiontimedout);
            Global.error_nointernet = getResources().getString(R.string.error_nointernet);            
    	}
    	catch(Throwable t)
    	{
        	Global.FireException(t, getActivity().getApplicationContext());
    	}
    }
        
    /**
     * Loads resources when still needed, then reads the saved filters. The five filter fields are
     * replaced together whenever any one differs, so onPostExecute filters with the latest saved
     * values.
     */
    @Override
	public void onResume() 
    {
    	super.onResume();
    	try
    	{
    		if (Global.time_fontsize == -1)
    			loadGlobalResources();

    		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("HorseboxFlights", getActivity().MODE_PRIVATE);
            
            String city1Filter = settings.getString("City1", "");
            String flightno1Filter = settings.getString("FlightNo1", "");
            String term1Filter = settings.getString("Term1", "");
            String gate1Filter = settings.getString("Gate1", "");
            int flightType1Filter = settings.getInt("FlightType1", 0);
            
            if (!(city1Filter.equalsIgnoreCase(m_city1Filter))     		|| 
            	!(flightno1Filter.equalsIgnoreCase(m_flightNo1Filter))  || 
            	!(term1Filter.equalsIgnoreCase(m_terminal1Filter)) 		||
            	!(gate1Filter.equalsIgnoreCase(m_gate1Filter))     		||
               !(m_flightType1Filter == flightType1Filter)
           )
            {
            	m_city1Filter = city1Filter;
            	m_flightNo1Filter = flightno1Filter;
            	m_terminal1Filter = term1Filter;
            	m_gate1Filter = gate1Filter;
            	m_flightType1Filter = flightType1Filter;
            }
    	}
    	catch(Throwable t)
    	{
    		Global.FireException(t, getActivity().getApplicationContext());
		}
    }
    
    /**
     * Server endpoint for the flight query; doInBackground appends the parameters.
     */
    String getInfoURL()
    {
    	return "http://api.appmaker.example/development/getflights6hr2015.php";
    }

    /**
     * Refreshes when the filter or settings screen returns OK. For the place picker, the chosen
     * place is read, stored in Global and shown on the details screen; a failure to read it is
     * ignored.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {    	
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode== FILTER_ACTIVITY_CONST) && (resultCode==Activity.RESULT_OK))
        {
     	   	RefreshList();
        }
        if ((requestCode== SETTINGS_ACTIVITY_CONST) && (resultCode==Activity.RESULT_OK))
        {
     	   	RefreshList();
        }

        if (requestCode == REQUEST_PLACE_PICKER)
        {   	
            try 
            {
            	Place place = PlacePicker.getPlace(data, getActivity());
            	try
            	{
        	        Intent placesDetailsIntent = new Intent(getActivity(), ShowPlaceDetails.class);
        	        
        	        // pass the place across via the global variable
        	        Global.m_currentPlaceOfInterest = place;      	        
        	        startActivity(placesDetailsIntent);
            	}
            	catch (Throwable t) 
            	{
			    	Global.FireException(t, getActivity().getApplicationContext());
            	}
            } 
            catch (Throwable t) 
            {
            	t.getMessage();
            }
        }
        
		// Returning from any of these content screens calls Global.showInter.
		if ((requestCode == MAP_ACTIVITY_CONST) || 
			(requestCode == OFFICIALWEBSITE_ACTIVITY_CONST) || 
			(requestCode == AIRPORT_INFO_ACTIVITY_CONST) || 
			(requestCode == WEATHER_ACTIVITY_CONST) || 
			(requestCode == BOOKHOTEL_ACTIVITY_CONST) || 
			(requestCode == FLIGHTDETAILS_ACTIVITY_CONST) || 
			(requestCode == UBER_ACTIVITY_CONST) ||
			(requestCode == TWITTER_ACTIVITY_CONST) 			
		)
		{
			try
			{
				Global.showInter(getActivity());
			} catch (Throwable t) {t.getMessage();}			    			
		}
                      
    }
    
    /**
     * Inflates the layout and enables the options menu; view lookups happen later in onStart, once
     * getView() returns this view.
     */
    @Override	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate) 
    {    	
        setHasOptionsMenu(true);    		
    	return inflater.inflate(R.layout.flightinfo_layout, container, false);
    }
			    
    // the fetch last started by any airport's screen; Global.flightsSortedMap is shared by them all
    private static getflightinfo m_lastRefresh = null;
    
    /**
     * Starts a new fetch with a fresh task, since an AsyncTask executes only once. cancel(false)
     * does not interrupt the old task's download, which runs on to its end. Global.showInter is
     * called on every refresh.
     */
    void RefreshList()
	{       			
		getflightinfo refresh = new getflightinfo();
		// an earlier fetch still running is cancelled, so it never draws rows from the maps that this one refills
		if (m_lastRefresh != null) m_lastRefresh.cancel(false);
		m_lastRefresh = refresh;
    	refresh.execute(new String[0]);  
    	Global.showInter(getActivity());
	}     
      
    /**
     * Its body runs only on the first start, because the early return leaves onStart on later
     * starts; the bindings, slot selection, first fetch, spinner listeners and launch count
     * therefore happen once per fragment instance.
     */
    @Override
    public void onStart() 
    {    	 
    	try
    	{
    		super.onStart();
    		if (!firstFragmentStart)	return;
    		
    		firstFragmentStart = false;
    	    setHasOptionsMenu(true);    		
    		
            // now set up the tablelayout
    		m_tlayout = (TableLayout)getView().findViewById(R.id.arrivalstable);
    		m_scrollView = (ScrollView)getView().findViewById(R.id.scrollView1);
    		
            // Column 1, the city column, shrinks and stretches so long names wrap instead of
            // pushing the status off screen.
            m_tlayout.setColumnShrinkable(1, true);
	        m_tlayout.setColumnStretchable(1, true);

	        // the refresh button
	        ImageButton ibRefreshBtn = (ImageButton)getView().findViewById(R.id.ibRefresh);
	        ibRefreshBtn.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	RefreshList();
	            }
	        });    		    		
    	}
    	catch(Throwable t)
    	{
			Global.FireException(t, getActivity().getApplicationContext());
    	}
        
        // Order matters: the slot tables and spinner selections must exist before RefreshList
        // reads them in onPreExecute.
        setTimeDropDownToLocalTime();

        RefreshList();
        
        // look for user changing the times directly
        Spinner timeSpinner = (Spinner)getView().findViewById(R.id.timesSpinner);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
		 		   	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,long id) 
		 		   	{
		 		   		// Ignored until the first load completes and when the position is
		 		   		// unchanged, so programmatic selections do not start a second fetch.
		 		   		if (Global.lastTimeslotPos != position && !Global.firstLoad)
		 		   		{
		 		   			Global.lastTimeslotPos = position;
		 		   			RefreshList();
		 		   		}
		 		   	}
		 		   	public void onNothingSelected(AdapterView<?> parentView) {}
		 		}
        );

        // let the user switch between arrivals and departures
        Spinner listTypeSpinner = (Spinner)getView().findViewById(R.id.listTypeSpinner);
        listTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
		 		   	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,long id) 
		 		   	{
		 		   		if (Global.lastListTypePos != position && !Global.firstLoad)
		 		   		{
		 		   			Global.lastListTypePos = position;
		 		   			RefreshList();
		 		   		}
		 		   	}
		 		   	public void onNothingSelected(AdapterView<?> parentView) {}
		 		}
        );

        // count launches to show the share and rate nags and the consent dialog
		final SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("HorseboxFlights", getActivity().MODE_PRIVATE);
    	// Launch count 0 shows the consent dialog, and only its OK button moves the count to 1, so
    	// More leaves it at 0 and the dialog returns next time. Counts 1 to 99 rise by one per
    	// first start and stop at 100; the share prompt shows when the stored count reads 7 and
    	// the rate prompt when it reads 15.
    	m_launchCount = settings.getLong("launchCountRateshare", 0);
   	    	
    	if (m_launchCount == 7)
    	{    		
    		Global.logEvent("aGA4_SHARE_NAG", getActivity().getApplicationContext());
    		shareApp();
    	}
    	
    	if (m_launchCount == 15)
    	{
    		Global.logEvent("aGA4_RATE_NAG", getActivity().getApplicationContext());
    		rateApp();	
    	}
    	
    	String msg;
    	if (Global.is_proversion)
    		msg = "Like the majority of other Apps, this app uses device identifiers to personalise content to analyse traffic. It shares such identifiers and other ANONYMOUS information with our analytics partners. By using this app you consent to this.";
    	else
    		msg = "Like the majority of other Apps, this app uses device identifiers to personalise content, ads and to analyse traffic. It shares such identifiers and other ANONYMOUS information with our advertising and analytics partners. By using this app you consent to this.";

    	if (m_launchCount == 0)
    	{    	                
	    	new AlertDialog.Builder(getActivity())
	    	.setTitle("Consent Needed")
	    	.setMessage(msg)
	    	.setNeutralButton("More...", new DialogInterface.OnClickListener() 
	    	{
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		showConsentPage();
		    	}
	    	})
	    	.setNegativeButton("OK", new DialogInterface.OnClickListener() 
	    	{ 
	    		public void onClick(DialogInterface dialog, int which) 
	    		{ 
		    	    	Global.logEvent("aGA4_I_CONSENT", getActivity().getApplicationContext());
		    	    	SharedPreferences.Editor prefEditor = settings.edit();
		    	      	prefEditor.putLong("launchCountRateshare", m_launchCount+1);
		    	      	prefEditor.apply();	    	      	
	       			}
	    	})
	    	.show();
    	}
    	else
    	if (m_launchCount < 100)	
    	{
	    	SharedPreferences.Editor prefEditor = settings.edit();
	      	prefEditor.putLong("launchCountRateshare", m_launchCount+1);
	      	prefEditor.apply();
    	}
    }
}
