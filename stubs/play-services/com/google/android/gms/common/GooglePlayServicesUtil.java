// Stand-in for Google Play Services' common library (not served here): tells whether the Play Services
// package is installed, and makes the dialog that says it is not.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity)
			.setTitle("Google Play services")
			.setMessage("Google Play services is not available on this device (error " + errorCode + ").")
			.setPositiveButton("OK", null)
			.create();
	}
}
