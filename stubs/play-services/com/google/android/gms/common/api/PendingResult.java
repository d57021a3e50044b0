// Stand-in for Google Play Services' API (not served here): a result that arrives later, on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R>
{
	public abstract void setResultCallback(ResultCallback<R> callback);
}
