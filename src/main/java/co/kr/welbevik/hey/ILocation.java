/*
 * Single-method listener that receives each new position as a Location.
 */
package co.kr.welbevik.hey;

import android.location.Location;

/**
 * Receives the location found by MatrixLocationManager.
 */
public interface ILocation
{
	public void onLocationChanged(Location location);
}
