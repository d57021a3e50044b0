package com.eldador.londonflightsinformation;

import android.view.View;
import android.widget.Spinner;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command, not a test (left out of the test run): launches the app on
 * -Dairport=LHR|LGW|LCY|LTN and -Dlist=arr|dep, lets the list load from the flights stand-in and
 * prints each row's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen extends AppTest
{
	@Test
	public void printFlightList()
	{
		String code = System.getProperty("airport", "LHR").toUpperCase();
		FlightStatsInfoSuper airport = showAirport(Arrays.asList("LHR", "LGW", "LCY", "LTN").indexOf(code) + 1);
		if (System.getProperty("list", "arr").equals("dep"))
		{
			select(airport, R.id.listTypeSpinner, 1);
		}
		System.out.println(code + ": " + ((Spinner) airport.getView().findViewById(R.id.listTypeSpinner)).getSelectedItem()
			+ ", " + ((Spinner) airport.getView().findViewById(R.id.timesSpinner)).getSelectedItem());
		for (int i = 0; i < table(airport).getChildCount(); i++)
		{
			View row = table(airport).getChildAt(i);
			System.out.println(String.join(" | ", texts(row)).replace('\n', ' '));
		}
	}
}
