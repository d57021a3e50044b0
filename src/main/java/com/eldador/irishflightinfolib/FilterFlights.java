/*
 * Lets the user edit a flight filter made of city, flight number, terminal, gate and flight type,
 * all kept in one private preferences file. onCreate fills the fields from that file, shows a
 * version label, and binds two buttons to each of the three actions. Apply saves the cleaned-up
 * field values, Show All resets every key to empty or 0, and Cancel leaves the file as it is. Each
 * action finishes with a result intent that carries only an empty string, so the filter itself
 * travels through the preferences.
 */
package com.eldador.irishflightinfolib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class FilterFlights extends Activity 
{		
	/**
	 * Used as the extra name in every result intent; the value stored under it is always an empty
	 * string.
	 */
	protected static final String FILTER_CITY = null;
	@Override
	public void onStart()
	{
		super.onStart();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	Global.logEvent("aGA4_Filter_Flights", getApplicationContext());
        setContentView(R.layout.activity_filter_flights);

        
        TextView city1 = (TextView) findViewById(R.id.editCity1);
		TextView flightNo1 = (TextView) findViewById(R.id.editFlightNo1);
		TextView terminal1 = (TextView) findViewById(R.id.editTerminal1);
		TextView gate1 = (TextView) findViewById(R.id.editGate1);
		Spinner flightTypeSpinner1 = (Spinner) findViewById(R.id.spinnerFlightTypes);
		
		// Reads the same file and keys that ApplyButton writes and ShowAllButton resets; keys that
		// are absent give empty text and spinner position 0.
		SharedPreferences filterSettings = getSharedPreferences("HorseboxFlights", MODE_PRIVATE);
		city1.setText(filterSettings.getString("City1", ""));
		flightNo1.setText(filterSettings.getString("FlightNo1", ""));
		terminal1.setText(filterSettings.getString("Term1", ""));
		gate1.setText(filterSettings.getString("Gate1", ""));
		int spinnerNumber = filterSettings.getInt("FlightType1",0);
		flightTypeSpinner1.setSelection(spinnerNumber);
        
	
	    String pName = this.getPackageName();
	    PackageManager pacman = this.getPackageManager();
	    pacman.getInstallerPackageName(pName);
	    String versionName = "";
	    try{
		    // drop the "com.eldador." prefix
		    versionName = pName.substring(12);
		    // If this lookup fails, versionName keeps the name suffix already taken, so the label
		    // shows the suffix with no version; for suffix abc and version 1.0 the label reads
		    // "ver. abc v1.0".
		    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		    versionName = versionName + " v" + pInfo.versionName;

		}catch(PackageManager.NameNotFoundException e){
		}
	    TextView version = (TextView) findViewById(R.id.versiontextview);
	    version.setText("ver. " + versionName);
	    
		
		// Two buttons are bound to each action, so both copies in the layout behave the same.
		Button okButton = (Button)findViewById(R.id.btnApply);
		okButton.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View view) 
			{
				ApplyButton();
			}
		});
		Button okButton2 = (Button)findViewById(R.id.btnApply2);
		okButton2.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View view) 
			{
				ApplyButton();
			}
		});
		Button cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View view) 
			{
				CancelButton();				}
		});
		Button cancelButton2 = (Button)findViewById(R.id.btnCancel2);
		cancelButton2.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View view) 
			{
				CancelButton();				}
		});
		Button clearButton = (Button)findViewById(R.id.btnShowAll);
		clearButton.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View view) 
			{
				ShowAllButton();
			}
		});
		Button clearButton2 = (Button)findViewById(R.id.btnShowAll2);
		clearButton2.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View view) 
			{
				ShowAllButton();
			}
		});
    }
    
    public void CancelButton()
	{
		// Cancel does not touch the stored preferences and reports RESULT_CANCELED.
		Intent result = new Intent(null, (Uri) null);	
        result.putExtra(FILTER_CITY, "");
        setResult(RESULT_CANCELED, result);
        finish();
	}
	
	public void ApplyButton()
	{
			TextView city1 = (TextView) findViewById(R.id.editCity1);
			TextView flightNo1 = (TextView) findViewById(R.id.editFlightNo1);
			TextView terminal1 = (TextView) findViewById(R.id.editTerminal1);
			TextView gate1 = (TextView) findViewById(R.id.editGate1);
			Spinner flightTypeSpinner1 = (Spinner) findViewById(R.id.spinnerFlightTypes);
			// Trims, then strips spaces, hyphens, dots, commas and slashes without changing case,
			// so " ei-10.5 " is stored as "ei105".
			String flightNumber = flightNo1.getText().toString().trim().replace(" ", "").replace("-","").replace(".","").replace(",","").replace("/","");
			
			
			SharedPreferences filterSettings = getSharedPreferences("HorseboxFlights", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = filterSettings.edit();
			prefEditor.putString("City1", city1.getText().toString().trim());
			prefEditor.putString("FlightNo1",flightNumber);
			prefEditor.putString("Term1",terminal1.getText().toString().trim());
			prefEditor.putString("Gate1",gate1.getText().toString().trim());
			prefEditor.putInt("FlightType1", flightTypeSpinner1.getSelectedItemPosition());
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background, so reads made after finish() already see the new values.
			prefEditor.apply();
			
			Intent result = new Intent(null, (Uri) null);
		
			result.putExtra(FILTER_CITY, "");
			setResult(RESULT_OK, result);
			finish();
	}
	
	public void ShowAllButton()
	{
			// Resets every filter key to the same empty values that onCreate uses as defaults,
			// then reports RESULT_OK like Apply.
			SharedPreferences filterSettings = getSharedPreferences("HorseboxFlights", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = filterSettings.edit();
			prefEditor.putString("City1","");
			prefEditor.putString("FlightNo1","");
			prefEditor.putString("Term1","");
			prefEditor.putString("Gate1","");
			prefEditor.putInt("FlightType1",0);
			prefEditor.apply();
		
			Intent result = new Intent(null, (Uri) null);
			result.putExtra(FILTER_CITY, "");
			setResult(RESULT_OK, result);
			finish();
	}

}
