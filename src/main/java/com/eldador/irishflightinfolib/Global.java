/*
 * Holds application-wide static state that the activities share: the pro flag, ad ids and ad
 * instances, list and font state, translatable strings, the selected flight's info and the sorted
 * flight map. Its helpers build banner and interstitial ads, adding the last known location when
 * one is available. showInter paces interstitials by counting calls, and other helpers send
 * analytics events and exceptions and compute map bounds around a point. InitAds must run before
 * getAd or InitInter to give them non-empty ad ids, and InitInter must have loaded an ad before
 * showInter can show one.
 */
package com.eldador.irishflightinfolib;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.SortedMap;
import java.util.TreeMap;

public class Global extends Application
{
  //Pro / free switch  
  public static boolean is_proversion = false;

  public static String WiFiHotSpot = "";
  
  public static PlaceBuffer m_currentPlaceBuffer;
  public static Place m_currentPlaceOfInterest;
  
  /**
   * Records which branch getCurrentLocation last took.
   */
  private static String m_locationType = "Not Populated";
  
  /**
   * Holds the most recent banner built by getAd; each call replaces it.
   */
  private static AdView m_bannerAd = null;
  public static AdSize DEFAULT_ADSIZE = AdSize.SMART_BANNER; 
  
  public static InterstitialAd interAd;
  public static boolean interHasShown = false;
  
  public static int lastListTypePos = -1;
  public static int lastTimeslotPos = -1;
  
  private static Location m_currentLocation = null;

  public static int currentTimeRow = -1;
  public static boolean firstLoad = true;
  public static boolean scrollListenerAdded = false;
  
  public static String johnsPhone = "00000000000000000000000000000000" + "##";
  
  public static String currentFilter = "";
  public static boolean isDirtyFilter = false;
  
  /**
   * The shared flight list, kept in key order; FlightInfo looks a flight up here by flightInfoTag.
   */
  public static SortedMap<String, FSFlight> flightsSortedMap = new TreeMap<String, FSFlight>();

  /**
   * Settings sets this to the spinner position minus 6, so the default position 6 gives 0.
   */
  public static int fontAdjust = 0;
  public static boolean HTTPUrlExceptionAlreadyReported = false;
  public static boolean scrolledToCurrentTime = false;

  public static int time_fontsize = -1;
  public static int status_fontsize = 0;
  public static int city_fontsize = 0;
  public static int airportcode_fontsize = 0;
  public static int flightnumber_fontsize = 0;
  public static int terminal_fontsize = 0;
  public static Drawable hbactionabout; 
  
  //translatable strings
  public static String bagabbrev = "";
  public static String terminalabbrev = "";
  public static String Gate = "";
  
  public static String status_redirected = "";
  public static String status_diverted = "";
  public static String status_notop = "";
  public static String txtArrived = "";
  public static String status_landed = "";
  public static String txtEstimated = "";
  public static String txtLanding = "";
  public static String status_enroute = "";
  public static String txtFlightPlan = "";
  public static String status_scheduled = "";
  public static String status_contactairline = "";
  public static String txtDeparted = "";
  public static String txtRunway = "";
  public static String txtTakeOff = "";
  public static String txtDeparture = "";
  public static String txtGate = "";
  public static String status_noflightslisted = "";
  public static String connectiontimedout = "";
  public static String error_nointernet = "";

  public static String flightInfoAppName = "";
  public static String flightInfoCityName = "";
  public static String flightInfoCityCode = "";
  public static String flightInfoCountry = "";
  public static String flightInfoTag = "";
  
  //Ads
  public static String m_interAdId = "";
  private static String m_bannerAdId = "";
  /**
   * Number of showInter calls counted so far; it drives the interstitial pacing.
   */
  private static int m_actionCount = 0;
  
  
  public static AdView getAd(Context activityContext)
  {
     // A new AdView is built on every call, so each activity gets its own banner; the unit id is
     // whatever InitAds stored, and stays empty until then.
     m_bannerAd = new AdView(activityContext);

     m_bannerAd.setAdSize(DEFAULT_ADSIZE);
     m_bannerAd.setAdUnitId(getBannerAdId());

     Location location = Global.getCurrentLocation(activityContext.getApplicationContext());
     if (location == null)
     {
    	 m_bannerAd.loadAd(new AdRequest.Builder().build());
     }
     else
     {
    	 m_bannerAd.loadAd(new AdRequest.Builder().setLocation(location).build());
     }  
     return m_bannerAd;
  }
  
