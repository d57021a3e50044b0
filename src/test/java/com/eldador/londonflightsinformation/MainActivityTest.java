/*
 * Checks, without AppTest's servers or executor, that MainActivity starts with EmptyFragment. It
 * also checks that each spinner position from 1 to 4 fills the container with a
 * FlightStatsInfoSuper for the matching airport code, whose view has both the list-type and times
 * spinners.
 */
package com.eldador.londonflightsinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.eldador.irishflightinfolib.EmptyFragment;
import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void eachAirportPutsItsFragmentInTheContainer()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the looper lets the committed fragment transaction and the spinner's first
		// selection run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof EmptyFragment);

		String[] codes = { "LHR", "LGW", "LCY", "LTN" };
		Spinner airports = (Spinner) activity.findViewById(R.id.airportSpinner);
		// codes[i - 1] pairs position i with its code, because position 0 is the prompt.
		for (int i = 1; i <= 4; i++)
		{
			airports.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			FlightStatsInfoSuper airport = (FlightStatsInfoSuper) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
			assertEquals(codes[i - 1], airport.getAirportCode());
			assertNotNull(airport.getView().findViewById(R.id.listTypeSpinner));
			assertNotNull(airport.getView().findViewById(R.id.timesSpinner));
		}
	}
}
