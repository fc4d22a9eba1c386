/*
 * Carries geofences with a shared ttl_hours and radiusKilometers, while each fence also holds its
 * own id, centre, radius, distance and dwell seconds.
 */
package com.evralix.shopwellandroid.models;

public class ApiUpdateGeofences {
	public int ttl_hours;
	public double radiusKilometers;
	public ApiUpdateGeofencesFence[] fences;

    public class ApiUpdateGeofencesFence
	{
		public String id;
		public double longitude;
		public double latitude;
		public double radiusKilometers;
		public double distanceKilometers;
		public int dwellSeconds;
	}
}
