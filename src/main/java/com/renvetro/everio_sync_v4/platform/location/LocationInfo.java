/*
 * Holds one position fix, copied from an Android Location or from another LocationInfo, together
 * with a validity flag and a display-format code. Every setter and getter is synchronized, so a
 * whole fix is swapped in under one lock. Cleared values are sentinels outside the real ranges,
 * and passing null to either set() restores them.
 */
package com.renvetro.everio_sync_v4.platform.location;

import android.location.Location;

public class LocationInfo {

	/**
	 * Serves both as the invalid marker and as false for the has-flags.
	 */
	static private final boolean INVALID = false;

	/**
	 * 360 is outside both ±90 and ±180, so it cannot be a real coordinate.
	 */
	static private final double  INVALID_LATITUDE  = 360;
	static private final double  INVALID_LONGITUDE = 360;
	static private final int     INVALID_ALTITUDE  = -32768;
	static private final float   INVALID_SPEED     = -1f;
	static private final float   INVALID_COURSE    = -1f;
	static private final int     INVALID_DISPTYPE  = 0;

	private boolean		valid;		//有効・無効
	private double		latitude;	//緯度  ※範囲は北緯は正、南緯は負の値 (+/-0-90)
	private double		longitude;	//経度　※範囲は東経は正、西経は負の値 (+/-0-180)
	private int			altitude;	//高度
	private	float		speed;		//速度
	private float		course;		//進行方向[度]
	private	boolean		hasAltitude; //高度あり
	private	boolean		hasSpeed;	//速度あり
	private boolean		hasCourse;	//進行方向あり
    private	int			disptype;	//座標値表示形式

	/**
	 * Package-private; each new instance starts in the cleared state.
	 */
	LocationInfo()
	{
		clear();
	}

	synchronized void clear()
	{
		valid			= LocationInfo.INVALID;
		latitude		= LocationInfo.INVALID_LATITUDE;
		longitude		= LocationInfo.INVALID_LONGITUDE;
		altitude		= LocationInfo.INVALID_ALTITUDE;
		speed			= LocationInfo.INVALID_SPEED;
		course			= LocationInfo.INVALID_COURSE;
		disptype		= LocationInfo.INVALID_DISPTYPE;

		hasAltitude		= LocationInfo.INVALID;
		hasSpeed		= LocationInfo.INVALID;
		hasCourse		= LocationInfo.INVALID;

		valid			= LocationInfo.INVALID;
	}

	public synchronized void set(
		final Location loc, final boolean isValidTime, final int disptype)
	{
		if (null != loc) {
			// valid comes from isValidTime, not from loc, so a fix with real coordinates can still
			// be marked invalid.
			valid		= isValidTime;
			latitude	= loc.getLatitude();
			longitude	= loc.getLongitude();
			// The cast truncates toward zero, e.g. 12.9 becomes 12 and -3.7 becomes -3.
			altitude	= (int)loc.getAltitude();
			speed		= loc.getSpeed();
			course		= loc.getBearing();

			// The raw Location getters return a value even when the field is absent, so these
			// flags record which values loc actually carried.
			hasAltitude	= loc.hasAltitude();
			hasSpeed	= loc.hasSpeed();
			hasCourse	= loc.hasBearing();

			this.disptype = disptype;
		} else {
			clear();
		}
	}

	public synchronized  void set(final LocationInfo src)
	{
		if (null != src) {
			this.valid		= src.valid;
			this.latitude	= src.latitude;
			this.longitude	= src.longitude;
			this.altitude	= src.altitude;
			this.speed		= src.speed;
			this.course		= src.course;

			this.hasAltitude= src.hasAltitude;
			this.hasSpeed	= src.hasSpeed;
			this.hasCourse	= src.hasCourse;

			this.disptype	= src.disptype;
		} else {
			clear();
		}
	}

	public synchronized  boolean isValid()	{return valid;}

	public synchronized double getLatitude() {return latitude;}

	public synchronized double getLongitude() {return longitude;}

	public synchronized int getAltitude() {return altitude;}

	public synchronized float getSpeed() {return speed;}

	public synchronized float getCourse() {return course;}

	public synchronized int getDisptype() {return disptype;}

	public synchronized void setDisptype(int disptype) {this.disptype = disptype;}

	@Override
	public String toString()
	{
		// Reads the fields directly rather than through the synchronized getters, and leaves out
		// the has-flags and disptype.
		return
			getClass().getName() + " " +
			"[" + valid + "]" +
			" " + "lat:" + latitude +
			" " + "lon:" + longitude +
			" " + "alt:" + altitude +
			" " + "spd:" + speed +
			" " + "crs:" + course
			;
	}
}
