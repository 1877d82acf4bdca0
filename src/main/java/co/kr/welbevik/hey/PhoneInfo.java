/*
 * Static readers of device and app facts: time zone, phone number, device and SIM IDs, operator
 * name, device name, app version, ringer mode, and columns scraped from one run of the top
 * command. Nothing is cached, so each call reads current values from the system.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class PhoneInfo
{
	/**
	 * Returns the zone ID, such as "Asia/Seoul", not an offset.
	 */
	public static String getTimeZone()
	{
		TimeZone timeZone = TimeZone.getDefault();
		return timeZone.getID();
	}
	
	/**
	 * May return null or an empty string when the SIM does not expose its number.
	 */
	public static String GetPhoneNumber(Context context)
	{
       TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
       return tManager.getLine1Number();
	}
	
    /**
     * Uses the telephony device ID and falls back to Settings.Secure.ANDROID_ID when that is null
     * or empty.
     */
    public static String GetDeviceID(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();

        if (deviceId == null || deviceId.equals(""))
        {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
		return deviceId;
    }
    
	public static String GetSimSerialNumber(Context context)
	{
       TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
       return tManager.getSimSerialNumber();
	}
	
    /**
     * Prefers the SIM operator name and uses the network operator name when it is empty. Any
     * exception yields an empty string.
     */
    public static String GetSimOperatorName(Context context)
    {
    	String operatorName = "";
    	try
    	{
	        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        operatorName = telephonyManager.getSimOperatorName();
	        if (operatorName.equals(""))
	        {
	        	operatorName = telephonyManager.getNetworkOperatorName();
	        }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
		return operatorName;
    }
	
	/**
	 * Formatted as manufacturer[model], so maker "A" with model "B" gives "A[B]".
	 */
	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName = String.format("%s[%s]", manufacturer, model);
		return deviceName;
	}
		
	/**
	 * Returns 0 when the package info cannot be read.
	 */
	public static int getVersionCode(Context context)
	{
		int version = 0;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Formats code and name as code[name], so code 12 with name "1.3" gives "12[1.3]". Returns an
	 * empty string on failure.
	 */
	public static String getVersion(Context context)
	{
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			String versionName = packageInfo.versionName;
			version = String.format("%d[%s]", versionCode, versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Runs top once and scans its output for the row whose first column equals this process's PID,
	 * returning that row's second column. Returns an empty string if no row matches. Lines are
	 * trimmed before splitting on runs of spaces, so leading padding does not shift the columns.
	 */
	public static String GetCpuUsage()
	{		
		String strCpuUsage = "";
        String cmd = "top -n 1";
 
        Runtime runtime = Runtime.getRuntime();
        
        try 
        {
			Process process = runtime.exec(cmd);
			
			InputStream inStream = process.getInputStream();
			InputStreamReader inStreamReader = new InputStreamReader(inStream);
			BufferedReader bufferReader = new BufferedReader(inStreamReader);
			
			String strLine = null;
			
			while ((strLine = bufferReader.readLine()) != null)
			{
				strLine = strLine.trim();
				String[] segs = strLine.split("[ ]+");            
				if (!segs[0].equalsIgnoreCase(Integer.toString(android.os.Process.myPid())))
				{
					continue;               
				}
				
				strCpuUsage = segs[1];
	            break;
			}
			bufferReader.close();
			process.destroy();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
		
		return strCpuUsage;
	}
	
	/**
	 * Uses the same scan as GetCpuUsage but returns the sixth column of the row of the process
	 * strProcessID.
	 */
	public static String GetMemoryUsage(String strProcessID)
	{
		String strMemoryUsage = "";
        String cmd = "top -n 1";
 
        Runtime runtime = Runtime.getRuntime();
        
        try 
        {
			Process process = runtime.exec(cmd);
			
			InputStream inStream = process.getInputStream();
			InputStreamReader inStreamReader = new InputStreamReader(inStream);
			BufferedReader bufferReader = new BufferedReader(inStreamReader);
			
			String strLine = null;
			
			while((strLine = bufferReader.readLine()) != null)
			{
				strLine = strLine.trim();
				String[] segs = strLine.split("[ ]+");            
	            // Matches against the caller's PID string rather than this process's own.
	            if (!segs[0].equalsIgnoreCase(strProcessID))
	            {
	                continue;               
	            }
	            
	            strMemoryUsage =  segs[5];
	            break;
			}
			bufferReader.close();
			process.destroy();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
		
		return strMemoryUsage;		
	}
	
	/**
	 * Returns one of AudioManager's RINGER_MODE constants: silent, vibrate or normal.
	 */
	public static int audioRingMode(Context context)
	{
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}
}
