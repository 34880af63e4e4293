/*
 * Wraps the platform location service so that one caller receives position fixes from the GPS and
 * network providers through a Callback, with GPS fixes taking priority. The constructor checks the
 * handler, context, service and providers, and leaves a State object in STOPPED or INIT_ERROR.
 * start() registers the two listeners by posting to the given Handler, and stop() removes them the
 * same way. Both listeners share a NewLocation record of per-provider validity flags and the last
 * forwarded coordinates. They refill one LocationInfo instance that is handed to the callback on
 * every update or clear, and the public getters read the coordinates from that record.
 */
package com.renvetro.everio_sync_v4.platform.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.R;

public class LocationModule {
	private static final boolean D = false;
	
	private static final String	TAG = "EVERIO LocationModule";
	
	/**
	 * Zero interval and zero distance ask each provider for every update it produces, with no
	 * throttling by time or movement.
	 */
	private static final long    MIN_TIME     = 0;
	private static final float   MIN_DISTANCE = 0;

	private final LocationManager		manager;
	private final LocationProvider		gps;
	private final LocationProvider		network;

	private final State					state = new State();
	private final GpsListener			gpsListener = new GpsListener();
	private final NetListener			netListener = new NetListener();
	/**
	 * Written by both listeners and read by the public getters, which may run on different
	 * threads, so every member of NewLocation is synchronized.
	 */
	private final NewLocation			newLocation = new NewLocation();
	private Context con;
	private final Handler				upperHandler;
	private UpperCallback				upperCallback = new UpperCallback();
	/**
	 * A single instance is refilled and passed to the callback on every update, so a receiver that
	 * keeps the reference sees later changes.
	 */
	private final LocationInfo			locationInfo = new LocationInfo();

	public interface Callback {
		void		 onDisableStopped(); //位置情報が無効になり停止した
		void		 onLocationChanged(LocationInfo locationInfo);  //取得した位置情報
	}

