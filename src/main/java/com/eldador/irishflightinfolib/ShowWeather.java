package com.eldador.irishflightinfolib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the intent extra "URL" (weather, Wikipedia, official website,
 * Twitter feed, hotel booking, consent page). Up in the action bar closes it.
 */
public class ShowWeather extends AppCompatActivity 
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            finish();
	            break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    try
	    {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.web_page);
	
			WebView webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			// links open in this screen rather than in a browser
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getPageURL());
	    }
		catch (Throwable t)
		{
			Global.FireException(t,getApplicationContext());
		}
	}
	
	String getPageURL()
	{
		return getIntent().getStringExtra("URL");
	}
}
