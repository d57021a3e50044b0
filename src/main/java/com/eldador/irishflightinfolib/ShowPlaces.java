/*
 * Lists nearby places of a chosen type around an airport or around the user. onCreate reads the
 * airport coordinates from the launching intent and loads two parallel string arrays (type keys
 * and labels) into a spinner. It then picks the search centre: the device location when it is
 * within 1.5 km of the airport, otherwise the airport. Choosing any spinner entry after the first
 * shows a progress panel and calls RefreshPlaces, which builds a Nearby Search URL. PlacesTask
 * downloads that URL off the UI thread, ParserTask parses it with PlaceJSONParser, and the result
 * fills a table of tappable rows. Tapping a row looks the place up by id through the
 * GoogleApiClient and hands it to ShowPlaceDetails through Global fields.
 */
package com.eldador.irishflightinfolib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShowPlaces extends  AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks {

	/**
	 * The selected index drives both the query type, through mPlaceType, and whether any search
	 * runs at all.
	 */
	Spinner mSprPlaceType;
	
	/**
	 * These arrays are parallel: index i of mPlaceType is the API type key for the label at index
	 * i of mPlaceTypeName, so both resources need the same length and order. Entry 0 means no
	 * search.
	 */
	String[] mPlaceType = null;
	String[] mPlaceTypeName = null;
	
	/**
	 * Set from the intent extras in onCreate; 100 is the default when an extra is missing.
	 */
	double mAirportLatitude=0;
	double mAirportLongitude=0;
	/**
	 * This is the centre of the nearby search. It is set at the end of onCreate, before any
	 * spinner selection can start a search.
	 */
	double mFocusLatitude=0;
	double mFocusLongitude=0;
	
	/**
	 * Built in onCreate and used only for place-by-id lookups when a result row is tapped.
	 */
	GoogleApiClient mGoogleApiClient=null;

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	        	this.finish();
	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super .onCreate(savedInstanceState);
		    	try
		    	{
		    		  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    		
		    		  setContentView(com.eldador.irishflightinfolib.R.layout.places_layout);
		    		
		    		   
		    		  // enableAutoManage ties the client's connect and disconnect to this
		    		  // activity's lifecycle, using client id 0, and reports unresolved failures
		    		  // to this activity as the listener.
		    		  mGoogleApiClient = new GoogleApiClient.Builder(this)
		    		            .enableAutoManage(this, 0, this)
		    		            .addConnectionCallbacks(this)
		    		            .addApi(Places.GEO_DATA_API)
		    		            .build();
		    		
		    		  if(!Global.is_proversion)	
		    		  {	    			
		    			LinearLayout ll = (LinearLayout) findViewById(com.eldador.irishflightinfolib.R.id.advertLayout);
		    			ll.addView(Global.getAd(ShowPlaces.this));
		    		  }
		    		  else
		    		  {
		    			LinearLayout ll = (LinearLayout) findViewById(com.eldador.irishflightinfolib.R.id.advertLayout);
		    			ll.setVisibility(View.GONE);
		    		  }
		    		  
		    		 
	    			   //hide progress layout 
	    			   View progressLayout = findViewById(com.eldador.irishflightinfolib.R.id.panelProgress);
	    			   // The progress panel stays hidden until a search starts.
	    			   progressLayout.setVisibility(View.GONE);
		    		  
		    		  Intent bgIntent = getIntent(); 
	    			  // Each extra defaults to 100 when it is absent from the intent.
	    			  mAirportLongitude = bgIntent.getDoubleExtra("longitude", 100); 
	    			  mAirportLatitude = bgIntent.getDoubleExtra("latitude", 100);
					   
		    		  //get place types
		    		  mPlaceType = this.getResources().getStringArray(com.eldador.irishflightinfolib.R.array.place_type);
		    		  mPlaceTypeName = this.getResources().getStringArray(com.eldador.irishflightinfolib.R.array.place_type_name);
		    		  
		    		  //populate the spinner
		    	      //instantiating array adapter to show the text in spinner 
		    	      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this ,android.R.layout.simple_spinner_dropdown_item,mPlaceTypeName);
		    		     
		    		  mSprPlaceType =
		    	    			(Spinner)  findViewById(com.eldador.irishflightinfolib.R.id.spr_place_type);
		    	    		mSprPlaceType.setAdapter(adapter);	    			
		    	    		
		    	    		// The spinner also reports its initial selection, but position 0 is
		    	    		// skipped, so opening the screen starts no search.
		    	    		mSprPlaceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    	    			@Override
		    	    			public void onItemSelected(
		    	    					AdapterView<?> parentView, View selectedItemView,
		    	    					int position, long id) {
		    	    				//refresh the query
		    	    				if(position > 0)
		    	    				{
		    	    					//show progress
		    	    					findViewById(com.eldador.irishflightinfolib.R.id.panelProgress).setVisibility(View.VISIBLE);
		    	    					// The progress panel is shown before the search starts;
		    	    					// ParserTask.onPostExecute hides it again in its finally
		    	    					// block.
		    	    					RefreshPlaces();
		    	    				}
		    	    			}

		    	    			@Override
		    	    			public void onNothingSelected(AdapterView<?> parentView) {
		    	    			}

		    	    		});		    	  		    		  
		    	
		    		  /*
			    			*   SUCCESS              - Google Play services is available.
			    			*   SERVICE_MISSING      - Google Play services is missing on this device.
			    			*   SERVICE_VERSION_UPDATE_REQUIRED - The installed version of Google Play services is out of date.
			    			*   SERVICE_DISABLED     - The installed version of Google Play services has been disabled on this device.
			    			*   SERVICE_INVALID      - The version of the Google Play services installed on this device is not authentic.
			    		  */
		    		  
		    		  
	    			  int status =

	    					  GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
	    			  // When services are unavailable the nearby search centres on the airport.
	    			  if(status != ConnectionResult.SUCCESS)
		    		  { 
		    			  // Without Play services, the search centres on the airport.
		    			  mFocusLatitude = mAirportLatitude;
		    			  mFocusLongitude = mAirportLongitude;
		    			  // Show dialog errors
		    			  int requestCode = 10;
		    			  // Only these four statuses get the error dialog. Any other non-success
		    			  // code just falls back to the airport centre without a dialog.
		    			  if(status == ConnectionResult.SERVICE_MISSING
		    					  ||
		    					  status == ConnectionResult.SERVICE_DISABLED 
		    					  ||
		    					  status == ConnectionResult.SERVICE_INVALID 
		    					  ||
		    					  status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
		    					 )
		    			  try
			    		  {
			    			  Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,this,requestCode);
			    			  dialog.show();
			    		  }
			    		  catch(Throwable t){
			    			  // A failure to build or show the dialog is reported and does not
			    			  // stop onCreate.
			    			  Global.FireException(t, getApplicationContext());
			    		  }
		    		  }
		    		  else
		    		  {	    				    			 
		    			    // When no current location is available, the else branch below centres
		    			    // the search on the airport.
		    			    Location currentLocation = Global.getCurrentLocation(ShowPlaces.this);
		    			    
		    			    if(currentLocation != null)
	    		  			{
		    			    	// The copy gives the airport a full Location object so distanceTo
		    			    	// can be used; only its latitude and longitude are overwritten.
		    			    	// distanceTo returns metres: a user 900 m away is used as the
		    			    	// centre, while one 3 km away falls back to the airport.
		    			    	Location airportLocation = new Location(currentLocation);
		    			    	airportLocation.setLatitude(mAirportLatitude);
		    			    	airportLocation.setLongitude(mAirportLongitude);
		    			    	
		    			    	//decide which location to use based on distance to airport
		    			    	if(currentLocation.distanceTo(airportLocation) < 1500)
		    			    	{
		    			    		mFocusLatitude = currentLocation.getLatitude();
		    			    		mFocusLongitude = currentLocation.getLongitude();
		    			    	}
		    			    	else
		    			    	{
		    			    		mFocusLatitude = mAirportLatitude;
		    			    		mFocusLongitude = mAirportLongitude;
		    			    	}
	    		  			}
	    		  			else
	    		  			{			    		  				
	    		  				mFocusLatitude = mAirportLatitude;
	    		  				mFocusLongitude = mAirportLongitude;
	    		  			}
		    		  }		    		    
	    			  
		    	}
		    	catch(Throwable ex)
		    	{		    		
		    		Global.FireException(ex, getApplicationContext());
		    	}		
    }

    
    /**
     * Reads the spinner position and looks up its type key. Position 0 clears the table; any other
     * position builds the request URL and starts PlacesTask, whose results arrive later through
     * ParserTask.
     */
    public void RefreshPlaces(){
    
	    try{	    	
	    	// Returns the selected position index
	    	int selectedPosition = mSprPlaceType.getSelectedItemPosition();

				// The key is looked up before the position-0 check, so mPlaceType must have an
				// entry at every spinner position, including 0.
				String type = mPlaceType[selectedPosition]; 	    					    		 
				
				if(selectedPosition == 0)
				{
					//clear the table 
					TableLayout table = (TableLayout) findViewById(com.eldador.irishflightinfolib.R.id.placesTable);	
	    			table.removeAllViews();									
				}
				else
				{
					//build the nearby search query
	    			StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
	    			// The doubles are appended with their default toString, for example
	    			// "location=53.4213,-6.2701", which always uses a dot.
	    			sb.append("location="+ mFocusLatitude +","+mFocusLongitude);
	    			
					// Taxi stands are searched by keyword rather than by type; the comparison
					// ignores case.
					if(type.equalsIgnoreCase("taxi_stand"))
					{									

						sb.append("&keyword=taxi");
					}
					else
					{						
						sb.append("&types="+type);	
					}
					sb.append("&rankby=distance");
					sb.append("&key="+"YOUR_PLACES_API_KEY");
					
					// A new task is created on every refresh because an AsyncTask instance can be
					// executed only once.
					PlacesTask placesTask = new PlacesTask();
		 						 				 			
					// Execute places reading task
		 			placesTask.execute(sb.toString());

				}	

		}catch(Throwable t){
			Global.FireException(t, getApplicationContext());
		}
	    
    }
    
    /**
     * Set by downloadUrl on the background thread and read by ParserTask.onPostExecute on the UI
     * thread. It is reset at the start of each download, so it reflects the latest request.
     */
    boolean connectionError = false;
    
    /**
     * Returns the response body with its line breaks removed. The result is assigned only after a
     * full read, so any failure returns the empty string and sets connectionError.
     */
    private String downloadUrl(String strUrl) throws IOException{
       String data = "";
       InputStream iStream = null;
       HttpURLConnection urlConnection = null;
       
       try{
    	   
           connectionError = false;
           URL url = new URL(strUrl);
           
           // Creating an http connection to communcate with url 
           urlConnection = (HttpURLConnection) url.openConnection();
           
           // The connect limit is 15 s and the read limit 30 s. Exceeding either throws, and the
           // catch below turns that into connectionError.
           urlConnection.setConnectTimeout(15000); /* milliseconds */
           urlConnection.setReadTimeout(30000); /* milliseconds */
           
           // Connecting to url 
           urlConnection.connect();
           
           // Reading data from url 
           iStream = urlConnection.getInputStream();
           
           BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
           
           StringBuilder sb  = new StringBuilder();
           
           String line = "";
           while( ( line = br.readLine())  != null){
               // readLine drops line terminators, which is harmless for JSON because newlines
               // there are only whitespace.
               sb.append(line);
           }
           
           data = sb.toString();
           
           br.close();
           
       }catch(Throwable e){
         connectionError = true;
       }finally{
           // Closing and disconnecting run on success and failure alike. An IOException from close
           // is not caught here and reaches the caller through the throws clause.
           if (iStream != null) iStream.close();
           if (urlConnection != null) urlConnection.disconnect();
       }
       return data;
    }
    
    private class PlacesTask extends AsyncTask<String, Integer, String>{

       String data = null;
       
       // Invoked by execute() method of this object
       @Override
       protected String doInBackground(String... url) {
          try{
             // downloadUrl catches its own errors, so this catch only sees an exception thrown
             // from its finally block; data then stays null.
             data = downloadUrl(url[0]);
          }catch(Exception e){
         
          }
          return data;
       }
      
       // Executed after the complete execution of doInBackground() method
       @Override
       protected void onPostExecute(String result){
           // This runs on the UI thread and chains parsing into a second task, so JSON parsing
           // also stays off the UI thread.
           ParserTask parserTask = new ParserTask();
           
           // Start parsing the Google places in JSON format
           // Invokes the "doInBackground()" method of the class ParseTask
           parserTask.execute(result);
       }
       
    }
    
    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>> > {
       JSONObject jObject;
       
       // Invoked by execute() method of this object
       @Override
       protected List<HashMap<String,String>>  doInBackground(String... jsonData) {
           // The list stays null when parsing throws, for example on the empty string left by a
           // connection error, and onPostExecute then adds no rows.
           List<HashMap<String, String>> places = null;
           PlaceJSONParser placeJsonParser = new PlaceJSONParser();
           
           try{
               jObject = new JSONObject(jsonData[0]);
               
               /** Getting the parsed data as a List construct */
               places = placeJsonParser.parse(jObject);

           }catch(Exception e){
           }
           return places;
       }
       
       // Executed after the complete execution of doInBackground() method
       @Override
       protected void onPostExecute(List<HashMap<String,String>> list){
            try{
					

				TableLayout table = (TableLayout) findViewById(com.eldador.irishflightinfolib.R.id.placesTable);	
    			// The table is cleared before results are added, so each search replaces the
    			// previous rows and a null list leaves the table empty.
    			table.removeAllViews();	    			
    			//show errors
    				if(connectionError){
    					Toast.makeText(getApplicationContext(), "Connection Error" , Toast.LENGTH_LONG).show();
    				}
    			if(list!= null)
	    		{
	    			
					//table parameters (for rows), margin between rows
	    			TableLayout.LayoutParams tableRowParams=  new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    			tableRowParams.setMargins(0, 2, 0, 0);
	    			// Rows are built with the application context, not the activity.
	    			Context appContext = getApplicationContext();    			
	    	        
	    			for(int i=0;i<list.size();i++){
	    				    			    
	    				LinearLayout ll = new LinearLayout(appContext);
	    				ll.setOrientation(LinearLayout.VERTICAL);
	    				
	    				HashMap<String, String> hmPlace = list.get(i);
	                           
	    				double lat = Double.parseDouble(hmPlace.get("lat"));
	    				double lng = Double.parseDouble(hmPlace.get("lng"));
	                           	
	    				final String name = hmPlace.get("place_name");
	    				// Kept final so the row's click listener can look the place up by this id
	    				// later.
	    				final String placeId = hmPlace.get("place_id");
	    				      				
	    				String icon = hmPlace.get("icon");
	    				
	    				String vicinity = hmPlace.get("vicinity");
	    				String rating = hmPlace.get("rating");

	    				TableRow trRow = new TableRow(appContext);
	    				trRow.setLayoutParams(tableRowParams);
	    				trRow.setBackgroundColor(Color.parseColor("#E8EAF6"));
	    				TextView tvname = new TextView(appContext);
	    				tvname.setTextAppearance(appContext, android.R.style.TextAppearance_Medium );  
	    				tvname.setText(name);
	    				tvname.setTextColor(0xFF000000);
	                 	ll.addView(tvname);
	                 	
	                 	//open the place details on click
	                 	trRow.setOnClickListener(new View.OnClickListener() {
	                 	    @Override
	                 	    public void onClick(View v) {
	                 	    	try
	                 	    	{
	                 	    			// Details are fetched only on tap, by place_id. The
	                 	    			// PlaceBuffer is passed to ShowPlaceDetails through
	                 	    			// Global, and that screen releases it; on a non-success
	                 	    			// status nothing opens and it is released here.
	                 	    			PendingResult<PlaceBuffer> result = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
	                 	    			                 	    			
	                 	    		    result.setResultCallback(new ResultCallback<PlaceBuffer>() {
	            	                 	    @Override                                                                   
	            	                 	    public void onResult(PlaceBuffer places) {
	            	                 	        if (places.getStatus().isSuccess()) {
	            	                 	        	
	            	                 	            // The buffer comes from a lookup by a single id, so
	            	                 	            // the requested place is read from index 0.
	            	                 	            final Place myPlace = places.get(0);

	            	                 	            Intent placeDetailsIntent = new Intent(getApplicationContext(), ShowPlaceDetails.class);
	            	                 	            
	            	                 	            // Both globals are set before startActivity because
	            	                 	            // ShowPlaceDetails reads them in its onCreate.
	            	                 	            Global.m_currentPlaceOfInterest = myPlace;
	            	                 	            Global.m_currentPlaceBuffer = places;
	            	                 	            
	            	                 	        	startActivity(placeDetailsIntent);		
	            	                 	        }
	            	                 	        else
	            	                 	        {
	            	                 	        	places.release();
	            	                 	        }
	            	                 	      
	            	                 	    }
	            	                 	});
	                 	    		
	                 	    	}
	                 	    	catch(Throwable ex){}	                 	    	
	                 	    } 
	                 	}); 	        	 
	                 
	                 	TextView tvVicinity = new TextView(appContext);
	    				tvVicinity.setTextAppearance(appContext, android.R.style.TextAppearance_Small );
	    				tvVicinity.setText(vicinity);
	    				tvVicinity.setTextColor(0xFF000000);
	                 	ll.addView(tvVicinity);
	                 	
	                 	try{    
	                 		//rating is shown only when greater than 0
	                 		float ratingDbl = Float.parseFloat(rating);
	                 		RatingBar ratingBar = new RatingBar(appContext, null, android.R.attr.ratingBarStyleSmall );
	                 		// Five indicator-only stars with a step of 1.0, so the user cannot
	                 		// change them.
	                 		ratingBar.setMax(5);
	                 		ratingBar.setNumStars(5);
	                 		ratingBar.setStepSize(1.0f);
	                 		ratingBar.setIsIndicator(true);
	                 		ratingBar.setRating(ratingDbl);

	                 		if(ratingDbl >0)
	                 		{	
	                 			LinearLayout llrating = new LinearLayout(appContext);
	                 			llrating.setOrientation(LinearLayout.HORIZONTAL);
	                 	    	llrating.addView(ratingBar);
	                 	    	ll.addView(llrating);	
	                 		}	
	                 	}
	                 	catch(Throwable ex){}
	                 	
	                 	// The text column is added first and the chevron after it, so the chevron
	                 	// sits at the row's right edge.
	                 	ll.setPadding(10, 10, 10, 10);
	                 	trRow.addView(ll);
	                 	
	                 	ImageView moreTV = new ImageView(appContext);
	                 	moreTV.setImageDrawable(ResourcesCompat.getDrawable(getResources(),com.eldador.irishflightinfolib.R.drawable.ic_chevron_right_black_36dp, null));
	                 	moreTV.setBackgroundColor(Color.TRANSPARENT);
	                 	trRow.addView(moreTV);
	                 	
	                 	
	    				table.addView(trRow);	    				
	    			}
	    		}
            }catch(Throwable ex){}
            finally{            	
            	   //hide progress
  				   View progressLayout = findViewById(com.eldador.irishflightinfolib.R.id.panelProgress);
  				   // This runs even when building rows fails, so the progress panel never stays
  				   // visible after a search finishes.
  				   progressLayout.setVisibility(View.GONE);            	
            }
       }
    }
    
    //Downloads a bitmap from a URL into an ImageView
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

 
	
	/**
	 * Required by the listener interface passed to enableAutoManage; no action is taken here.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}


	/**
	 * Required by ConnectionCallbacks; lookups are started only by row taps, not here.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		
	}


	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	    
}
