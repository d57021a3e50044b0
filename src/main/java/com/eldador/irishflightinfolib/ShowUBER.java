package com.eldador.irishflightinfolib;

/**
 * The Uber booking screen: Uber's mobile site, shown the way ShowWeather shows a page.
 */
public class ShowUBER extends ShowWeather 
{
	@Override
	String getPageURL()
	{
		return "https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID_PLACEHOLDER";
	}
}
