package com.eldador.londonflightsinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;

import com.eldador.irishflightinfolib.FlightInfo;
import com.eldador.irishflightinfolib.FlightStatsInfoSuper;
import com.eldador.irishflightinfolib.Global;
import com.eldador.irishflightinfolib.R;
import com.eldador.irishflightinfolib.ShowPlaces;
import com.eldador.irishflightinfolib.ShowUBER;
import com.eldador.irishflightinfolib.ShowWeather;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebMenuNagsAdsTest extends AppTest
{
	String pageOf(int menuItem, Class<? extends ShowWeather> screen)
	{
		shadowOf(m_activity).clickMenuItem(menuItem);
		ShowWeather page = open(screen);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
		close(page);
		return url;
	}

	static void handles(Intent intent, String packageName)
	{
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = packageName;
		handler.activityInfo.name = packageName + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
	}

	String nextPage()
	{
		return shadowOf(m_activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void webPagesOpenInShowWeather()
	{
		showAirport(1);
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		consent.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals("http://www.appmaker.example/consent/",
			shadowOf(m_activity).getNextStartedActivity().getStringExtra("URL"));

		assertEquals("http://www.worldweatheronline.com/v2/weather.aspx?&q=51.471774,-0.453746", pageOf(R.id.menu_weather, ShowWeather.class));
		assertEquals(m_activity.getString(R.string.WIKIPEDIA_LHR), pageOf(R.id.menu_wikipedia, ShowWeather.class));
		assertEquals(m_activity.getString(R.string.OFFICIALWEBSITE_LHR), pageOf(R.id.menu_officialwebsite, ShowWeather.class));
		assertEquals(m_activity.getString(R.string.TWITTER_LHR), pageOf(R.id.menu_airporttwitter, ShowWeather.class));
		assertEquals("http://m.booking.com/searchresults.html?aid=BOOKING_AID_PLACEHOLDER&radius=20&iata=LHR", pageOf(R.id.menu_bookhotel, ShowWeather.class));
		assertEquals("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID_PLACEHOLDER", pageOf(R.id.menu_uber, ShowUBER.class));

		showAirport(4);
		shadowOf(m_activity).clickMenuItem(R.id.menu_airporttwitter);
		assertEquals(m_activity.getString(R.string.airportnotwitterfeed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(m_activity).getNextStartedActivity());
	}

	@Test
	public void uberAppOrItsSite()
	{
		showAirport(1);
		shadowOf(m_activity).clickMenuItem(R.id.menu_uberapp);
		assertEquals("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID_PLACEHOLDER", nextPage());

		PlacesTest.install("com.ubercab");
		handles(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ubercab"), "com.ubercab");
		shadowOf(m_activity).clickMenuItem(R.id.menu_uberapp);
		assertEquals("com.ubercab", shadowOf(m_activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void fragmentMenuActions()
	{
		showAirport(1);
		shadowOf(m_activity).clickMenuItem(R.id.menu_emaildeveloper);
		assertEquals(m_activity.getString(R.string.txtFeature), ShadowToast.getTextOfLatestToast());
		handles(new Intent(Intent.ACTION_SEND).setType("text/html"), "com.example.mail");
		shadowOf(m_activity).clickMenuItem(R.id.menu_emaildeveloper);
		assertEquals("Email from app user [LHR]", shadowOf(m_activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		handles(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.share");
		shadowOf(m_activity).clickMenuItem(R.id.menu_share);
		Intent shared = shadowOf(m_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(m_activity.getString(R.string.app_name), shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(m_activity.getString(R.string.share_with_friends_message)));

		shadowOf(m_activity).clickMenuItem(R.id.menu_ratethisapp);
		assertEquals("https://play.google.com/store/apps/details?id=com.eldador.londonflightsinformation", nextPage());
		assertEquals(m_activity.getString(R.string.strPleaseRateShort), ShadowToast.getTextOfLatestToast());
		shadowOf(m_activity).clickMenuItem(R.id.menu_otherapps);
		assertEquals("http://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER", nextPage());
		shadowOf(m_activity).clickMenuItem(R.id.menu_twitter);
		assertEquals("http://twitter.com/appmaker_example", nextPage());
		shadowOf(m_activity).clickMenuItem(R.id.menu_helptranslate);
		assertEquals("http://forms.appmaker.example/helptranslate", nextPage());
		shadowOf(m_activity).clickMenuItem(R.id.menu_reportbug);
		assertEquals("http://forms.appmaker.example/reportbug", nextPage());
		shadowOf(m_activity).clickMenuItem(R.id.menu_removeads);
		assertEquals("http://play.google.com/store/apps/details?id=com.eldador.londonflightsinformationpro", nextPage());
	}

	long launchWithCount(long count)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("HorseboxFlights", 0).edit().putLong("launchCountRateshare", count).commit();
		showAirport(1);
		return m_activity.getSharedPreferences("HorseboxFlights", 0).getLong("launchCountRateshare", -1);
	}

	@Test
	public void launchNags()
	{
		assertEquals(0, launchWithCount(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(1, m_activity.getSharedPreferences("HorseboxFlights", 0).getLong("launchCountRateshare", -1));

		handles(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.share");
		assertEquals(8, launchWithCount(7));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(m_activity).getNextStartedActivity().getAction());
		assertEquals(16, launchWithCount(15));
		assertEquals("https://play.google.com/store/apps/details?id=com.eldador.londonflightsinformation", nextPage());
		assertEquals(100, launchWithCount(100));
		assertEquals(null, shadowOf(m_activity).getNextStartedActivity());
	}

	@Test
	public void bannersAndInterstitials() throws Exception
	{
		FlightStatsInfoSuper lhr = showAirport(1);
		select(lhr, R.id.timesSpinner, 9);
		table(lhr).getChildAt(0).performClick();
		assertTrue(((LinearLayout) open(FlightInfo.class).findViewById(R.id.advertLayout)).getChildAt(0) instanceof AdView);
		m_controller.restart().start().resume();
		shadowOf(m_activity).clickMenuItem(R.id.menu_places);
		assertTrue(((LinearLayout) open(ShowPlaces.class).findViewById(R.id.advertLayout)).getChildAt(0) instanceof AdView);

		Field actions = Global.class.getDeclaredField("m_actionCount");
		actions.setAccessible(true);
		actions.setInt(null, 0);
		List<Integer> shownAt = new ArrayList<Integer>();
		for (int action = 1; action <= 51; action++)
		{
			InterstitialAd loaded = Global.interAd;
			Global.showInter(m_activity);
			if (Global.interAd != loaded)
			{
				assertTrue(Global.interAd.isLoaded());
				shownAt.add(actions.getInt(null) - 1);
			}
		}
		assertEquals(Arrays.asList(3, 12, 25, 50), shownAt);

		// none loaded: the count waits on its trigger
		Global.interAd = null;
		actions.setInt(null, 75);
		Global.showInter(m_activity);
		assertEquals(75, actions.getInt(null));
		assertSame(null, Global.interAd);
	}
}
