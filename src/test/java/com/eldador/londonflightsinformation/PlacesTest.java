/*
 * Robolectric tests of the places screens reached from Heathrow: the list of nearby places for a
 * chosen type, one place's details with its map link, and the airport map menu item with the place
 * it hands back. Before each test a local places server starts and the https proxy points at it.
 * Afterwards the server is closed and the proxy settings are cleared, while AppTest's flights
 * server stays on the http proxy. Packages are registered as installed through the package manager
 * shadow to decide which path the app takes.
 */
package com.eldador.londonflightsinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.R;
import com.eldador.irishflightinfolib.ShowPlaceDetails;
import com.eldador.irishflightinfolib.ShowPlaces;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends AppTest
{
	ServerSocket m_places;

	@Before
	public void startPlaces() throws Exception
	{
		// The server is given the trust store named by javax.net.ssl.trustStore, so https requests
		// sent through the proxy can reach it.
		m_places = PlacesServer.start(0, System.getProperty("javax.net.ssl.trustStore"), "changeit", "stubs/places/places.txt");
		usePlacesServer(m_places.getLocalPort());
	}

	@After
	public void stopPlaces() throws Exception
	{
		m_places.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	static void usePlacesServer(int port)
	{
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	/**
	 * Registers a package with only its name, which is enough for the app's checks that another
	 * app is present.
	 */
	static void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	ShowPlaces placesOfLhr()
	{
		// Play services is registered first. Without it, the map menu item only shows a dialog, as
		// the last test checks.
		install("com.google.android.gms");
		showAirport(1);
		shadowOf(m_activity).clickMenuItem(R.id.menu_places);
		return open(ShowPlaces.class);
	}

	/**
	 * The position selects the place type. settle lets the fetch and the table rebuild finish
	 * before the table is returned.
	 */
	TableLayout choose(ShowPlaces places, int type)
	{
		((Spinner) places.findViewById(R.id.spr_place_type)).setSelection(type);
		settle();
		return (TableLayout) places.findViewById(R.id.placesTable);
	}

	@Test
	public void nearbyPlacesOfTheChosenTypeNearestFirst() throws Exception
	{
		ShowPlaces places = placesOfLhr();
		TableLayout table = choose(places, 4);
		// Type 4 gives eight places, nearest first, so Runway View Hotel heads the list, followed
		// by Harmondsworth Lodge.
		assertEquals(8, table.getChildCount());
		LinearLayout nearest = (LinearLayout) ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals(Arrays.asList("Runway View Hotel", "Bath Road, Hounslow"), texts(nearest));
		// The rating sits in a RatingBar inside the first cell's third child, and here it shows 4
		// stars.
		assertEquals(4, ((RatingBar) ((ViewGroup) nearest.getChildAt(2)).getChildAt(0)).getRating(), 0);
		assertEquals("Harmondsworth Lodge", texts(table.getChildAt(1)).get(0));

		// Type 8 gives taxi ranks. The second rank's first cell holds only its two texts.
		table = choose(places, 8);
		assertEquals(Arrays.asList("Heathrow Central Taxi Rank", "Terminal 4 Taxi Rank"),
			Arrays.asList(texts(table.getChildAt(0)).get(0), texts(table.getChildAt(1)).get(0)));
		// no rating, no stars
		assertEquals(2, ((ViewGroup) ((TableRow) table.getChildAt(1)).getChildAt(0)).getChildCount());

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		// With the https proxy pointed at a closed port, the fetch fails: the toast reads
		// Connection Error and the table is left empty.
		usePlacesServer(closedPort);
		table = choose(places, 2);
		assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
		assertEquals(0, table.getChildCount());
	}

	@Test
	public void placeDetailsAndItsMap()
	{
		ShowPlaces places = placesOfLhr();
		// Clicking the first row starts ShowPlaceDetails. Its intent is taken from ShowPlaces and
		// used to build that screen here.
		choose(places, 4).getChildAt(0).performClick();
		settle();
		Intent request = shadowOf(places).getNextStartedActivity();
		ActivityController<ShowPlaceDetails> controller = Robolectric.buildActivity(ShowPlaceDetails.class, request).setup();
		// The name, address, phone, website and map link text, in table order.
		List<String> shown = Arrays.asList("Runway View Hotel", "412 Bath Road, Hounslow TW6 2AB, United Kingdom", "020 8759 4100",
			"http://www.runwayviewhotel.example.com/", controller.get().getString(R.string.menu_airportmap));
		assertEquals(shown, texts(controller.get().findViewById(R.id.placesDetailsTable)));
		// made again, as on turning the phone, after the place's buffer was released
		ShowPlaceDetails details = controller.recreate().get();
		TableLayout table = (TableLayout) details.findViewById(R.id.placesDetailsTable);
		assertEquals(shown, texts(table));

		// The fifth row holds the map link, and child 1 of its cell is the part that responds to
		// clicks.
		ViewGroup mapRow = (ViewGroup) ((TableRow) table.getChildAt(4)).getChildAt(0);
		// Without the maps app installed, the click opens that app's store page.
		mapRow.getChildAt(1).performClick();
		assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(details).getNextStartedActivity().getDataString());
		install("com.google.android.apps.maps");
		// With a German default locale the geo URI must still use decimal points and six decimals.
		// The default is reset to US right after the click.
		Locale.setDefault(Locale.GERMANY);
		mapRow.getChildAt(1).performClick();
		Locale.setDefault(Locale.US);
		assertEquals("geo:51.480912,-0.446210?z=20", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void airportMapPicksAPlaceAroundTheAirportOrThePhone()
	{
		FlightStatsInfoSuper lhr = showAirport(1);
		shadowOf(m_activity).clickMenuItem(R.id.menu_airportGoogleMap);
		// Without Play services, the map item shows a dialog that names it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));

		install("com.google.android.gms");
		shadowOf(m_activity).clickMenuItem(R.id.menu_airportGoogleMap);
		// peek leaves the request queued, so getNextStartedActivity can hand it to receiveResult
		// below.
		double[] bounds = shadowOf(m_activity).peekNextStartedActivityForResult().intent.getDoubleArrayExtra("latLngBounds");
		// The bounds are ordered south, west, north, east. They reach span = 0.6 * 1000 / 111325,
		// about 0.00539, either side of the airport's latitude, with the airport's longitude at
		// their centre.
		double span = 0.6 * 1000 / 111325;
		assertEquals(51.471774 - span, bounds[0], 1e-9);
		assertEquals(51.471774 + span, bounds[2], 1e-9);
		assertEquals(-0.453746, (bounds[1] + bounds[3]) / 2, 1e-9);

		// A picked place comes back with its name and coordinates and leads straight to
		// ShowPlaceDetails for it.
		Intent picked = new Intent().putExtra("name", "Heathrow Central Taxi Rank").putExtra("latitude", 51.47018).putExtra("longitude", -0.45432);
		shadowOf(m_activity).receiveResult(shadowOf(m_activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, picked);
		Intent request = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(ShowPlaceDetails.class.getName(), request.getComponent().getClassName());
		ShowPlaceDetails details = Robolectric.buildActivity(ShowPlaceDetails.class, request).setup().get();
		assertEquals("Heathrow Central Taxi Rank", texts(details.findViewById(R.id.placesDetailsTable)).get(0));

		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(51.4702);
		phone.setLongitude(-0.4543);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With a last known GPS fix, ShowGoogleMap centres on the phone with a narrower span of
		// 0.25 * 1000 / 111325, about 0.00225, so the north edge is 51.4702 plus that amount.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
		lhr.ShowGoogleMap();
		bounds = shadowOf(m_activity).getNextStartedActivity().getDoubleArrayExtra("latLngBounds");
		assertEquals(51.4702 + 0.25 * 1000 / 111325, bounds[2], 1e-9);
	}
}
