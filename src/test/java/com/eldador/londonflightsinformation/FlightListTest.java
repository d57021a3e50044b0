/*
 * Robolectric tests of the arrivals and departures tables built from the flights server: which
 * time slot is chosen first, the order, texts and status colours of the rows, reloads by button
 * and by menu, and the message for each kind of failure. Tests drive the fragment through
 * AppTest's select and settle. Where the order of background and main-thread work matters, they
 * run the paused executor and the main looper by hand. The error test points the http proxy at a
 * closed port and then at a server from answering, and restores the shared server before its last
 * step.
 */
package com.eldador.londonflightsinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlightListTest extends AppTest
{
	static final int TOMORROW_06_12 = 9;

	@Test
	public void choosingAnAirportLoadsTheCurrentSlotsArrivalsInTimeOrder()
	{
		FlightStatsInfoSuper lhr = showAirport(1);
		// The first slot comes from the London hour. Slots are six hours long and today's start at
		// position 4, so at 14:00 the spinner shows 4 + 14/6 = 6.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("Europe/London")).get(Calendar.HOUR_OF_DAY);
		assertEquals(4 + hour / 6, ((Spinner) lhr.getView().findViewById(R.id.timesSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) lhr.getView().findViewById(R.id.listTypeSpinner)).getSelectedItemPosition());
		TableLayout table = table(lhr);
		assertTrue(table.getChildCount() > 0);
		// Each row's first text, the time, must not sort after the next row's time. Zero-padded
		// times such as 07:05 compare correctly as strings.
		for (int i = 1; i < table.getChildCount(); i++)
		{
			assertTrue(texts(table.getChildAt(i - 1)).get(0).compareTo(texts(table.getChildAt(i)).get(0)) <= 0);
		}

		select(lhr, R.id.timesSpinner, TOMORROW_06_12);
		// Tomorrow's 06-12 slot holds three fixed flights from the schedule, so rows can be
		// checked by index.
		assertEquals(3, table.getChildCount());
		// A row's texts in layout order are time, terminal, baggage, city, airport, carriers with
		// their numbers, status and gate.
		assertEquals(Arrays.asList("07:05", "T 5", "Bag 6", "NEW YORK", "JFK John F. Kennedy International Airport",
			"British Airways BA112, BAW112, AA6143, AAL6143", "Scheduled", "Gate A7"), texts(table.getChildAt(0)));
		// EK 29 runs 60 minutes late: estimated, on the big-delay colour
		List<String> ek29 = texts(table.getChildAt(1));
		assertEquals(Arrays.asList("08:30", "T 3", "Bag 9", "DUBAI"), ek29.subList(0, 4));
		assertEquals("Estimated", ek29.get(6));
		// The late EK 29 row gets one status colour, while the Dublin row below it gets another.
		assertEquals(Color.parseColor("#990000"), statusColour(table.getChildAt(1)));
		assertEquals(Arrays.asList("10:45", "T 2", "", "DUBLIN", "DUB Dublin Airport", "Aer Lingus EI152, EIN152", "Scheduled", ""),
			texts(table.getChildAt(2)));
		assertEquals(Color.parseColor("#336699"), statusColour(table.getChildAt(2)));
	}

	@Test
	public void departuresRefreshButtonAndMenuLoadAgain()
	{
		FlightStatsInfoSuper lhr = showAirport(1);
		select(lhr, R.id.timesSpinner, TOMORROW_06_12);
		TableLayout table = table(lhr);
		// departures asked for while the arrivals fetched again wait to be drawn: those are never drawn
		View arrival = table.getChildAt(0);
		lhr.getView().findViewById(R.id.ibRefresh).performClick();
		// runAll finishes the repeated arrivals fetch, but drawing its result still waits on the
		// main looper.
		m_executor.runAll();
		((Spinner) lhr.getView().findViewById(R.id.listTypeSpinner)).setSelection(1);
		lhr.getView().findViewById(R.id.ibRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The same view object is still first after the looper runs, so the waiting arrivals
		// result did not rebuild the table. The departures fetch has not run yet, because the
		// executor was not run again.
		assertSame(arrival, table.getChildAt(0));
		settle();
		// Departures for the slot appear in time order, with New York second.
		assertEquals(Arrays.asList("07:40", "08:25", "10:15"),
			Arrays.asList(texts(table.getChildAt(0)).get(0), texts(table.getChildAt(1)).get(0), texts(table.getChildAt(2)).get(0)));
		assertEquals("NEW YORK", texts(table.getChildAt(1)).get(3));

		View before = table.getChildAt(0);
		lhr.getView().findViewById(R.id.ibRefresh).performClick();
		settle();
		// A different view object at row 0 shows that the refresh rebuilt the table rather than
		// leaving it untouched.
		assertNotSame(before, table.getChildAt(0));
		assertEquals(3, table.getChildCount());

		before = table.getChildAt(0);
		// The menu refresh reaches the fragment too, and it rebuilds the table in the same way.
		shadowOf(m_activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertNotSame(before, table.getChildAt(0));
		assertEquals(3, table.getChildCount());
	}

	@Test
	public void errorPathsTellWhatWentWrong() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// With no active network, the latest dialog must carry the no-internet message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		showAirport(1);
		assertEquals(context.getString(R.string.error_nointernet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The saved network info is put back so that the later steps get past the connectivity
		// check.
		shadowOf(connectivity).setActiveNetworkInfo(connected);

		int closedPort;
		// Opening a socket on port 0 and closing it leaves a port that nothing listens on, so
		// requests through the proxy fail to connect.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		useFlightsServer(closedPort);
		showAirport(1);
		// The dialog text must start with the time-out message; more text may follow it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(context.getString(R.string.connectiontimedout)));

		// An error body with DATE_OUT_OF_RANGE makes the dialog end with the invalid phone date
		// message. The server is stopped right after the load.
		HttpServer wrongDate = answering("{\"error\":{\"errorCode\":\"DATE_OUT_OF_RANGE\"}}");
		showAirport(1);
		wrongDate.stop(0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(context.getString(R.string.invalid_phone_date)));

		// The shared server is restored so that Gatwick loads from the schedule file.
		useFlightsServer(s_flights.getAddress().getPort());
		FlightStatsInfoSuper lgw = showAirport(2);
		// Gatwick has nothing at position 8, so the table stays empty and the toast starts with
		// the no-flights status.
		select(lgw, R.id.timesSpinner, 8);
		assertEquals(0, table(lgw).getChildCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.status_noflightslisted)));
	}

	static int statusColour(View row)
	{
		// The status TextView is the first child of the row's third cell, and its background is a
		// plain ColorDrawable.
		TextView status = (TextView) ((android.view.ViewGroup) ((TableRow) row).getChildAt(2)).getChildAt(0);
		return ((ColorDrawable) status.getBackground()).getColor();
	}

	/** A server that gives every request the same gzipped answer, put behind the proxy settings. */
	static HttpServer answering(String json) throws Exception
	{
		// The body is compressed once, before the server starts. Every request gets the same
		// bytes, sent with the compressed length.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(body))
		{
			gzip.write(json.getBytes("UTF-8"));
		}
		// Port 0 lets the system pick a free port, which is read back for the proxy settings.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		// The next load goes to this server, so the caller must stop it and point the proxy back
		// at the shared server.
		useFlightsServer(server.getAddress().getPort());
		return server;
	}
}
