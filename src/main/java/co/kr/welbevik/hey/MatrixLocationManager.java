/*
 * Tracks the device location by registering one listener each for the GPS, network and passive
 * providers. Each listener writes the newest fix into the shared m_Location field and forwards it
 * to the ILocation callback set through setOnLocationListener. That callback should therefore be
 * set before findCurrentLocation, or early fixes are not forwarded. getLocation returns the cached
 * fix, or the first last-known location from the providers when none has arrived yet. GetAddress
 * turns coordinates into a Korean address line through the Geocoder.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MatrixLocationManager
{
	/**
	 * Shared instance built on the first getInstance call. Because the field is static, the
	 * Context passed then is kept, and contexts passed later are ignored.
	 */
	private static MatrixLocationManager appInstance = null;
	/**
	 * Minimum interval in milliseconds and minimum distance in metres between updates. A zero
	 * distance means movement does not filter updates.
	 */
	private final long LOCATION_MIN_TIME		= 100;
	private final float LOCATION_MIN_DISTANCE	= 0.0F;
	
	private Context context = null;
	private Location m_Location = null;
	private LocationManager locationManager	= null;
	private ILocation locationListener = null;
	private TelephonyManager telephonyManager = null;
	
	public MatrixLocationManager(Context context)
	{
		this.context = context;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static MatrixLocationManager getInstance(Context context)
	{
		if (appInstance == null)
		{
			appInstance = new MatrixLocationManager(context);			
		}
		return appInstance;
	}
	
	/**
	 * Existing registrations are removed first, so repeated calls re-register instead of adding to
	 * them. Each provider is registered on its own, so one that throws (a device without GPS)
	 * does not keep the others from being registered.
	 */
	public void findCurrentLocation()
	{
		try
		{
			stopLocation();
			
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, gpsListener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, networkListener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, passiveListener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setOnLocationListener(ILocation locationListener)
	{
		this.locationListener = locationListener;
	}
	
	/**
	 * Unregisters all three listeners, so no further fixes reach m_Location or the callback until
	 * findCurrentLocation runs again.
	 */
	public void stopLocation()
	{
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(passiveListener);
	}

	/**
	 * Asks GPS, then network, then passive for a last known fix and returns the first that is
	 * non-null. The loop stops at index 2, so with none available it returns null.
	 */
	protected Location getLastKnownLocation()
	{
		Location location = null;  
		for(int index = 0; ; index++)
		{
			if( index == 0)
			{
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} 
			else if (index == 1)
			{
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			else if (index == 2)
			{
				location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
			
			if (index >= 2 || location !=null)
			{
				break;
			}
		}
		return location;
	}
	
	/**
	 * Returns m_Location as the listeners last set it, which is null before any fix. The cell
	 * tower values read below are not kept and do not change the result.
	 */
	public Location getCellLocation()
	{
		CellLocation location = telephonyManager.getCellLocation();
		
		if(location instanceof GsmCellLocation)
		{
			GsmCellLocation gsmLoction = (GsmCellLocation)location;
			gsmLoction.getCid();
			gsmLoction.getLac();
			gsmLoction.getPsc();
		}
		else if(location instanceof CdmaCellLocation)
		{
			CdmaCellLocation cdmaLocation = (CdmaCellLocation)location;
			cdmaLocation.getBaseStationId();
			cdmaLocation.getBaseStationLatitude();
			cdmaLocation.getBaseStationLongitude();
		}
		return m_Location;
	}

	/**
	 * Falls back to the last known fix only while no listener has delivered one. Once m_Location
	 * is set, it is returned unchanged until the next fix replaces it.
	 */
	public Location getLocation()
	{
		if (m_Location == null)
		{
			m_Location = getLastKnownLocation();
		}
		
		return m_Location;
	}

	/**
	 * Returns the last address line of the first result in Korean, or an empty string on failure.
	 * Up to three lookups are made 10 ms apart, but only while the Geocoder returns null; a
	 * non-null empty list ends the loop at once. For example, null three times gives retryCount 1,
	 * 2, 3 and then an empty string.
	 */
	public String GetAddress(double Latitude, double Longitude)
    {
	    String ret = "";

	    try 
	    {
	        Locale.getDefault();
	        
	        Geocoder geocoder = new Geocoder(context, Locale.KOREA);
	        try 
	        {
	        	int retryCount = 0;
	        	while(true)
	        	{	
		            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
		            if (addresses != null && addresses.size() >= 1) 
		            {
		                Address returnedAddress = addresses.get(0);
		                int addressIndex = returnedAddress.getMaxAddressLineIndex();
		                ret = "" + returnedAddress.getAddressLine(addressIndex);
		            	break;
		            }
		            
		            Thread.sleep(10);
		            retryCount++;
		            
					if (addresses != null || retryCount >= 3)
					{
						break;
					}
				}
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	    }
	    catch (InterruptedException e) 
		{
			e.printStackTrace();
		}

	    return ret;
    }	
		
	/**
	 * Reports only whether the GPS provider is switched on, not whether a fix is available.
	 */
	public boolean isGPSStatus()
	{
		boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isGpsEnable;
	}
	
	/**
	 * Opens the system location settings screen so the user can enable providers; it does not
	 * change them itself.
	 */
	public void gpsOn()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}
	/**
	 * The first fix is stored as a copy and later fixes by reference. The callback always gets the
	 * provider's own Location object.
	 */
	private LocationListener gpsListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if (m_Location == null)
			{
				m_Location = new Location(location);
			}
			else
			{
				m_Location = location;
			}
			
			if (locationListener != null)
			{
				locationListener.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	    
		// Re-registers this listener when its provider is switched back on, and the disabled
		// callback below removes it, so updates follow the provider's state.
		public void onProviderEnabled(String provider)
		{
	        locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, gpsListener);
		}

		public void onProviderDisabled(String provider)
		{
			locationManager.removeUpdates(gpsListener);
		}
	};
    
	private LocationListener networkListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if (m_Location == null)
			{
				m_Location = new Location(location);
			}
			else
			{
				m_Location = location;
			}
			
			if (locationListener != null)
			{
				locationListener.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	    
		public void onProviderEnabled(String provider)
		{
	        locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, networkListener);
		}

		public void onProviderDisabled(String provider)
		{
			locationManager.removeUpdates(networkListener);
		}
	};

	private LocationListener passiveListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if (m_Location == null)
			{
				m_Location = new Location(location);
			}
			else
			{
				m_Location = location;
			}
			
			if (locationListener != null)
			{
				locationListener.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	    
		public void onProviderEnabled(String provider)
		{
	        locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, passiveListener);
		}

		public void onProviderDisabled(String provider)
		{
			locationManager.removeUpdates(passiveListener);
		}
	};
}
