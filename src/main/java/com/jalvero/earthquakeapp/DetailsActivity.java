/*
 * Shows the details of one earthquake passed in through the launching intent: magnitude, depth,
 * place, date and time, distance from the device's last known network location, and a map marker.
 * onCreate fills the views and the location fields, and onMapReady later reads those fields to
 * place the marker and apply the map type saved in shared preferences. The options menu shares the
 * event as text or switches and persists the map type. Back and up navigation share a static
 * counter that decides when an interstitial ad is shown.
 */
package com.jalvero.earthquakeapp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class DetailsActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    private GoogleMap mMap;
    private double latitude;
    /**
     * Epicentre longitude from the intent, read later by onMapReady together with latitude.
     */
    private double lognitude;
    /**
     * Device coordinates, filled by onLocationChanged and zero until a location is known.
     */
    private double currentLatitude;
    private double currentLognitude;
    /**
     * Last map type read from preferences, shared by every instance through the static field.
     */
    public static int mapType;
    /**
     * Counts back and up navigations across all instances, so the ad schedule continues from one
     * details screen to the next within the process.
     */
    static int adCounter = 1;


    AndroidEarthquakes androidEarthquakes;

    Location currentLocation;

    private InterstitialAd interstitialAd;

    /**
     * Preferences file holding the "mapType" key, written by saveData and read in onMapReady.
     */
    public static final String NEWS_SHRES_PREF = "sharedPrefNews";
    /**
     * Kept as fields so the share menu item can reuse the strings built in onCreate.
     */
    String formattedDate;
    String formattedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        /**
         * facebook ads work
         */
        AudienceNetworkAds.initialize(this);

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Loading starts here so an ad may be ready by the time the user navigates back.
        interstitialAd.loadAd();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Details");
        toolbar.setBackgroundColor(getColor(R.color.backColor));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The last known location is read only when both location permissions are already granted.
        // Otherwise currentLocation stays null and the distance row is hidden.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            currentLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        }
        if (currentLocation != null) {
            // Copies the coordinates into currentLatitude and currentLognitude, which the distance
            // calculation below depends on.
            onLocationChanged(currentLocation);
        }

        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map callback runs on the main thread after onCreate returns, so latitude and
        // lognitude are set by the time onMapReady reads them.
        fragment.getMapAsync(this);

        Intent intent = getIntent();
        androidEarthquakes = intent.getParcelableExtra("Earthquake Item");


        double mMagnitude = androidEarthquakes.getmMagnitude();
        double mDepth = androidEarthquakes.getmDepth();
        long mTime = androidEarthquakes.getmTimeInMilliseconds();
        String mLocation = androidEarthquakes.getmLocation();

        lognitude = androidEarthquakes.getmLongitude();
        latitude = androidEarthquakes.getmLatitude();

        TextView magText = findViewById(R.id.magText);
        String output = formatMagnitude(mMagnitude);
        magText.setText(output);

        TextView depthText = findViewById(R.id.depthText);
        // Depth uses the one-decimal formatter as well, so 10.04 becomes "10.0km".
        String depthOutput = formatMagnitude(mDepth) + "km";
        depthText.setText(depthOutput);

        TextView locationTextView = findViewById(R.id.locationTextView);
        locationTextView.setText(mLocation);

        Date dateObject = new Date(mTime);

        formattedDate = formatDate(dateObject);

        formattedTime = formatTime(dateObject);

        TextView dateText = findViewById(R.id.timeText);
        dateText.setText(formattedDate + ", " + formattedTime);

        TextView distanceTextView = findViewById(R.id.distanceText);

        if (currentLocation!=null){
            // distanceBetween writes the distance in metres into the first element.
            float[] disResult = new float[10];
            Location.distanceBetween(currentLatitude, currentLognitude, latitude, lognitude, disResult);
            // Metres are divided by 1000 and truncated by the int cast, so 12,750 m shows as "12
            // km".
            String disOuput = (int) (disResult[0] / 1000.0F) + " km";
            distanceTextView.setText(disOuput);
        } else {
            RelativeLayout relativeLayout = findViewById(R.id.relativeDistance);
            relativeLayout.setVisibility(View.GONE);
        }


        Button button = findViewById(R.id.infoButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the event's web page in whatever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse(androidEarthquakes.getmUrl());
                Intent webintent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(webintent);

            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The blue my-location layer is turned on only with both permissions, matching the
            // check in onCreate.
            mMap.setMyLocationEnabled(true);
        }

        LatLng earthquakePosition = new LatLng(latitude, lognitude);
        mMap.addMarker(new MarkerOptions().position(earthquakePosition).title("Location Of Earthquake"));

        // Zoom level 9 centres a regional view on the epicentre.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(earthquakePosition).zoom(9).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        SharedPreferences preferences = getSharedPreferences(NEWS_SHRES_PREF, MODE_PRIVATE);
        // Applies the type chosen earlier through the menu and falls back to the normal map when
        // nothing is saved.
        mapType = preferences.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
        mMap.setMapType(mapType);
    }

    private String formatMagnitude(double magnitude) {
        // "0.0" always gives one decimal place, so 4.56 becomes "4.6" and 5 becomes "5.0".
        DecimalFormat magnitudeFormatter = new DecimalFormat("0.0");
        return magnitudeFormatter.format(magnitude);
    }

    private String formatDate(Date dateObject) {
        // The LLL pattern gives the stand-alone short month name, followed by a two-digit day and
        // the year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("LLL dd, yyyy");
        return dateFormat.format(dateObject);
    }

    private String formatTime(Date dateObject) {
        // Twelve-hour clock with an AM/PM marker, so 14:05 shows as "2:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
        return dateFormat.format(dateObject);
    }

    @Override
    public void onBackPressed() {
        // An ad is shown when the counter is 1, 6 or 18 and the ad has finished loading. The
        // counter is incremented either way.
        if (adCounter == 1 || adCounter == 6 ||
                adCounter == 18) {

            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                adCounter++;
                super.onBackPressed();
            } else {
                adCounter++;
                super.onBackPressed();
            }
        } else {
            // Past 24 the counter resets to 0 and the increment makes it 1. A press at 25
            // therefore leads to an ad on the next press, giving a repeating 25-press cycle with
            // ads at positions 1, 6 and 18.
            if (adCounter > 24) {
                adCounter = 0;
            }
            adCounter++;
            super.onBackPressed();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.currentLatitude = location.getLatitude();
        this.currentLognitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity's own teardown.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation finishes the activity and runs the same ad schedule as onBackPressed,
            // advancing the shared counter the same way.
            case android.R.id.home:

                finish();

                if (adCounter == 1 || adCounter == 6 ||
                        adCounter == 18) {

                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        adCounter++;
                        super.onBackPressed();
                    } else {
                        adCounter++;
                        super.onBackPressed();
                    }
                } else {
                    if (adCounter > 24) {
                        adCounter = 0;
                    }
                    adCounter++;
                    super.onBackPressed();
                }
                break;
            case R.id.share:
                // The shared text reuses the date and time strings from onCreate and the same
                // one-decimal formatting for magnitude and depth.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        androidEarthquakes.getmLocation()
                                + "\nMagnitude:" + formatMagnitude(androidEarthquakes.getmMagnitude())
                                + "\nTime:" + formattedDate + ", " + formattedTime
                                + "\nDepth:" + formatMagnitude(androidEarthquakes.getmDepth()) + "km\n\n"
                                + "http://link.example/app");
                intent.putExtra(Intent.EXTRA_SUBJECT, "EarthquakeApp");
                startActivity(Intent.createChooser(intent, "Share Using"));
                break;
            case R.id.normal_map:
                // The choice is saved first and then applied, so it is restored on the next
                // details screen. Each map-type case returns true to mark the item handled.
                saveData(GoogleMap.MAP_TYPE_NORMAL);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.hybrid_map:
                saveData(GoogleMap.MAP_TYPE_HYBRID);
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return true;
            case R.id.satellite_map:
                saveData(GoogleMap.MAP_TYPE_SATELLITE);
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.terrain_map:
                saveData(GoogleMap.MAP_TYPE_TERRAIN);
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                return true;
        }

        // Items not matched above, and the home and share cases after their break, reach the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    public void saveData(int mapType) {
        SharedPreferences mPrefs = getSharedPreferences(NEWS_SHRES_PREF, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putInt("mapType", mapType);
        // apply writes the preference asynchronously without returning a result, unlike commit.
        prefsEditor.apply();
    }

}
