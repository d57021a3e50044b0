/*
 * Robolectric tests, built on AppTest, for the screens reached from Heathrow's arrivals: the
 * filter screen and how its fields narrow the table, the font-size setting and its effect on row
 * text, and the flight details screen with its link to another airport's app. Most steps start
 * from lhrTomorrowMorning, where the table holds the same three flights. Each step opens a screen
 * through the menu or a row, drives it, and returns with close, which hands back the screen's
 * result and restarts MainActivity.
 */
package com.eldador.londonflightsinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldador.irishflightinfolib.FilterFlights;
import com.eldador.irishflightinfolib.FlightInfo;
import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;
import com.eldador.irishflightinfolib.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingsDetailsTest extends AppTest
{
	/**
	 * These are times spinner positions. FlightListTest shows that today's six-hour slots start at
	 * position 4, so 8 and 9 are the first two slots of tomorrow.
	 */
	static final int TOMORROW_00_06 = 8;
	static final int TOMORROW_06_12 = 9;

	FlightStatsInfoSuper lhrTomorrowMorning()
	{
		FlightStatsInfoSuper lhr = showAirport(1);
		select(lhr, R.id.timesSpinner, TOMORROW_06_12);
		return lhr;
	}

	FilterFlights openFilter()
	{
		shadowOf(m_activity).clickMenuItem(R.id.menu_filter);
		return open(FilterFlights.class);
	}

	/**
	 * Every field is set, even to empty, so no value saved by an earlier filter carries over. The
	 * button argument chooses which of the apply buttons is pressed.
	 */
	void filter(String city, String flightNumber, String terminal, String gate, int flightType, int button)
	{
		FilterFlights filter = openFilter();
		((TextView) filter.findViewById(R.id.editCity1)).setText(city);
		((TextView) filter.findViewById(R.id.editFlightNo1)).setText(flightNumber);
		((TextView) filter.findViewById(R.id.editTerminal1)).setText(terminal);
		((TextView) filter.findViewById(R.id.editGate1)).setText(gate);
		((Spinner) filter.findViewById(R.id.spinnerFlightTypes)).setSelection(flightType);
		filter.findViewById(button).performClick();
		close(filter);
	}

	static String city(View row)
	{
		// Index 3 of a row's texts is the city, after the time, terminal and baggage, as the full
		// row in FlightListTest shows.
		return texts(row).get(3);
	}

	@Test
	public void filterKeepsTheMatchingRows()
	{
		FlightStatsInfoSuper lhr = lhrTomorrowMorning();
		// The city is trimmed and matched regardless of case as part of the name, so " york "
		// keeps only the NEW YORK row.
		filter(" york ", "", "", "", 0, R.id.btnApply);
		assertEquals(1, table(lhr).getChildCount());
		assertEquals("NEW YORK", city(table(lhr).getChildAt(0)));

		FilterFlights shown = openFilter();
		// The filter screen reopens showing the value that was saved, already trimmed.
		assertEquals("york", ((TextView) shown.findViewById(R.id.editCity1)).getText().toString());
		assertEquals("ver. londonflightsinformation v1.0", ((TextView) shown.findViewById(R.id.versiontextview)).getText().toString());
		shown.findViewById(R.id.btnCancel2).performClick();
		close(shown);
		assertEquals(1, table(lhr).getChildCount());

		// a codeshare's number, typed with separators
		filter("", "aa-61/4.3", "", "", 0, R.id.btnApply2);
		// Separators are stripped before saving, so "aa-61/4.3" is stored as aa6143. This matches
		// American's codeshare number AA6143 on the New York flight.
		assertEquals("aa6143", m_activity.getSharedPreferences("HorseboxFlights", 0).getString("FlightNo1", null));
		assertEquals("NEW YORK", city(table(lhr).getChildAt(0)));
		assertEquals(1, table(lhr).getChildCount());

		// Terminal 5 and gate a7 together still match only the New York row, whose gate is shown
		// as A7.
		filter("", "", "5", "a7", 0, R.id.btnApply);
		assertEquals(1, table(lhr).getChildCount());
		// Flight type 2, with every text field empty, brings all three rows back.
		filter("", "", "", "", 2, R.id.btnApply);
		assertEquals(3, table(lhr).getChildCount());

		// Terminal 3 with type 1 matches no row, so the table empties. The toast gives the
		// no-flights status, a blank line, and then the filter in force, here the terminal in
		// brackets.
		filter("", "", "3", "", 1, R.id.btnApply);
		assertEquals(0, table(lhr).getChildCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.status_noflightslisted) + "\n\n"
			+ RuntimeEnvironment.getApplication().getString(R.string.filter_terminal) + " [3]", ShadowToast.getTextOfLatestToast());

		FilterFlights showAll = openFilter();
		// Show all drops the saved filter and restores the three rows.
		showAll.findViewById(R.id.btnShowAll).performClick();
		close(showAll);
		assertEquals(3, table(lhr).getChildCount());
	}

	@Test
	public void fontSizeSettingOffsetsTheRowsTextSizes()
	{
		// FontAdjust is written before the airport is shown, so the first rows are drawn with it.
		// Its value of 8 is also the position the settings spinner shows later.
		RuntimeEnvironment.getApplication().getSharedPreferences("HorseboxFlights", 0).edit().putInt("FontAdjust", 8).commit();
		FlightStatsInfoSuper lhr = lhrTomorrowMorning();
		// The city TextView is the first child of the row's second cell. Its expected size is 16
		// plus an offset: +2 at step 8 and -4 at step 2.
		TextView city = (TextView) ((ViewGroup) ((TableRow) table(lhr).getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertEquals(2 + 16, city.getTextSize(), 0.01);

		shadowOf(m_activity).clickMenuItem(R.id.menu_settings);
		Settings settings = open(Settings.class);
		Spinner steps = (Spinner) settings.findViewById(R.id.spinnerFontAdjust);
		assertEquals(8, steps.getSelectedItemPosition());
		steps.setSelection(2);
		settings.findViewById(R.id.btnApply).performClick();
		close(settings);
		city = (TextView) ((ViewGroup) ((TableRow) table(lhr).getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertEquals(-4 + 16, city.getTextSize(), 0.01);
	}

	@Test
	public void flightDetailsAndTheCompanionApp()
	{
		FlightStatsInfoSuper lhr = lhrTomorrowMorning();
		// Clicking a row starts FlightInfo for that flight, which open then builds from the queued
		// intent.
		table(lhr).getChildAt(0).performClick();
		FlightInfo info = open(FlightInfo.class);
		assertEquals("JFK ⇨ LHR\nScheduled", text(info, R.id.textViewAirportNames));
		// Each carrier lists both of its code forms in braces, with British Airways first.
		assertEquals("British Airways {BA112, BAW112}, American Airlines {AA6143, AAL6143}", text(info, R.id.textFlightNumber));
		assertEquals("[777] Boeing 777", text(info, R.id.textScheduledEquipment));
		assertEquals("G-VIIA", text(info, R.id.textTailNumber));
		assertEquals("John F. Kennedy International Airport [JFK]", text(info, R.id.textDeptAirportName));
		assertEquals("NEW YORK, UNITED STATES", text(info, R.id.textDeptCity));
		// The departure terminal and gate, the arrival terminal and gate, and the baggage belt are
		// joined here so one assertion checks all five in order.
		assertEquals("8 3 5 A7 6", text(info, R.id.textDeptTerminal) + " " + text(info, R.id.textDeptGate) + " "
			+ text(info, R.id.textArrivalTerminal) + " " + text(info, R.id.textArrivalGate) + " " + text(info, R.id.textArrivalBaggage));
		assertTrue(text(info, R.id.textSchedArrivalTime).contains("7:05"));
		assertTrue(text(info, R.id.textSchedDeptTime).contains("7:05"));
		// For this flight the install prompt is visible and names the origin with its airport
		// code, NEW YORK (JFK).
		assertEquals(View.VISIBLE, info.findViewById(R.id.textViewInstallApp).getVisibility());
		assertTrue(text(info, R.id.textViewInstallApp).contains("NEW YORK (JFK)"));
		close(info);

		// the download icon of Dublin's row opens its companion app's store page
		ViewGroup icons = (ViewGroup) ((TableRow) table(lhr).getChildAt(2)).getChildAt(3);
		// Child 1 of the fourth cell is the download icon. The click is checked only through the
		// data of the intent it starts.
		icons.getChildAt(1).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=com.eldador.dublinairportflights",
			shadowOf(m_activity).getNextStartedActivity().getDataString());

		// Singapore has no companion app
		select(lhr, R.id.timesSpinner, TOMORROW_00_06);
		// This row's fourth cell holds a single child, so child 0 is the icon that opens the
		// flight's details.
		ViewGroup singapore = (ViewGroup) ((TableRow) table(lhr).getChildAt(0)).getChildAt(3);
		assertEquals(1, singapore.getChildCount());
		singapore.getChildAt(0).performClick();
		info = open(FlightInfo.class);
		assertTrue(text(info, R.id.textViewAirportNames).startsWith("SIN ⇨ LHR"));
		// The prompt is GONE here, not merely invisible, so it takes no space.
		assertEquals(View.GONE, info.findViewById(R.id.textViewInstallApp).getVisibility());
	}

	/**
	 * Reads the text of a TextView on any activity, found by id.
	 */
	static String text(android.app.Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
