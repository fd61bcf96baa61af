/*
 * Carries one earthquake's magnitude, place, time, depth, position, USGS page, alert and status,
 * plus a distance in km set after construction, and moves them between activities as a Parcelable.
 * The Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * so the CREATOR can rebuild an equal object on the other side. The comparator orders earthquakes
 * by that stored distance.
 */
package com.jalvero.earthquakeapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One earthquake of a search result, handed from the list to the details screen as a Parcelable.
 */
public class AndroidEarthquakes implements Parcelable {
    private final double mMagnitude;
    private final String mLocation;
    private final long mTimeInMilliseconds;
    private final double mDepth;
    private final double mLongitude;
    private final double mLatitude;
    private final String mUrl;
    private final String mAlert;
    private final String mStatus;
    /**
     * Not set by the constructor, so it is 0 until setDistanceAway is called; it still crosses the
     * parcel, written last.
     */
    private int mDistanceAway;

    /** Nearest first, by the distance in km that setDistanceAway gave each earthquake. */
    public static final Comparator<AndroidEarthquakes> distanceAwayComparator = new Comparator<AndroidEarthquakes>() {
        @Override
        public int compare(AndroidEarthquakes first, AndroidEarthquakes second) {
            // Integer.compare gives -1, 0 or 1 without the overflow that subtracting two ints
            // could cause.
            return Integer.compare(first.mDistanceAway, second.mDistanceAway);
        }
    };

    public AndroidEarthquakes(double magnitude, String location, long timeInMilliseconds, double depth,
                              double longitude, double latitude, String url, String alert, String status) {
        mMagnitude = magnitude;
        mLocation = location;
        mTimeInMilliseconds = timeInMilliseconds;
        mDepth = depth;
        mLongitude = longitude;
        mLatitude = latitude;
        mUrl = url;
        mAlert = alert;
        mStatus = status;
    }

    protected AndroidEarthquakes(Parcel in) {
        // Reads in exactly the order writeToParcel writes, so adding or moving a field on one side
        // without the other shifts every later value; longitude comes before latitude.
        this(in.readDouble(), in.readString(), in.readLong(), in.readDouble(), in.readDouble(),
                in.readDouble(), in.readString(), in.readString(), in.readString());
        mDistanceAway = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mMagnitude);
        dest.writeString(mLocation);
        dest.writeLong(mTimeInMilliseconds);
        dest.writeDouble(mDepth);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mLatitude);
        dest.writeString(mUrl);
        dest.writeString(mAlert);
        dest.writeString(mStatus);
        dest.writeInt(mDistanceAway);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<AndroidEarthquakes> CREATOR = new Creator<AndroidEarthquakes>() {
        @Override
        public AndroidEarthquakes createFromParcel(Parcel in) {
            return new AndroidEarthquakes(in);
        }

        @Override
        public AndroidEarthquakes[] newArray(int size) {
            return new AndroidEarthquakes[size];
        }
    };

    public double getmMagnitude() {
        return mMagnitude;
    }

    public String getmLocation() {
        return mLocation;
    }

    public long getmTimeInMilliseconds() {
        return mTimeInMilliseconds;
    }

    public double getmDepth() {
        return mDepth;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setDistanceAway(int distanceAway) {
        mDistanceAway = distanceAway;
    }
}
