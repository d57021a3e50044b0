/*
 * Lets the user choose a font size adjustment. onCreate shows the stored spinner position, or 6
 * when none is stored. Apply saves the chosen position to the preferences file and sets
 * Global.fontAdjust to that position minus 6, so position 4 gives -2, then finishes with
 * RESULT_OK. Any failure during setup is silently ignored.
 */
package com.eldador.irishflightinfolib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

public class Settings extends AppCompatActivity 
{
	protected static final String SETTINGS_INTENT = null;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	try
    	{
	        setContentView(R.layout.settingslayout);
			Spinner fontSpinner1 = (Spinner) findViewById(R.id.spinnerFontAdjust);
			SharedPreferences filterSettings = getSharedPreferences("HorseboxFlights", MODE_PRIVATE);
			int fontAdjust = filterSettings.getInt("FontAdjust", 6);
			fontSpinner1.setSelection(fontAdjust);
			
			
			Button okButton = (Button)findViewById(R.id.btnApply);
			okButton.setOnClickListener(new View.OnClickListener(){
		
				@Override
				public void onClick(View view) 
				{
					
					Spinner fontSpinner = (Spinner) findViewById(R.id.spinnerFontAdjust);					
					SharedPreferences filterSettings = getSharedPreferences("HorseboxFlights", MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = filterSettings.edit();
					prefEditor.putInt("FontAdjust", fontSpinner.getSelectedItemPosition());
					// The stored value is the raw spinner position and only the global is offset,
					// so reopening the screen shows the same position.
					Global.fontAdjust = fontSpinner.getSelectedItemPosition() - 6;
					
					prefEditor.apply();
					Intent result = new Intent(null, (Uri) null);
					result.putExtra(SETTINGS_INTENT, "");
			        setResult(RESULT_OK, result);
			        finish();
				}
			});
			Global.logEvent("aGA4_SETTINGS", getApplicationContext());
		}
    	catch (Throwable t)
    	{
    	}
    }
}
