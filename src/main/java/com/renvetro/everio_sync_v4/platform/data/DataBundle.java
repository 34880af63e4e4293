/*
 * Wraps an Android Bundle as a Parcelable and exposes only boolean, int, int array, String and
 * String array values by key, so this key-value data can be passed through Parcels. The whole map
 * is written as one nested Bundle, and CREATOR rebuilds it through the private Parcel constructor
 * using this class's class loader.
 */
package com.renvetro.everio_sync_v4.platform.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DataBundle implements Parcelable {
    //======================================================================================
    public static final Creator<DataBundle> CREATOR = new Creator<DataBundle>() {
        public DataBundle createFromParcel(Parcel in) {
            return new DataBundle(in);
        }

        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    //======================================================================================
    private final Bundle bundle;

    //======================================================================================
    public DataBundle() {
        bundle = new Bundle();
    }

    /**
     * Copies the other instance's mappings into a new Bundle; a null argument gives an empty one.
     */
    public DataBundle(final DataBundle dataBundle) {
        if (null != dataBundle) {
            bundle = new Bundle(dataBundle.bundle);
        } else {
            bundle = new Bundle();
        }
    }

    /**
     * Reads the Bundle written by writeToParcel; a null Parcel gives an empty bundle.
     */
    private DataBundle(final Parcel in) {
        if (null != in) {
            bundle = in.readBundle(getClass().getClassLoader());
        } else {
            bundle = new Bundle();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * For a missing key, Bundle returns false here, 0 from getInt and null from the array and
     * String getters.
     */
    public boolean getBool(String key) {
        return bundle.getBoolean(key);
    }

    public void putBool(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public int getInt(String key) {
        return bundle.getInt(key);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public int[] getIntArray(String key) {
        return bundle.getIntArray(key);
    }

    public void putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }

    public void putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DataBundle) && bundle.equals(((DataBundle) o).bundle);
    }

    @Override
    public String toString() {
        return getClass().getName() + ":" + bundle.toString();
    }
}
