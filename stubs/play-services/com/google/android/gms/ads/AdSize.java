// Stand-in for Google Play Services' ads library (not served here): the banner size the app names.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize();
}
