/*
 * Restarts HeyService when a broadcast with ACTION_RESTART_SERVICE arrives and MatrixUtil reports
 * the service is not running; other actions are ignored and a running service is left alone.
 */
package co.kr.welbevik.hey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartReceiver extends BroadcastReceiver {
	public static final String ACTION_RESTART_SERVICE = "RestartReceiver.restart";

    @Override
    public void onReceive(Context context, Intent intent) {
    	if( intent.getAction().equals(ACTION_RESTART_SERVICE)) {
        	if( !MatrixUtil.isServiceRunning(context, HeyService.class))
        	{
        		Log.d("RestartReceiver", "wake service");
        		Intent httpIntent = new Intent(context, HeyService.class);
        		// Limits the start intent to this app's own package.
        		httpIntent.setPackage(context.getPackageName());
        		context.startService(httpIntent);
        	}
    	}
    }
}
