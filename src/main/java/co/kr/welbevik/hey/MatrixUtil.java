/*
 * Static helpers with no shared state: the app's signing-key hash, reading a file into memory, age
 * and date parsing, current date and time strings, checks on running services and the top
 * activity, file names from URLs, and an API level test.
 */
package co.kr.welbevik.hey;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MatrixUtil
{
	public static final int PERMISSION_SYSTEM_OVERLAY = 1000;
	public static final int PERMISSION_PHONE_STATE = 1001;
		
	/**
	 * Hashes each signing certificate with SHA, Base64-encodes the digest and logs it. With
	 * several signatures only the last hash is returned, and Base64.DEFAULT ends the string with a
	 * line break.
	 */
	public static String GetKeyHashFacebook(Context context)
	{
		PackageInfo info = null;
		String key = null;
		try 
		{
			String packageName = context.getPackageName();   
			info = context.getPackageManager().getPackageInfo(packageName,  PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e){ e.printStackTrace(); }
		for (Signature signature : info.signatures)
		{
		    MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("SHA");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		    md.update(signature.toByteArray()); 
		    key = Base64.encodeToString(md.digest(), Base64.DEFAULT);        
			Log.d("KeyHash:", key);                
		}
		return key;
	}
	
	/**
	 * Reads the whole file into memory in 4096-byte chunks and returns null if the file cannot be
	 * opened or read. The stream is closed in every case.
	 */
	public static byte[] convertFileToByteArray(File f)
	{
		byte[] byteArray = null;
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int bytesRead =0;
			while ((bytesRead = inputStream.read(b)) != -1)
			{
				bos.write(b, 0, bytesRead);
			}
			byteArray = bos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return byteArray;
	}

	/**
	 * Takes the year difference from the current year, plus one when the default locale's country
	 * is KR. A birth year five years back gives 6 there and 5 elsewhere. A non-numeric year throws
	 * NumberFormatException.
	 */
	public static int getAge(String birthDayYear)
	{
		int ages = 0;
		if (Locale.getDefault().getCountry().equals("KR"))
		{
			ages = Integer.valueOf(getCurrentYear()) - Integer.valueOf(birthDayYear) + 1;
		}
		else
		{
			ages = Integer.valueOf(getCurrentYear()) - Integer.valueOf(birthDayYear);
		}
		return ages;
	}

	/**
	 * Expects a "yyyy-MM-dd" string; this and the next two methods return the first, second or
	 * third dash-separated part as a number. Too few parts throw ArrayIndexOutOfBoundsException.
	 */
	public static int getYear(String birthDay)
	{
		String[] birthDays = birthDay.split("-");
		return Integer.valueOf(birthDays[0]);
	}
	
	public static int getMonth(String birthDay)
	{
		String[] birthDays = birthDay.split("-");
		return Integer.valueOf(birthDays[1]);
	}
	
	public static int getDay(String birthDay)
	{
		String[] birthDays = birthDay.split("-");
		return Integer.valueOf(birthDays[2]);
	}
	
	public static String getCurrentYear() 
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		String formattedTime = df.format(c.getTime());
		return formattedTime;
	}
	
	public static String getCurrentDate() 
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedTime = df.format(c.getTime());
		return formattedTime;
	}

	/**
	 * Twelve-hour time with an AM/PM marker in the default locale and hours 00 to 11, such as "PM
	 * 03:05" in an English locale.
	 */
	public static String getCurrentTime() 
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("a KK:mm");
		String formattedTime = df.format(c.getTime());
		return formattedTime;
	}

	/**
	 * Fourteen-digit local timestamp on a 24-hour clock, which sorts correctly as text.
	 */
	public static String getCurrentToday()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String formattedTime = df.format(c.getTime());
		return formattedTime;
	}
	
    /**
     * Matches the fully qualified class name against every running service the ActivityManager
     * reports.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) 
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) 
        {
            if (serviceClass.getName().equals(service.service.getClassName())) 
            {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Looks only at the top task's top activity. A null target returns false without querying.
	 */
	public static boolean isForegroundActivity(Context context, Class<?> targetActivity)
	{
		boolean isForeground = false;
		if (targetActivity != null)
		{
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ActivityManager.RunningTaskInfo top = taskInfo.get(0);
			ComponentName topActivity = top.topActivity;
			if (targetActivity.getName().equals(topActivity.getClassName()) == true)
			{
				isForeground = true;
			}
		}
		return isForeground;
	}
	
	/**
	 * Returns the text between the last slash and the last dot, so "dir/photo.jpg" gives "photo".
	 * When the dot is missing or comes before that slash, substring throws and "temp_name" is
	 * returned.
	 */
	public static String getFilenameFromUrl(String url)
	{
		String filename = "temp_name";
		try
		{
			filename = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
		} catch (Exception e){ e.printStackTrace(); }
		return filename;
	}

	/**
	 * True on API level 23 (Marshmallow) and above.
	 */
	public static boolean isMarshmallow()
	{
		boolean isVersion = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			isVersion = true;
		}
		return isVersion;
	}

}
