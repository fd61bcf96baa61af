/*
 * Drives SearchActivity end to end against a local UsgsServer. The server is started once per
 * class on a free port and reached through the usgs.url system property, which each test resets.
 * SearchActivity's static fields are also reset before each test, because a fresh application per
 * test does not reset class state. Helpers start the launcher, click search and wait for the
 * spinner to stop, read the listed places, pick spinner entries and dates, and open a row to
 * capture the DetailsActivity intent. locate, menuItem and pressBackAndUp are shared with
 * DetailsActivityTest.
 */
package com.jalvero.earthquakeapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import usgs.UsgsServer;

/** SearchActivity against the USGS replacement in stubs/usgs, started here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.ShadowInterstitialAd.class)
public class SearchActivityTest {
    private static final String BANNING = "6 km N of Banning, California";
    private static final String KERMADEC = "Kermadec Islands, New Zealand";
    private static final String PERU = "20 km W of Moyobamba, Peru";
    private static UsgsServer usgs;

    /** Counts how often the app asks the ad stand-in whether an ad has loaded. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static, so it keeps counting across tests; pressBackAndUp only compares it before and
         * after each press.
         */
        static int asked;

        @Implementation
        protected boolean isAdLoaded() {
            asked++;
            // Returns false every time, so each call only bumps the counter.
            return false;
        }
    }

    @BeforeClass
    public static void startUsgs() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports.
        usgs = UsgsServer.start(0);
    }

    @AfterClass
    public static void stopUsgs() {
        usgs.stop();
        // Clearing the property keeps later test classes from aiming at the stopped server.
        System.clearProperty("usgs.url");
    }

    @Before
    public void pointAtUsgs() {
        // Set before every test because emptyAndFailedSearchesSayWhy points it elsewhere.
        System.setProperty("usgs.url", "http://127.0.0.1:" + usgs.port() + UsgsServer.QUERY_PATH);
        // These statics survive from test to test, so a sort or distance ordering chosen in one
        // test would otherwise carry into the next.
        SearchActivity.sortBy = "time";
        SearchActivity.checkedItem = 0;
        SearchActivity.isDistanceAwaySorting = false;
    }

    static void locate(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        // Both permissions are granted; the location must be set before the activity that reads it
        // is started, as each caller does.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** The item of the app's own menu, inflated by the activity's onCreateOptionsMenu. */
    static MenuItem menuItem(Activity activity, int id) {
        // MenuBuilder is a real menu the activity can inflate its options into; findItem returns
        // null for an id not in that menu.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** Presses back and up by turns, 25 times; returns the counts at which an ad was asked for. */
    static List<Integer> pressBackAndUp(Activity activity, IntSupplier counter) {
        List<Integer> askedAt = new ArrayList<>();
        for (int press = 0; press < 25; press++) {
            int before = counter.getAsInt();
            int asked = ShadowInterstitialAd.asked;
            // Even presses use back and odd ones the Up arrow, so both paths are checked, and each
            // must leave the activity finishing.
            if (press % 2 == 0) {
                activity.onBackPressed();
            } else {
                activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            }
            assertTrue(activity.isFinishing());
            // Each press must raise the counter by one, with 25 wrapping to 1.
            assertEquals(before == 25 ? 1 : before + 1, counter.getAsInt());
            // An ad was asked for during this press; it is recorded under the count before the
            // press.
            if (ShadowInterstitialAd.asked > asked) {
                askedAt.add(before);
            }
        }
        return askedAt;
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    private static SearchActivity start() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Fails if the manifest's launcher is not SearchActivity.
        assertEquals(SearchActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
    }

    /** Runs the main looper until Volley's answer has reached the listener. */
    private static void await(SearchActivity activity) throws InterruptedException {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshSearch);
        // At most 400 polls at 25 ms, about 10 seconds; idling the main looper delivers Volley's
        // answer.
        for (int i = 0; i < 400 && refresh.isRefreshing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Still refreshing means no answer or error reached the activity in time.
        assertFalse(refresh.isRefreshing());
    }

    private static void search(SearchActivity activity) throws InterruptedException {
        // performClick runs the listener even when the button is invisible, as it is after a
        // successful search.
        activity.findViewById(R.id.tryAgainButton).performClick();
        await(activity);
    }

    private static List<String> places(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> places = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is the AndroidEarthquakes the adapter holds, read back by place.
            places.add(((AndroidEarthquakes) list.getItemAtPosition(i)).getmLocation());
        }
        return places;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void choose(SearchActivity activity, int spinner, String entry) {
        Spinner view = activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            // Entries are compared as strings; if none matches, the selection stays as it was.
            if (view.getItemAtPosition(i).equals(entry)) {
                view.setSelection(i);
            }
        }
    }

    private static void pickDate(SearchActivity activity, int row, int year, int month, int day) {
        activity.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based, so 2 means March.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static Intent openRow(SearchActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // No row view is passed; position and id are both the row index.
        list.performItemClick(null, position, position);
        // Returns the intent the click passed to startActivity, without launching DetailsActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void searchListsTheCatalogNewestFirstAndOpensATappedRow() throws Exception {
        SearchActivity activity = start();
        search(activity);

        ListView list = activity.findViewById(R.id.list);
        // The catalogue's newest earthquake is row 0 under the default time sort.
        assertEquals(12, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4.9", text(row, R.id.magnitude));
        assertEquals("40 km S of Semarang, Indonesia", text(row, R.id.location));
        assertEquals("May 01, 2021, 11:47 AM", text(row, R.id.date));
        // After a successful search, the two search buttons swap visibility.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tryAgainSearchButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tryAgainButton).getVisibility());

        // The tapped row's earthquake arrives in the intent as the "Earthquake Item" parcel.
        AndroidEarthquakes opened = openRow(activity, 2).getParcelableExtra("Earthquake Item");
        assertEquals("15 km N of Malatya, Turkey", opened.getmLocation());
    }

    @Test
    public void searchButtonAndSwipeSearchAgainWithTheChosenMagnitude() throws Exception {
        SearchActivity activity = start();
        search(activity);
        // The choice takes effect on the next search, started here by the second search button.
        choose(activity, R.id.magSpinner, "6.0");
        activity.findViewById(R.id.tryAgainSearchButton).performClick();
        await(activity);
        assertEquals(asList("30 km E of Ishinomaki, Japan", KERMADEC), places(activity));

        choose(activity, R.id.magSpinner, "5.0");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshSearch);
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // is read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(activity);
        assertEquals(4, places(activity).size());
    }

    @Test
    public void radiusRoundTheLastKnownLocationNarrowsTheSearch() throws Exception {
        // A last known location of 36, -118 makes the default radius search around it.
        locate(36, -118);
        SearchActivity activity = start();
        search(activity);
        assertEquals(asList("25 km SE of Hawthorne, Nevada", BANNING), places(activity));

        choose(activity, R.id.magSpinner, "3.0");
        // With magnitude 3.0 and a 5000 km radius, only the Alaska earthquake remains.
        choose(activity, R.id.radiusSpinner, "5000 km");
        search(activity);
        assertEquals(asList("40 km W of Cantwell, Alaska"), places(activity));
    }

    @Test
    public void sortDialogOrdersByMagnitudeAndByDistance() throws Exception {
        locate(36, -118);
        SearchActivity activity = start();
        // World Wide lets the far Kermadec and Japan earthquakes into the results.
        choose(activity, R.id.radiusSpinner, "World Wide");

        activity.onOptionsItemSelected(menuItem(activity, R.id.sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the sort dialog orders by magnitude, largest first; the order applies to the
        // next search.
        dialog.getListView().performItemClick(null, 2, 2);
        search(activity);
        assertEquals(asList(KERMADEC, "30 km E of Ishinomaki, Japan"), places(activity).subList(0, 2));

        activity.onOptionsItemSelected(menuItem(activity, R.id.sort));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        search(activity);
        assertEquals(asList(BANNING, "25 km SE of Hawthorne, Nevada"), places(activity).subList(0, 2));
    }

    @Test
    @Config(qualifiers = "fr") // month names differ from English ones in this locale
    public void oneDayRangeKeepsThatDayAndOpensTheTappedRow() throws Exception {
        SearchActivity activity = start();
        // With start and end on the same day, the results are that day's three earthquakes.
        pickDate(activity, R.id.startDate, 2021, 2, 5);
        pickDate(activity, R.id.endDate, 2021, 2, 5);
        search(activity);

        assertEquals(asList(BANNING, KERMADEC, PERU), places(activity));
        AndroidEarthquakes opened = openRow(activity, 1).getParcelableExtra("Earthquake Item");
        assertEquals(KERMADEC, opened.getmLocation());
    }

    @Test
    public void dateRowsNeedAStartBeforeAnEndAndADayWithEarthquakes() throws Exception {
        SearchActivity activity = start();
        // Tapping the end date first only shows a toast.
        activity.findViewById(R.id.endDate).performClick();
        assertEquals("Please Select Starting Date", ShadowToast.getTextOfLatestToast());

        pickDate(activity, R.id.startDate, 2021, 2, 4);
        // A start date without an end date stops the search before the spinner starts.
        activity.findViewById(R.id.tryAgainButton).performClick();
        assertEquals("Please Enter Ending Date", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refreshSearch)).isRefreshing());

        pickDate(activity, R.id.endDate, 2021, 2, 4);
        // This one-day range is answered with the toast below and an empty list, and the first
        // search button shows again.
        search(activity);
        assertEquals("Too old Record for Fetching", ShadowToast.getTextOfLatestToast());
        assertEquals(0, places(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tryAgainButton).getVisibility());
    }

    @Test
    public void emptyAndFailedSearchesSayWhy() throws Exception {
        // No earthquake lies within the default radius of this location.
        locate(-50, -20);
        SearchActivity activity = start();
        search(activity);
        assertEquals("No Earthquakes Found", ShadowToast.getTextOfLatestToast());
        assertEquals("Try Again", text(activity.getWindow().getDecorView(), R.id.tryAgainButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tryAgainSearchButton).getVisibility());

        // A path the server does not serve yields an error response, reported as a server error.
        System.setProperty("usgs.url", "http://127.0.0.1:" + usgs.port() + "/no/such/path");
        search(activity);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());

        // The socket takes a free port and is closed at once, leaving a port where nothing
        // listens, which is reported as no connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("usgs.url", "http://127.0.0.1:" + closed.getLocalPort() + UsgsServer.QUERY_PATH);
        }
        search(activity);
        assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensStorePageSettingAndAbout() {
        SearchActivity activity = start();
        activity.onOptionsItemSelected(menuItem(activity, R.id.feedback));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The feedback item opens the store page of this package.
        assertEquals("market://details?id=com.jalvero.earthquakeapp", store.getDataString());

        activity.onOptionsItemSelected(menuItem(activity, R.id.setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(menuItem(activity, R.id.about));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About intent is started here for real, and its content is searched for each text.
        View screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(android.R.id.content);
        for (String shown : asList("Earthquake App", "USGS")) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text views whose text contains the string, ignoring
            // case.
            screen.findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            assertFalse(found.isEmpty());
        }
    }

    @Test
    public void backAndUpCountTowardsAdsAndWrapAfter24() {
        // The counter is static, so it is set to a known start; ads are asked for at counts 2, 4
        // and 12.
        SearchActivity.adCounter = 1;
        assertEquals(asList(2, 4, 12), pressBackAndUp(start(), () -> SearchActivity.adCounter));
    }
}
