/*
 * Fetches the device's advertising ID and its limit-ad-tracking flag on a background AsyncTask and
 * keeps them in static fields shared by all callers. Callers start a fetch with CreateAAID, poll
 * Ready until it returns true, then read GetAAID and EnableLimit.
 */
package jp.zalvilio.aaid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AAIDManager {
	// Returns true condition is GetAAID() and EnableLimit() can be executed.
	static public boolean Ready(){return ready;}

	// This process is asynchronic,please check Ready().
	static public void CreateAAID(Context context){
		// Ready is cleared first so polls return false until this run's onPostExecute sets it
		// again.
		ready = false;
		new AsyncTaskProc(context).execute();
	}

	// Gets AAID
	static public String GetAAID(){return aaid;}

	// Returns 1:DeviceID enable limit
	static public int EnableLimit(){return enableLimit;}

	// Asynchronic process of getting AAID
	private static class AsyncTaskProc extends AsyncTask<Void, Void, Void>{
		private static final String TAG = "AsyncTaskProc";

		AsyncTaskProc(Context context){
			this.context = context;
		}

		protected Void doInBackground(Void... params) {
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				aaid = adInfo.getId();
				// Stored as 1 when limit-ad-tracking is on, 0 otherwise.
				enableLimit = adInfo.isLimitAdTrackingEnabled()? 1:0;
			}
			catch(GooglePlayServicesNotAvailableException e){
				Log.e(TAG, "GooglePlayServicesNotAvailableException:" + e.toString());
			}
			catch(GooglePlayServicesRepairableException e){
				Log.e(TAG, "GooglePlayServicesRepairableException:" + e.toString());
			}
			catch(IOException e){
				Log.e(TAG, "IOException:" + e.toString());
			}
			// On a caught exception the fields keep their previous values, "" and 0 on a first
			// run, and ready still becomes true.
			return null;
		}
        protected void onPostExecute(Void v) {
        	ready = true;
        }
        private Context context;
	}

	static private boolean ready = false;
	static private String aaid = "";
	static private int enableLimit = 0;
}
