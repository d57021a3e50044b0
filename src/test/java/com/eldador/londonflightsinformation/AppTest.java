package com.eldador.londonflightsinformation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.FlightsServer;

/**
 * Test helper: the flights stand-in (stubs/flights) runs in this JVM behind the JVM's http proxy
 * settings, AsyncTasks run on a paused executor, and MainActivity starts on the airport chosen.
 */
public abstract class AppTest
{
	static HttpServer s_flights;
	final PausedExecutorService m_executor = new PausedExecutorService();
	ActivityController<MainActivity> m_controller;
	MainActivity m_activity;

	@BeforeClass
	public static void startFlights() throws Exception
	{
		s_flights = FlightsServer.start(0, "stubs/flights/schedule.txt");
		useFlightsServer(s_flights.getAddress().getPort());
	}

	@AfterClass
	public static void stopFlights()
	{
		s_flights.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void useFlightsServer(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Before
	public void pauseAsyncTasks()
	{
		ShadowPausedAsyncTask.overrideExecutor(m_executor);
	}

	FlightStatsInfoSuper showAirport(int position)
	{
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		m_activity = m_controller.get();
		settle();
		((Spinner) m_activity.findViewById(R.id.airportSpinner)).setSelection(position);
		settle();
		return (FlightStatsInfoSuper) m_activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Runs the main looper and the background tasks until neither has anything left. */
	void settle()
	{
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (m_executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void select(FlightStatsInfoSuper airport, int spinnerId, int position)
	{
		((Spinner) airport.getView().findViewById(spinnerId)).setSelection(position);
		settle();
	}

	/** Opens the screen that the app asked for, as the user leaves MainActivity for it. */
	<T extends Activity> T open(Class<T> screen)
	{
		Intent request = shadowOf(m_activity).peekNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		m_controller.pause().stop();
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	/** Hands the screen's result back to MainActivity and returns to it. */
	void close(Activity screen)
	{
		Intent request = shadowOf(m_activity).getNextStartedActivity();
		shadowOf(m_activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		m_controller.restart().start().resume();
		settle();
	}

	static TableLayout table(FlightStatsInfoSuper airport)
	{
		return (TableLayout) airport.getView().findViewById(R.id.arrivalstable);
	}

	/** The texts of every TextView in the view, in layout order. */
	static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
		{
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