  /**
   * Counts calls and shows the interstitial at counts 3 and 12 and at every multiple of 25. The
   * first call only moves the count from 0 to 1, so the fourth call, at count 3, is the first that
   * can show an ad. At a trigger count with no loaded ad the method returns without counting, so
   * later calls retry at that count until an ad is ready. After showing, InitInter starts loading
   * the next ad.
   */
  public static void showInter(Context activityContext)
  {
	  try
	  {
	      if (!Global.is_proversion)
	      {
		      if (m_actionCount == 0)
		      {
		    	  m_actionCount = m_actionCount + 1;
		      }
		      else
		      {
		    	  if (m_actionCount == 3 || m_actionCount == 12 || m_actionCount % 25 == 0)
		    	  {
		    		  // wait for a loaded ad before counting further
		    		  if (interAd == null || !interAd.isLoaded()) {
		    			  return;
		    		  }
		    		  interAd.show();
		    		  InitInter(activityContext);
		    	  }
		    	  m_actionCount = m_actionCount + 1;
		      }
	      }
	  }
	  catch (Throwable t)
	  {
		  
	  }
  }
  
  
  
   
  public static Location getCurrentLocation(Context applicationContext)
  {
	  Location currentLocation = null;
	  try
	  {
	      if (m_currentLocation == null)
	      {
		      m_locationType = "Last Known";
	    	  LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
			  // The GPS last known fix is preferred over the network one, and the result is null
			  // if both are null; any failure, such as a missing location permission, also yields
			  // null.
			  Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			  Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			  if (gpsLocation != null)
			  {
	            currentLocation = gpsLocation;
			  }
			  else if (networkLocation != null)
			  {
	            currentLocation = networkLocation;
			  }
	      }
		  else
		  {
		      m_locationType = "Proper GPS";
			  currentLocation = m_currentLocation;
		  }
	  }
	  catch (Throwable t)
	  {
		  currentLocation = null;
	  }
	  return currentLocation;
  }
  
   
	
	public static void logEvent(String eventText, Context applicationContext)
	{
        if (applicationContext != null)
        {
			try
			{
			    // A new tracker is made on each call, and the same text is sent as category,
			    // action and label; a null context sends nothing, and send failures are swallowed.
			    Tracker t = GoogleAnalytics.getInstance(applicationContext).newTracker("UA-00000000-0");
			    t.enableAdvertisingIdCollection(true);
			    
				t.send(new HitBuilders.EventBuilder()
					       .setCategory(eventText)
					       .setAction(eventText)
					       .setLabel(eventText)
					       .build());
			}
            catch (Throwable t)
            {
            }
        }
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	public static LatLngBounds getRadiusBounds(LatLng myLatLng, double radius) 
	{
		LatLngBounds mapBounds = null;
		
        double latspan = 0;
    	double longspan = 0;
    	try
    	{
            // Dividing metres by 111325 turns the radius into degrees, treating radius as
            // kilometres; longitude degrees shrink with latitude, so that span is divided by the
            // cosine of the latitude. For radius 10 at latitude 60, latspan ≈ 0.0898 and longspan
            // ≈ 0.1797.
            latspan = (radius * 1000) / 111325;
            longspan = (radius * 1000) / 111325;
            longspan = longspan * (1/Math.cos(Math.toRadians(myLatLng.latitude)));
        
        	mapBounds = new LatLngBounds(new LatLng(myLatLng.latitude - latspan, myLatLng.longitude - longspan), new LatLng(myLatLng.latitude + latspan, myLatLng.longitude + longspan));
    	}
    	catch (Throwable t)
    	{
    		// On failure the bounds collapse to the single given point.
    		mapBounds = new LatLngBounds(myLatLng, myLatLng);
    	}
        return mapBounds;
   }
	

	public static void FireException(Throwable tr, Context applicationContext)
    {
        if (applicationContext != null)
        {
			try
			{

				 Tracker t = GoogleAnalytics.getInstance(applicationContext).newTracker("UA-00000000-0");
				 t.enableAdvertisingIdCollection(true);
				  
				 // Sent as non-fatal with the message prefixed; string concatenation turns a null
				 // message into the text "aGA4-null".
				 t.send(new HitBuilders.ExceptionBuilder()
				     .setDescription("aGA4-" + tr.getMessage())
				     .setFatal(false)
				     .build());
			}
            catch (Throwable t)
            {
            }
        }
    }
	
	public static String getBannerAdId()
	{
		return m_bannerAdId;
	}
	
	 /**
	  * Replaces interAd with a new ad and starts loading it, adding the location when known; until
	  * loading completes isLoaded is false, so showInter waits at its trigger count.
	  */
	 public static void InitInter(Context activityContext)
	 {
		 try
		 {
			 if (!Global.is_proversion)
			 {
				 AdRequest interstitialRequest;
				 Location location = Global.getCurrentLocation(activityContext.getApplicationContext());
			     if (location == null)
			     {
			    	 interstitialRequest = new AdRequest.Builder().build();
			     }
			     else
			     {
			    	 interstitialRequest = new AdRequest.Builder().setLocation(location).build();
			     }
			     
			     interAd = new InterstitialAd(activityContext);
			     interAd.setAdUnitId(Global.m_interAdId);
			     interAd.loadAd(interstitialRequest);
			 }
		 }
		 catch (Throwable t)
		 {
			 
		 }
		
	 }
	 
	 /**
	  * Stores the ad unit ids only for the free version; on the pro version they stay empty.
	  */
	 public static void InitAds(String bannerId, String interId)
	 {
		 //no ads on pro version
		 if (!Global.is_proversion)
		 {
			try
			{
				Global.m_bannerAdId = bannerId;
				Global.m_interAdId = interId;
			}
		 	catch (Throwable t)
		 	{
		 		 
		 	}
		 }
	 }
}