	/**
	 * Throws when the context or handler is null. When fine location permission is granted, it
	 * also throws when the service or both providers are missing. Without the permission those
	 * last failures are tolerated, but the state stays INIT_ERROR because setStopped only leaves
	 * INIT or STOPPING. Every later start() on such an instance therefore returns false.
	 */
	public LocationModule(Context con, Handler upperHandler)
		throws IllegalArgumentException
	{
		boolean err_con = ! true;
		boolean err_upperHandler = ! true;
		boolean err_manager = ! true;
		boolean err_locationProvider = ! true;
		boolean err_permission = !true ;

		this.con = con;
		this.upperHandler = upperHandler;

		if (null == upperHandler)  {
			err_upperHandler = true;
			state.setInitError();
		}

		if (false == err_upperHandler) {
			if (null == con) {
				err_con = true;
				this.manager = null;
				state.setInitError();
			} else {
				this.manager = (LocationManager)con.getSystemService(Context.LOCATION_SERVICE);
				if (null == this.manager) {
					err_manager = true;
					state.setInitError();
				}
			}
		} else {
			this.manager = null;
			state.setInitError();
		}

		if (false == state.isError()) {
			this.gps			= getGpsProvider();
			this.network		= getNetworkProvider();

			if (false == isReady()) {
				err_locationProvider = true;
				state.setInitError();
			}
		} else {
			state.setInitError();
			this.gps			= null;
			this.network		= null;
		}

		// No callback is installed until start() succeeds.
		upperCallback.clear();

		/* パーミッションにより、請け状態を変化させる */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // Android 6.0.0
			// On Android 6.0 and later the runtime grant decides; on older versions err_permission
			// stays false and the permission counts as granted.
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this.con, Manifest.permission.ACCESS_FINE_LOCATION)) {
				err_permission = true;
			}
		}

		//パーミッション未許可の場合、位置情報の初期化エラーは例外にしない
		if (err_con || err_upperHandler
				|| (!err_permission && (err_manager || err_locationProvider))) {
			throw new IllegalArgumentException();
		} else {
			state.setStopped();
		}
	}

	/**
	 * Only a STOPPED module starts. If neither provider is enabled in system settings, it calls
	 * stop(), which moves STARTED through STOPPING back to STOPPED, and returns false so start can
	 * be retried. Registration is posted to upperHandler, so listener callbacks arrive on the
	 * looper of that handler's thread.
	 */
	public boolean start(Callback callback)
	{
		boolean ret = false;

		if (true == state.setStart()) { //停止 (初期) 状態から稼動状態へ遷移
			if (true == isEnabled()) {
				if (null != this.gps) {
					// Validity is reset so that a fix from an earlier run does not count until the
					// provider reports again.
					newLocation.setGpsValid(! true); 
					upperHandler.post(new Runnable() {
						@Override public void run() {
							manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, gpsListener);
						}
					});
				}

				if (null != this.network) {
					newLocation.setNetValid(! true);
					upperHandler.post(new Runnable() {
						@Override public void run() {
							manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, netListener);
						}
					});
				}

				upperCallback.set(callback);
				ret = true;
			} else {
				stop();
			}
		}
		return ret;
	}

	/**
	 * Returns true only when the module was STARTED. Listener removal is posted and happens after
	 * this returns, and the stored callback is not cleared here.
	 */
	public boolean stop()
	{
		boolean ret = false;

		if (true == state.setStopping()) { //稼動状態から停止状態へ遷移
			ret = true;

			if (null != this.gps) {
				newLocation.setGpsValid(! true);
				upperHandler.post(new Runnable() {
					@Override public void run() {
						manager.removeUpdates(gpsListener);
					}
				});
			}

			if (null != this.network) {
				newLocation.setNetValid(! true);
				upperHandler.post(new Runnable() {
					@Override public void run() {
						manager.removeUpdates(netListener);
					}
				});
			}

			state.setStopped();
		}
		return ret;
	}

	private boolean isReady()
	{
		boolean ret = false;

		if ( (this.gps       != null) ||
			 (this.network   != null)  ) {

			ret = true;
		}
		return ret;
	}

	/**
	 * Asks about both provider names even if only one provider object was found, and one enabled
	 * provider is enough. isReady being true implies both manager and at least one provider are
	 * non-null.
	 */
	public boolean isEnabled()
	{
		boolean ret = false;

		if (false != isReady()) {
			boolean isEnabledGps     = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isEnabledNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if ( (false != isEnabledGps) || (false != isEnabledNetwork) ) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean isValid()
	{
		boolean ret = false;
		ret = newLocation.isValid();
		return ret;
	}

	/**
	 * Returns the last fix that was forwarded while a callback was set, or 0 when none is stored
	 * or after a clear.
	 */
	public double getLatitude()
	{
		double ret = 0;
		ret = newLocation.getLat();
		return ret;
	}

	public double getLongitude()
	{
		double ret = 0;
		ret = newLocation.getLon();
		return ret;
	}

	public double getAltitude()
	{
		double ret = 0;
		ret = newLocation.getAlt();
		return ret;
	}

	/**
	 * GPS fixes are always forwarded and mark GPS valid, which makes NetListener stop forwarding
	 * network fixes until GPS is invalidated again.
	 */
	private class GpsListener implements LocationListener {
		public void onLocationChanged(Location loc)
		{
			if (! newLocation.isGpsValid()) newLocation.setGpsValid(true);

			//座標表示形式取得
			int disptype = 0;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
			if (null != pref)
				disptype = Integer.parseInt(pref.getString(con.getString(R.string.KEY_PREF_GPS_DISP), "0"));
			locationInfo.set(loc, isValid(), disptype);

			Callback callback = upperCallback.get();
			if (null != callback) {
				callback.onLocationChanged(locationInfo);
				// Only fixes delivered while a callback is set are kept for the getters.
				newLocation.set(loc);
			}
		}

		/**
		 * When no provider remains enabled, the callback is told the module stopped and stop()
		 * runs. Otherwise, if GPS was the only valid source, an empty LocationInfo is delivered
		 * and the stored coordinates reset to 0. For example, GPS is switched off before any
		 * network fix has arrived.
		 */
		public void onProviderDisabled(String provider)
		{
			if (! isEnabled()) {
				Callback callback = upperCallback.get();
				if (null != callback) callback.onDisableStopped();
				stop();
			} else if ( newLocation.isGpsValid() && 
				        (! newLocation.isNetValid()) ){
				Callback callback = upperCallback.get();
				locationInfo.clear();
				if (null != callback) {
					callback.onLocationChanged(locationInfo);
					newLocation.clear();
				}
			}
			newLocation.setGpsValid(! true);
		}

		public void onProviderEnabled(String provider)
		{
		}

		/**
		 * From Android 10 on the platform no longer calls onStatusChanged, so the OUT_OF_SERVICE
		 * handling below is reached only on earlier versions.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			switch (status) {
				case LocationProvider.AVAILABLE :
					break;

				case LocationProvider.TEMPORARILY_UNAVAILABLE :
					break;

				case LocationProvider.OUT_OF_SERVICE :
					newLocation.setGpsValid(! true);
					//GPS・ネットどちらの位置情報も無効になった場合、
					//基準になっている位置情報をクリアする(ログなどにも適用される)
					if (! isValid()){
						Callback callback = upperCallback.get();
						if (null != callback) {
							locationInfo.clear();
							callback.onLocationChanged(locationInfo);
							newLocation.clear();
						}
					}
					break;
			}
		}
	}

	/**
	 * Network fixes are a fallback that is forwarded only while GPS is not valid. Example: a
	 * network fix after start is forwarded; after the first GPS fix, network fixes are ignored;
	 * after GPS goes out of service or is disabled, network fixes are forwarded again.
	 */
	private class NetListener implements LocationListener {
		public void onLocationChanged(Location loc)
		{
			if (! newLocation.isNetValid()) {
				newLocation.setNetValid(true);

				upperCallback.get();
			}

			if (false == newLocation.isGpsValid()) {
				Callback callback = upperCallback.get();

				//座標表示形式取得
				int disptype = 0;
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
				if (null != pref)
					disptype = Integer.parseInt(pref.getString(con.getString(R.string.KEY_PREF_GPS_DISP), "0"));
				locationInfo.set(loc, isValid(), disptype);

				if (null != callback) {
					callback.onLocationChanged(locationInfo);
					newLocation.set(loc);
				}
			}
		}

		public void onProviderDisabled(String provider)
		{
			if (! isEnabled()) {
				Callback callback = upperCallback.get();
				if (null != callback) callback.onDisableStopped();
				stop();
			} else if ( newLocation.isNetValid() && 
				   (! newLocation.isGpsValid()) ) {
				Callback callback = upperCallback.get();
				if (null != callback) {
					locationInfo.clear();
					callback.onLocationChanged(locationInfo);
					newLocation.clear();
				}
			}
			newLocation.setNetValid(! true);
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			switch (status) {
				case LocationProvider.AVAILABLE :
					break;

				case LocationProvider.TEMPORARILY_UNAVAILABLE :
					break;

				case LocationProvider.OUT_OF_SERVICE :
					newLocation.setNetValid(! true);
					//GPS・ネットどちらの位置情報も無効になった場合、
					//基準になっている位置情報をクリアする(ログなどにも適用される)
					if (! isValid()){
						Callback callback = upperCallback.get();
						if (null != callback) {
							locationInfo.clear();
							callback.onLocationChanged(locationInfo);
							newLocation.clear();
						}
					}
					break;
			}
		}
	}

	/**
	 * clear() resets only the coordinates and leaves both validity flags as they are, so the
	 * listeners reset those separately.
	 */
	private class NewLocation {
		private Location	loc;	//有効時の最新値
		private	double		lat;	//緯度
		private	double		lon;	//経度
		private	double		alt;	//高さ

		private boolean		gpsValid;	//gpsデータ有効
		private boolean		netValid;	//ネットワークデータ有効

		NewLocation() {
			loc			= null;
			lat			= (double)0;
			lon			= (double)0;
			alt			= (double)0;
			gpsValid	= false;
			netValid	= false;
		}

		synchronized void clear()
		{
			loc			= null;
			lat			= (double)0;
			lon			= (double)0;
			alt			= (double)0;
		}

		public synchronized void set(Location src)
		{
			if (null != src) {
				// Stores a copy, so later changes to the platform's Location object do not alter
				// the stored fix.
				loc = new Location(src);
				lat = loc.getLatitude();
				lon = loc.getLongitude();
				alt = loc.getAltitude();
			} else {
				loc = null;
				lat			= (double)0;
				lon			= (double)0;
				alt			= (double)0;
			}
		}

		public synchronized Location get() {
			// Hands out a copy for the same reason, or null when no fix is stored.
			return (null != loc)? new Location(loc) : null;
		}

		synchronized double getLat() {return lat;}

		synchronized double getLon() {return lon;}

		public synchronized double getAlt() {return alt;}

		synchronized void setGpsValid(boolean valid) {gpsValid = valid;}

		synchronized boolean isGpsValid() {return gpsValid;}

		synchronized void setNetValid(boolean valid) {netValid = valid;}

		synchronized boolean isNetValid() {return netValid;}

		/**
		 * True when at least one provider has produced a fix since it was last invalidated by
		 * start, stop, disable or out-of-service.
		 */
		synchronized boolean isValid()
		{
			return (gpsValid || netValid);
		}
	}

	/**
	 * Lets listener threads read the callback installed by start() under the same lock it was
	 * written with.
	 */
	private class UpperCallback {

		private Callback callback = null;

		UpperCallback() {
			callback = null;
		}

		synchronized void set(Callback src) {callback = src;}

		synchronized Callback get() {return callback;}

		synchronized void clear() {callback = null;}
	}

	/**
	 * Transitions are INIT to STOPPED in the constructor, STOPPED to STARTED in start(), and
	 * STARTED through STOPPING to STOPPED in stop(). No method moves the state out of INIT_ERROR.
	 */
	private class State {
		private static final int INIT       = 0;
		private static final int INIT_ERROR = -1;
		private static final int STOPPED    = 1;
		private static final int STARTED    = 2;
		private static final int STOPPING   = 3;

		private int state;

		State() {state = INIT;}

		/**
		 * Returns false unless STOPPED, so a second start() without a stop() in between is
		 * refused.
		 */
		synchronized boolean setStart()
		{
			boolean ret = false;
			if (STOPPED == state) {
				state = STARTED;
				ret = true;
			}
			return ret;
		}

		synchronized boolean setStopping()
		{
			boolean ret = false;
			if (STARTED == state) {
				state = STOPPING;
				ret = true;
			}
			return ret;
		}

		synchronized void setStopped()
		{
			if ( (STOPPING == state)	||
				 (INIT     == state) ) {
				state = STOPPED;
			}
		}

		synchronized void setInitError() {state = INIT_ERROR;}

		synchronized boolean isError() {return (INIT_ERROR == state);}
	}

	/**
	 * Yields null when there is no manager, when the lookup throws, such as a SecurityException
	 * without location permission, or when getProvider itself returns null. A null here later
	 * counts as the provider being absent in isReady and in start and stop.
	 */
	private LocationProvider getGpsProvider()
	{
		LocationProvider ret = null;
		try {
			if (null != manager)	ret = manager.getProvider(LocationManager.GPS_PROVIDER);
		} catch (IllegalArgumentException ex) {
			ret = null;
		} catch (SecurityException ex) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Same lookup and the same null results as getGpsProvider, for the network provider.
	 */
	private LocationProvider getNetworkProvider()
	{
		LocationProvider ret = null;
		try {
			if (null != manager)	ret = manager.getProvider(LocationManager.NETWORK_PROVIDER);
		} catch (IllegalArgumentException ex) {
			ret = null;
		} catch (SecurityException ex) {
			ret = null;
		}
		return ret;
	}
}
