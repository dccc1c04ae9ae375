/*
 * Reports whether the device currently has a connected active network, by asking the system
 * ConnectivityManager; ChromeBrowserActivity checks it before each page load.
 */
package vn.ixrivel.openwifi.common.network_service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	
	public static boolean checkNetWork(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// A null active network and one that exists but is not yet connected both give false.
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;
		else
			return false;
	}
}
