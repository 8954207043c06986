/*
 * Starts CommonService with cmd "check" on each broadcast delivered while HttpTools reports a
 * network connection, so the service can run its update check.
 */
package com.velvoro.stick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvoro.stick.utils.HttpTools;

public class CommonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (HttpTools.isNetworkConnected(context)) {
			Intent ir = new Intent(context, CommonService.class);
			ir.putExtra("cmd", "check");
			context.startService(ir);
		}
	}

}
