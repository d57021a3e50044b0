/*
 * Builds a details screen for the place held in the shared Global.m_currentPlaceOfInterest, which
 * the list screen sets before starting this activity. onCreate adds one white-on-black table row
 * for each non-null field (name, address, phone, website), then a row with a map button. Tapping
 * that button logs an event and calls launchMaps, which opens a geo URI in Maps or, if Maps is not
 * installed, its store page. At the end the place is swapped for its frozen copy and
 * Global.m_currentPlaceBuffer is released, so both globals must be set before this screen is
 * created.
 */
package com.eldador.irishflightinfolib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;

import java.util.Locale;

public class ShowPlaceDetails extends AppCompatActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the action-bar Up arrow is handled: it closes this screen, returning to the
	    // activity below it, and the call still falls through to the superclass.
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
	    
	private void launchMaps(double latitude,double longitude)		
	{
		// The store listing is the default target and is replaced only when the package lookup
		// below succeeds.
		String url = "market://details?id=com.google.android.apps.maps";
		try
		{
			
			// This only checks that the package exists: getPackageInfo throws
			// NameNotFoundException when it is absent, which skips building the geo URL.
			this.getPackageManager().getPackageInfo("com.google.android.apps.maps", PackageManager.GET_ACTIVITIES);
		
			// Locale.US keeps a dot as the decimal point. For example 53.4213 and -6.2701 give
			// "geo:53.421300,-6.270100?z=20", since %f prints six decimals; a comma-decimal locale
			// would run the comma-separated pair together.
			url = String.format(Locale.US, "geo:%f,%f?z=20",latitude,longitude );
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//Google Maps is Missing - encourage user to get it
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		Uri.parse(url));
		startActivity(intent);
		
	}
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super .onCreate(savedInstanceState);
    	try
    	{	
    		Global.logEvent("aGA4_Show_Place_Detail", this.getApplicationContext());
    		
    		// The Up arrow enabled here is handled in onOptionsItemSelected.
    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    		setContentView(com.eldador.irishflightinfolib.R.layout.place_details);
    		
    		// The free version fills the advert container with an ad view; the pro version hides
    		// the container so it takes no space.
    		if(!Global.is_proversion)	
    		{	    			
    			LinearLayout ll = (LinearLayout) findViewById(com.eldador.irishflightinfolib.R.id.advertLayout);
    			ll.addView(Global.getAd(ShowPlaceDetails.this));
    		}
    		else
    		{
    			LinearLayout ll = (LinearLayout) findViewById(com.eldador.irishflightinfolib.R.id.advertLayout);
    			ll.setVisibility(View.GONE);
    		}
      		
    		//display details
    		    		
    		final Place place = Global.m_currentPlaceOfInterest;
    		
    		//get table
    		TableLayout tl = (TableLayout)findViewById(com.eldador.irishflightinfolib.R.id.placesDetailsTable);
    		tl.setBackgroundColor(0xFF000000);
    		    		
    		//table parameters (for rows), margin between rows
    		TableLayout.LayoutParams tableRowParams=  new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    		// Each row gets an 8-pixel top margin; the same params object is shared by every row
    		// added below.
    		tableRowParams.setMargins(0, 8, 0, 0);

    		// Each field row is added only when its value is non-null, so missing fields leave no
    		// empty rows. The order of these blocks sets the row order.
    		if(place.getName() != null)
    		{
    			//Name
    			TableRow trName = new TableRow(this);
    			trName.setLayoutParams(tableRowParams);
    			trName.setBackgroundColor(0xFF000000);
    			TextView tvname = new TextView(this);
    			tvname.setTextAppearance(this, android.R.style.TextAppearance_Large);
    			tvname.setText(place.getName());
    			tvname.setTextColor(0xFFFFFFFF);
    			trName.addView(tvname);
    			trName.setPadding(10, 10, 10, 10);
    			tl.addView(trName);
    		}
			
			if(place.getAddress() != null)
    		{
	    		//Address
				TableRow trAddress = new TableRow(this);
				trAddress.setLayoutParams(tableRowParams);
				trAddress.setBackgroundColor(0xFF000000);    			
		    	TextView tvAddress = new TextView(this);    	    	
		    	tvAddress.setTextAppearance(this, android.R.style.TextAppearance_Medium);		    	
		    	tvAddress.setText(place.getAddress());
		    	trAddress.addView(tvAddress);
		    	trAddress.setPadding(10, 10, 10, 10);
		    	tl.addView(trAddress);
    		}
	    	
			if(place.getPhoneNumber() != null)
    		{
				//TELEPHONE
				TableRow trPhone = new TableRow(this);
				trPhone.setLayoutParams(tableRowParams);
				trPhone.setBackgroundColor(0xFF000000);
		    	TextView tvPhone = new TextView(this);
		    	tvPhone.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		    	// The phone mask is set before setText so the number becomes a tappable dial link;
		    	// cyan link colour sets it apart from the white text.
		    	tvPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS );
		    	tvPhone.setLinksClickable(true);    	
		    	tvPhone.setText(place.getPhoneNumber());
		    	tvPhone.setTextColor(0xFFFFFFFF);
		    	tvPhone.setLinkTextColor(0xFF00FFFF);
		    	trPhone.setPadding(10, 10, 10, 10);
		    	trPhone.addView(tvPhone);
		    	tl.addView(trPhone);
    		}
    		
	    	if(place.getWebsiteUri() != null)
    		{
	    		//Website
				TableRow trWebsite = new TableRow(this);
				trWebsite.setLayoutParams(tableRowParams);
				trWebsite.setBackgroundColor(0xFF000000);    			
		    	TextView tvWebsite = new TextView(this);    	    	
		    	//URL
		    	tvWebsite.setAutoLinkMask(Linkify.WEB_URLS );
		    	tvWebsite.setLinksClickable(true);
		    	tvWebsite.setTextAppearance(this, android.R.style.TextAppearance_Medium);    	
		    	// This reads the global rather than the local place, but both refer to the same
		    	// object here, because the global is replaced only at the end of onCreate.
		    	tvWebsite.setText(Global.m_currentPlaceOfInterest.getWebsiteUri().toString());
		    	tvWebsite.setTextColor(0xFFFFFFFF);
		    	tvWebsite.setLinkTextColor(0xFF00FFFF);
    			
		    	trWebsite.addView(tvWebsite);
		    	trWebsite.setPadding(10, 10, 10, 10);
		    	tl.addView(trWebsite);
    		}
	    			
			//map row: label and button that opens the place in Google Maps
			TableRow trMap = new TableRow(this);
			trMap.setLayoutParams(tableRowParams);
    		
    		ImageButton btn = new ImageButton(this);
    		btn.setPadding(20, 20, 20, 20);
    		 
    		btn.setImageDrawable(ResourcesCompat.getDrawable(getResources(),com.eldador.irishflightinfolib.R.drawable.ic_map_white_36dp, null));
    		
    		// The coordinates are copied into final locals so the click listener keeps them after
    		// the global is replaced by the frozen copy below.
    		final double lat =Global.m_currentPlaceOfInterest.getLatLng().latitude;
    		final double lng = Global.m_currentPlaceOfInterest.getLatLng().longitude;
    		
    		btn.setOnClickListener(new View.OnClickListener() { 
		 	    @Override public void onClick(View v) 
		 	    { 	
		 	    	try
		 	    	{	
		 	    		// The event is logged before the launch, and any Throwable from either is
		 	    		// caught, so a failed launch leaves this screen open.
		 	    		Global.logEvent("aGA4_Show_Place_Map", ShowPlaceDetails.this.getApplicationContext());
		 	    		launchMaps(lat, lng);	
		 	    	}
		 	    	catch(Throwable ex){}
		 	    } 
		 	});
    		
    		//label for the map button
    		TextView tvMapLabel = new TextView(this);
    		tvMapLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium );
    		tvMapLabel.setText(getResources().getString(R.string.menu_airportmap));
    		tvMapLabel.setTextColor(0xFFFFFFFF);
    		LinearLayout llmap = new LinearLayout(this);
    		
     		llmap.setOrientation(LinearLayout.HORIZONTAL);
    		llmap.setGravity(Gravity.CENTER_HORIZONTAL);
    		llmap.addView(tvMapLabel);
    		llmap.addView(btn);
    		
    		trMap.addView(llmap);
    		
    		tl.addView(trMap);  
			
			//clear place data, keeping a copy of the place for when the screen is made again
    		Global.m_currentPlaceOfInterest = place.freeze();
    		// The release must come after freeze: the buffer backs the place data, and freezing
    		// first keeps the global place usable after the buffer is gone.
    		Global.m_currentPlaceBuffer.release();
    		
    	}
    	catch(Throwable ex){
    	}
	}
    
}
