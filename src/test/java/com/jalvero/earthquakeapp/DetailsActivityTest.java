/*
 * Opens DetailsActivity with an intent carrying one parcelled earthquake and checks its text
 * views, map, info and share intents, map-type menu, and the type SettingActivity stores. Helpers
 * fetch the map through getMapAsync and read a text view or the stored map type. The ad shadow
 * from SearchActivityTest counts the app's ad checks for the back and up test.
 */
package com.jalvero.earthquakeapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** DetailsActivity opened by its intent, its menu, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.ShadowInterstitialAd.class)
public class DetailsActivityTest {
    private static final String PLACE = "Kermadec Islands, New Zealand";
    private static final String URL = "https://earthquake.usgs.gov/earthquakes/eventpage/stub04";

    private static DetailsActivity open(double latitude, double longitude) {
        // The constructor takes longitude before latitude, so the arguments are swapped relative
        // to open's own parameters; alert and status are null.
        AndroidEarthquakes quake = new AndroidEarthquakes(7.26, PLACE, 1614950856000L, 28.94, longitude, latitude, URL, null, null);
        // The extra crosses into the new activity as a parcel, as on a device.
        Parcel parcel = Parcel.obtain();
        quake.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without rewinding createFromParcel would read
        // default values instead of the fields.
        parcel.setDataPosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("Earthquake Item", AndroidEarthquakes.CREATOR.createFromParcel(parcel));
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private static GoogleMap map(DetailsActivity activity) {
        List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(maps::add);
        ShadowLooper.idleMainLooper();
        return maps.get(0);
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int storedMapType() {
        // 0 means nothing has been stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefNews", Context.MODE_PRIVATE).getInt("mapType", 0);
    }

    @Test
    public void showsTheEarthquakeAndItsMapWithoutALocation() {
        // No location is set up here, so the distance row stays hidden and my-location stays off.
        DetailsActivity activity = open(-29.7, -177.3);
        // 7.26 rounds to 7.3, and depth 28.94 becomes 28.9 with a km suffix.
        assertEquals("7.3", text(activity, R.id.magText));
        assertEquals("28.9km", text(activity, R.id.depthText));
        assertEquals(PLACE, text(activity, R.id.locationTextView));
        assertEquals("Mar 05, 2021, 1:27 PM", text(activity, R.id.timeText));
        assertEquals(View.GONE, activity.findViewById(R.id.relativeDistance).getVisibility());

        GoogleMap map = map(activity);
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals(asList(-29.7, -177.3), asList(marker.latitude, marker.longitude));
        assertEquals(marker, map.getCameraPosition().target);
        assertEquals(9f, map.getCameraPosition().zoom, 0f);
        // Robolectric gives each test a fresh application, so nothing is stored and the normal
        // type applies.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void withALocationShowsWholeKmAndOpensWithTheStoredMapType() {
        // Grants location permission and sets the last known location to the origin before the
        // activity reads it.
        SearchActivityTest.locate(0, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefNews", Context.MODE_PRIVATE)
                .edit().putInt("mapType", GoogleMap.MAP_TYPE_TERRAIN).commit();
        DetailsActivity activity = open(1, 0);
        // One degree of latitude at the equator is 110.57 km.
        assertEquals("110 km", text(activity, R.id.distanceText));
        // 110.57 km appears as 110, so the fraction is dropped rather than rounded; with a
        // location, the distance row is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeDistance).getVisibility());
        GoogleMap map = map(activity);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void infoButtonOpensTheUsgsPage() {
        DetailsActivity activity = open(-29.7, -177.3);
        activity.findViewById(R.id.infoButton).performClick();
        // getNextStartedActivity takes the intent the click passed to startActivity without
        // launching anything.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(URL, page.getDataString());
    }

    @Test
    public void shareSendsPlaceMagnitudeTimeAndDepth() {
        DetailsActivity activity = open(-29.7, -177.3);
        activity.onOptionsItemSelected(SearchActivityTest.menuItem(activity, R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // startsWith leaves any text after the depth line unchecked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                PLACE + "\nMagnitude:7.3\nTime:Mar 05, 2021, 1:27 PM\nDepth:28.9km"));
    }

    @Test
    public void mapTypeMenuSwitchesStoresAndReopensWithTheType() {
        DetailsActivity activity = open(-29.7, -177.3);
        GoogleMap map = map(activity);
        // Each pair is a menu item id and the map type number it must set and store.
        int[][] items = {{R.id.satellite_map, 2}, {R.id.hybrid_map, 4}, {R.id.normal_map, 1}, {R.id.terrain_map, 3}};
        for (int[] item : items) {
            activity.onOptionsItemSelected(SearchActivityTest.menuItem(activity, item[0]));
            assertEquals(item[1], map.getMapType());
            assertEquals(item[1], storedMapType());
        }
        // A new activity opens with terrain because terrain was the last type stored.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(open(-29.7, -177.3)).getMapType());
    }

    @Test
    public void settingStoresTheTypeThatDetailsOpenWith() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nothing stored, the settings screen checks normal.
        assertEquals(R.id.normalMap, ((RadioGroup) setting.findViewById(R.id.mapTypeGroup)).getCheckedRadioButtonId());
        ((RadioButton) setting.findViewById(R.id.hybridMap)).performClick();
        // The click goes through the group's listener, which stores 4, and a newly opened details
        // screen reads it.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(open(-29.7, -177.3)).getMapType());

        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.id.hybridMap, ((RadioGroup) setting.findViewById(R.id.mapTypeGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void backAndUpCountTowardsAdsAndWrapAfter25() {
        // adCounter is static and outlives earlier tests, so it is set to a known start. Presses
        // count from 1 to 25 and wrap to 1, and the app asks for an ad at counts 1, 6 and 18.
        DetailsActivity.adCounter = 1;
        assertEquals(asList(1, 6, 18), SearchActivityTest.pressBackAndUp(open(-29.7, -177.3), () -> DetailsActivity.adCounter));
    }
}
