/*
 * Reacts to a package-removed broadcast only when the removed package is this app. It stops
 * HeyService, then sends the server an uninstall request with the user's idx and the device ID,
 * using REQUEST_CODE_NONE.
 */
package co.kr.welbevik.hey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver
{
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
		{
			// The broadcast's data Uri carries the package name as its scheme-specific part.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (context.getPackageName().equals(packageName))
			{
				// 이 앱을 제거할때
			    Intent serviceIntent = new Intent(context, HeyService.class);
			    serviceIntent.setPackage(context.getPackageName());
			    context.stopService(serviceIntent);
			    httpManager = new HttpManager(context);
			    myApplication = HeyApplication.getInstance();
		    	String params = HeyDataObject.getUnInstall(myApplication.getMyProfile().getUserIdx(), PhoneInfo.GetDeviceID(context));
		    	httpManager.sendRequest(HeyWebProtocol.getMainUrl(context), params, HeyWebProtocol.REQUEST_CODE_NONE);
			}
		}
	}
}
