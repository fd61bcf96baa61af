/*
 * Runs an earthquake search screen. A query to the USGS event service is built from the radius and
 * magnitude spinners, the chosen date range, the sort choice and the device's last known location.
 * parseJSON sends that query through the Volley queue held by MySingleton. Its response listener
 * turns GeoJSON features into AndroidEarthquakes objects, may sort or filter them, and shows them
 * in the ListView through an AndroidEarthquakesAdapter. The date-picker listeners write
 * startingDate, endingDate, compareDate and the dateStarted/dateEnded flags that parseJSON later
 * reads. The end date can be picked only after a start date, and a search needs both dates or
 * neither. Back and up presses share one static counter that decides when the interstitial ad is
 * shown.
 */
package com.jalvero.earthquakeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own LocationListener, but only onLocationChanged does anything, and parseJSON
 * calls it directly with the stored location to copy its coordinates into fields.
 */
public class SearchActivity extends AppCompatActivity implements LocationListener {
    ImageButton searchButton;
    /**
     * Rebuilt on every parseJSON call. The value set in onCreate is overwritten before it is ever
     * sent.
     */
    private String USGS_REQUEST_URL;
    /**
     * Filled only by onLocationChanged. They stay 0.0 until a search runs with a non-null
     * currentLocation.
     */
    private double currentLatitude;
    private double currentLognitude;
    private AndroidEarthquakesAdapter mAdapter;
    ListView earthquakeListView;
    Spinner radiusSpinner;
    Spinner magSpinner;
    Context context;
    SwipeRefreshLayout searchRefreshLayout;
    Button tryAgainButton;
    ImageView imageView;
    Location currentLocation;
    TextView dateEndSet;
    TextView dateStartSet;
    Calendar calendar;
    DatePickerDialog startDate;
    /**
     * Today's date at creation. Both date pickers open on it.
     */
    int year, month, dayOfMonth;
    String startingDate;
    String endingDate;
    /**
     * The search listeners read these two flags to block a search with only a start date.
     * parseJSON reads them to decide whether to add starttime/endtime and whether to do same-day
     * filtering.
     */
    boolean dateStarted;
    boolean dateEnded;
    /**
     * Built as "day Mon year" so it can be compared string-for-string with formatDate's "d MMM
     * yyyy" output. For example, day 5 and month index 2 give "5 Mar " followed by the year.
     */
    String compareDate;
    /**
     * Static, like checkedItem and isDistanceAwaySorting, so the sort chosen in the dialog lasts
     * across new instances of this activity for as long as the process lives.
     */
    static String sortBy = "time";
    public static final String MONTHS[]={"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String APP_PNAME="com.jalvero.earthquakeapp";
    public static final String SORTBY[]={"Time","Distance Away","Magnitude"};
    /**
     * Index into SORTBY: 0 is time, 1 is distance, 2 is magnitude. It also sets the preselected
     * choice when the sort dialog reopens.
     */
    static int checkedItem=0;
    /**
     * True only for the "Distance Away" choice. The response handler then sorts on the device
     * instead of asking the server for an order.
     */
    static boolean isDistanceAwaySorting = false;
    ArrayList<AndroidEarthquakes> earthquakes;
    ArrayList<AndroidEarthquakes> copyEarthquake;
    Calendar cal;
    /**
     * Start of the chosen start day, in epoch milliseconds. It becomes the earliest date the end
     * picker allows.
     */
    long minTime;
    /**
     * Upper bound for the start picker. It is now at creation, but after an end date is picked it
     * becomes that end date, so a later start date cannot pass it.
     */
    long maxTime;
    static int adCounter=1;//2,4,12
    private InterstitialAd interstitialAd;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //FACEBOOK AD START
        AudienceNetworkAds.initialize(this);
        // The ad is loaded once here. The back and up handlers only check isAdLoaded, and
        // onDestroy releases it.
        interstitialAd = new InterstitialAd(SearchActivity.this,"YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
        //FACEBOOK AD END

        getWindow().setStatusBarColor(getColor(R.color.statusBarColor));
        // Set before any date is picked, so the start picker cannot go past the present.
        maxTime=System.currentTimeMillis();
        calendar=Calendar.getInstance();
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        dateStartSet=findViewById(R.id.dateStartSet);
        dateEndSet=findViewById(R.id.dateEndSet);
        searchRefreshLayout=findViewById(R.id.refreshSearch);
        USGS_REQUEST_URL="https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&eventtype=earthquake&orderby=time&minmag=3&limit=100";
        //getting location using location manager class
        LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //use last known location if location access is allowed
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
            // Read once, and only when both location permissions are granted. Otherwise
            // currentLocation stays null and every search becomes a worldwide query without
            // latitude or longitude.
            currentLocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        radiusSpinner=findViewById(R.id.radiusSpinner);
        magSpinner=findViewById(R.id.magSpinner);
        context=this;
        earthquakeListView=findViewById(R.id.list);//getting  list view
        //storing all fetched information in array list
        earthquakes=new ArrayList<>();
        //Done button when there is no information
        tryAgainButton=findViewById(R.id.tryAgainButton);
        //search Button
        searchButton=findViewById(R.id.tryAgainSearchButton);
        //image view
        imageView=findViewById(R.id.searchImage);
        //done button listener
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a half-chosen range. Without an end date, parseJSON would send
                // only the spinner filters and ignore the start date.
                if(dateStarted==true && dateEnded==false){
                    Toast.makeText(context, "Please Enter Ending Date", Toast.LENGTH_SHORT).show();
                }else {
                    parseJSON();
                    searchRefreshLayout.setVisibility(View.VISIBLE);
                    searchRefreshLayout.setRefreshing(true);
                }
            }
        });
        //search button listener
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dateStarted==true && dateEnded==false){
                    Toast.makeText(context, "Please Enter Ending Date", Toast.LENGTH_SHORT).show();
                }else {
                    parseJSON();
                    searchRefreshLayout.setVisibility(View.VISIBLE);
                    searchRefreshLayout.setRefreshing(true);
                }
            }
        });
        LinearLayout dateStart=findViewById(R.id.startDate);
        LinearLayout dateEnd=findViewById(R.id.endDate);
        //date tab on click listener that take date range for fetching earthquakes
        dateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog that opens on the creation date, not on any start
                // date picked earlier.
                startDate=new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        dateStartSet.setText(MONTHS[month]+" "+day+", "+year);
                        // The month from DatePicker is zero-based, so 1 is added for the query
                        // string. Month index 2 and day 5 give "year-3-5", which parseJSON sends
                        // as starttime.
                        startingDate=year+"-"+(month+1)+"-"+day;
                        compareDate=day+" "+MONTHS[month]+" "+year;
                        dateStarted = true;
                        cal=Calendar.getInstance();
                        // Calendar.getInstance() holds the current time of day, and set(year,
                        // month, day) changes only the date fields. minTime therefore keeps the
                        // hour, minute and second of the moment of picking.
                        cal.set(year,month,day);
                        minTime=cal.getTimeInMillis();
                    }
                }, year, month, dayOfMonth);
                // maxTime caps the start picker. After an end date is chosen, this stops a start
                // date later than the end.
                startDate.getDatePicker().setMaxDate(maxTime);
                startDate.show();
            }
        });
        dateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An end date needs minTime from a start date, so it cannot be picked first.
                if(dateStarted) {
                    DatePickerDialog endDate = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            dateEndSet.setText(MONTHS[month] + " " + day + ", " + year);
                            endingDate = year + "-" + (month + 1) + "-" + day;
                            cal=Calendar.getInstance();
                            cal.set(year,month,day);
                            maxTime=cal.getTimeInMillis();
                            dateEnded = true;
                        }
                    }, year, month, dayOfMonth);
                    //setting limit how far one can go back while fetching data
                    endDate.getDatePicker().setMinDate(minTime);
                    // The end picker is bounded by minTime below and by the present above, so the
                    // range always runs forward and never reaches into the future.
                    endDate.getDatePicker().setMaxDate(System.currentTimeMillis());
                    endDate.show();
                }else {
                    Toast.makeText(context, "Please Select Starting Date", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for further detail information
        earthquakeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent=new Intent(context,DetailsActivity.class);
                // Passes the tapped AndroidEarthquakes object as an extra for DetailsActivity to
                // read under the "Earthquake Item" key.
                intent.putExtra("Earthquake Item",(AndroidEarthquakes)adapterView.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        //refresh layout for both date range selection and case when there is not data
        searchRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(dateStarted==true && dateEnded==false){
                    Toast.makeText(context, "Please Enter Ending Date", Toast.LENGTH_SHORT).show();
                    // Unlike the buttons, a swipe turns the spinner on by itself, so it has to be
                    // switched off when the search is refused.
                    searchRefreshLayout.setRefreshing(false);
                }else {
                    parseJSON();
                    searchRefreshLayout.setVisibility(View.VISIBLE);
                    searchRefreshLayout.setRefreshing(true);
                }
            }
        });
        //toolbar
        Toolbar searchToolBar=findViewById(R.id.toolbar);
        searchToolBar.setTitle("Search");
        searchToolBar.setTitleMarginStart(50);
        searchToolBar.setTitleTextColor(getColor(android.R.color.white));
        setSupportActionBar(searchToolBar);
        // setSupportActionBar has just set the toolbar, so the action bar is expected to be
        // present. requireNonNull throws if it is not.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    //inflating menu
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }
    //parsing json to make array list of earthquake objects
    private void parseJSON(){
        // A new list for each request, so results from the previous search are never mixed into
        // this one.
        earthquakes=new ArrayList<>();
        // Read when the search starts, so changing the spinner later does not affect a request
        // already sent.
        String intentDistance=radiusSpinner.getSelectedItem().toString();
        // The system property usgs.url points the query at another server, e.g. one on this machine.
        String usgsUrl=System.getProperty("usgs.url","https://earthquake.usgs.gov/fdsnws/event/1/query");
        //double check that location is retrieved on not
        if(currentLocation!=null){
            String distance="500";
            // "Near me" and the fallback both use a 500 km radius. "World Wide" uses 20001.6 km as
            // the radius.
            if(intentDistance.equals("Near me")){
                distance="500";
            }else if(intentDistance.equals("World Wide")){
                distance="20001.6";
            }else {
                // Any other label keeps only its digits. A label such as "300 km" becomes "300".
                distance=intentDistance.replaceAll("[^0-9]","");
            }
            // Copies the stored location into currentLatitude and currentLognitude so the URL
            // below can use them.
            onLocationChanged(currentLocation);
            // The geographic query applies only when a location is known.
            USGS_REQUEST_URL=usgsUrl+"?format=geojson&eventtype=earthquake&orderby=time&minmag=3&latitude="+currentLatitude+"&longitude="+currentLognitude+"&maxradiuskm="+distance+"&limit=100";
        }else {
            // Without a location there is no centre point, so the radius spinner has no effect.
            USGS_REQUEST_URL=usgsUrl+"?format=geojson&eventtype=earthquake&orderby=time&minmag=3&limit=100";
        }
        String magnitude=magSpinner.getSelectedItem().toString();
        // "All Magnitude" maps to a minimum of 1.0. Any other label is passed as it reads, so it
        // must already be a number the server accepts.
        if(magnitude.equals("All Magnitude")){
            magnitude="1.0";
        }else {
            magnitude=magSpinner.getSelectedItem().toString();
        }
        // Parsing the string and then building on it lets appendQueryParameter encode the added
        // values.
        Uri mBaseUri = Uri.parse(USGS_REQUEST_URL);
        Uri.Builder uriBuilder = mBaseUri.buildUpon();
        //adding min magnitude for filtering information
        uriBuilder.appendQueryParameter("minmag",magnitude);
        //adding parameter for sorting
        if(checkedItem==0 || checkedItem==2) {
            // Only the time and magnitude choices are sent to the server. For distance
            // (checkedItem 1) no orderby is added here, and the list is sorted on the device after
            // the response arrives.
            uriBuilder.appendQueryParameter("orderby",sortBy);
        }
        //adding data range for fetching data information between starting date and ending date
        if(dateStarted==true && dateEnded==true){
            // When start and end are the same day, endtime is sent empty and the day is filtered
            // on the device using compareDate.
            if(!startingDate.equals(endingDate)) {
                uriBuilder.appendQueryParameter("starttime", startingDate);
                uriBuilder.appendQueryParameter("endtime", endingDate);
            }else {
                uriBuilder.appendQueryParameter("starttime", startingDate);
                uriBuilder.appendQueryParameter("endtime", "");
            }
            // An empty limit is added only when a date range is set.
            uriBuilder.appendQueryParameter("limit","");
        }
        //making json object request
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, uriBuilder.toString(), null, new Response.Listener<JSONObject>() {
            // Runs on the main thread after Volley delivers the parsed JSON, so views can be
            // changed here directly.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The catch below covers a missing key or a value that is not of the requested
                    // type, such as "mag" not being a number. Earthquakes added before that
                    // feature stay in the list, but no new adapter is set.
                    JSONArray features=response.getJSONArray("features");
                    for(int i=0;i<features.length();i++){
                        JSONObject current=features.getJSONObject(i);
                        JSONObject properties=current.getJSONObject("properties");
                        JSONObject geometry=current.getJSONObject("geometry");
                        JSONArray coordinates=geometry.getJSONArray("coordinates");
                        double magnitude=properties.getDouble("mag");
                        String location=properties.getString("place");
                        long timeInMilliseconds=properties.getLong("time");
                        String link=properties.getString("url");
                        // GeoJSON coordinates are ordered longitude, latitude, depth, so index 2
                        // is depth and index 0 is longitude.
                        double dept=coordinates.getDouble(2);
                        double latitude=coordinates.getDouble(1);
                        double longitude=coordinates.getDouble(0);
                        //making array list of objects
                        AndroidEarthquakes earthquakesObj=new AndroidEarthquakes(magnitude,location,timeInMilliseconds,dept,longitude,latitude,link,null,null);
                        // Items keep the server's order unless the distance sort below reorders
                        // them.
                        earthquakes.add(earthquakesObj);
                    }
                    //if sorting is by distance away
                    if(isDistanceAwaySorting && currentLocation!=null){
                        // Runs only when distance sorting is chosen and a location exists. Without
                        // a location, the list keeps the server order.
                        for(int i=0;i<earthquakes.size();i++){
                            float results[]=new float[10];
                            Location.distanceBetween(currentLatitude,currentLognitude,earthquakes.get(i).getmLatitude(),earthquakes.get(i).getmLongitude(),results);
                            // results[0] is the distance in metres. The cast drops the fraction,
                            // and integer division gives whole kilometres. For example, 123456.7 m
                            // becomes 123456 and then 123 km.
                            int distanceAway=(int)results[0];
                            distanceAway=distanceAway/1000;
                            //adding distance away to its object in earthquake array
                            earthquakes.get(i).setDistanceAway(distanceAway);
                        }
                        //sorting by distance away using comparator
                        Collections.sort(earthquakes, AndroidEarthquakes.distanceAwayComparator);
                    }
                    //date range equal then it user wants same day, so filer data between same date
                    if(dateStarted==true && dateEnded==true && startingDate.equals(endingDate)){
                        //copying same information in new array
                        copyEarthquake=new ArrayList<>();
                        //keeping only the earthquakes of the selected day in the copy array
                        int j=0;
                        // formatDate uses the device's time zone, so a quake belongs to the day on
                        // which its time falls on this device.
                        for(int i=0;i<earthquakes.size();i++){
                            Date dateObject = new Date(earthquakes.get(i).getmTimeInMilliseconds());
                            //compare dates
                            if(compareDate.equals(formatDate(dateObject))) {
                                // Inserting at j, which counts the items kept so far, is the same
                                // as appending in order, so the copy keeps the list's order.
                                copyEarthquake.add(j,earthquakes.get(i));
                                j++;
                            }
                        }
                    }
                    //if a date range is selected
                    if(dateStarted==true && dateEnded==true) {
                        //date range filter for the same day
                        if(startingDate.equals(endingDate)){
                            // Same-day searches show only the filtered copy. All other cases show
                            // the full list.
                            mAdapter =new AndroidEarthquakesAdapter(context,copyEarthquake);
                        }else {//date range filter for different days
                            mAdapter = new AndroidEarthquakesAdapter(context, earthquakes);
                        }
                    }else {//no data range selected
                        mAdapter =new AndroidEarthquakesAdapter(context,earthquakes);
                    }
                    // A new adapter is set on every search, so the list view always shows the
                    // latest result set.
                    earthquakeListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }catch (JSONException e){
                    // The toast tells the user the response could not be read. The view updates
                    // below still run.
                    e.printStackTrace();
                    Toast.makeText(context,"Null array",Toast.LENGTH_SHORT).show();
                }
                //after everything hiding the empty state views and showing the search button
                imageView.setVisibility(View.INVISIBLE);
                // Resets to the results view before the empty checks below decide whether the
                // empty state is needed.
                tryAgainButton.setVisibility(View.INVISIBLE);
                searchRefreshLayout.setRefreshing(false);
                searchButton.setVisibility(View.VISIBLE);
                //checking for no earthquakes
                if(earthquakes.isEmpty()){
                    // The full list being empty means the server returned no matches for these
                    // filters.
                    searchButton.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                    tryAgainButton.setText("Try Again");
                    imageView.setImageResource(R.drawable.ic_ar_two_color);
                    Toast.makeText(context,"No Earthquakes Found",Toast.LENGTH_LONG).show();
                }else if(dateStarted==true && dateEnded==true && startingDate.equals(endingDate) && copyEarthquake.isEmpty() ){
                    // The server returned quakes, but none fell on the selected day after
                    // filtering on the device.
                    searchButton.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                    tryAgainButton.setText("Try Again");
                    imageView.setImageResource(R.drawable.ic_ar_two_color);
                    Toast.makeText(context,"Too old Record for Fetching",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //checking type of connection error which could be due to no internet connection, time out and server error
                if(error instanceof NetworkError){
                    // Each branch shows a message for its error type and stops the refresh
                    // spinner, so a failed search never leaves the spinner running.
                    Toast.makeText(context,"No Connection",Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }else if(error instanceof TimeoutError){
                    Toast.makeText(context,"Time Out Error",Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }else if(error instanceof ServerError){
                    Toast.makeText(context,"Server Error",Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }else if(error instanceof ParseError){
                    Toast.makeText(context,"Parse Error",Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }else if(error instanceof AuthFailureError){
                    Toast.makeText(context,"Auth Error",Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }else{
                    Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }
                // The stack trace is printed for every error type, after the matching branch.
                error.printStackTrace();
            }
        });
        //adding jsonObject request to Queue
        MySingleton.getInstance(context).addToRequestQue(jsonObjectRequest);
    }
    //retrieving users last known location lat and long
    public void onLocationChanged(Location location) {
        // Stores the coordinates that parseJSON puts into the query and that the distance
        // calculation uses.
        currentLatitude=location.getLatitude();
        currentLognitude=location.getLongitude();
    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
    @Override
    public void onProviderEnabled(String s) {

    }
    @Override
    public void onProviderDisabled(String s) {

    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super.onOptionsItemSelected is returned for every item, including those
        // handled here.
        switch (item.getItemId()) {
            //back click
            case android.R.id.home:
                finish();
                // The ad is only considered when adCounter is 2, 4 or 12; adCounter is static, so
                // the count is shared across instances of this activity.
                if(adCounter==2||adCounter==4||adCounter==12) {
                    // The counter still moves when the ad has not loaded, so a missed ad is not
                    // retried on the next press.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        adCounter++;
                        // Calls super.onBackPressed rather than this class's override, so adCounter
                        // moves only once per up press.
                        super.onBackPressed();
                    } else {
                        adCounter++;
                        super.onBackPressed();
                    }
                }else {
                    // Wraps the counter. At 25 it drops to 0 and is then raised to 1, so the 2, 4,
                    // 12 pattern starts again.
                    if(adCounter>24){
                        adCounter=0;
                    }
                    adCounter++;
                    super.onBackPressed();
                }
                break;
            //app rated and make some feedback
            case R.id.feedback:
                // Opens the app's store page through a market: URI. This needs an app that handles
                // that scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                break;
            //setting button
            case R.id.setting:
                startActivity(new Intent(context,SettingActivity.class));
                break;
            //sort menu
            case R.id.sort:
                AlertDialog.Builder  mBuilder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
                mBuilder.setTitle("Sort Earthquakes By");
                // Choosing an item updates the static sort fields right away, but nothing is
                // fetched again until the next search.
                mBuilder.setSingleChoiceItems(SORTBY, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        // The choices for time and magnitude set sortBy to the value sent as
                        // orderby.
                        if(item==0){
                            sortBy="time";
                            checkedItem=0;
                            isDistanceAwaySorting=false;
                        }else if(item==2){
                            sortBy="magnitude";
                            checkedItem=2;
                            isDistanceAwaySorting=false;
                        }else if(item==1){
                            // Distance sorting leaves sortBy unchanged, because parseJSON does not
                            // send orderby when checkedItem is 1.
                            checkedItem=1;
                            isDistanceAwaySorting=true;
                        }
                        dialogInterface.dismiss();
                    }
                });
                // Cancel closes the dialog and keeps the current sort.
                mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog=mBuilder.create();
                dialog.show();
                break;
            case R.id.about:
                startActivity(new Intent(this,AboutActivity.class));
                break;
        }
        // The value returned for handled items comes from the superclass, not from a true.
        return super.onOptionsItemSelected(item);
    }
    //converting time in milli seconds to date
    private String formatDate(Date dateObject) {
        // English month names, as in MONTHS, so the result can match compareDate in any locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        // A new formatter is made on each call. The format pattern matches compareDate, and
        // Locale.ENGLISH keeps the month names matching MONTHS.
        return dateFormat.format(dateObject);
    }
    //for interstitial ad
    @Override
    public void onBackPressed() {
        // Same counter rule as the up button: every back press raises adCounter, and the ad shows
        // only at 2, 4 or 12 when it has loaded.
        if(adCounter==2||adCounter==4||adCounter==12) {
            // Starting from 1, the first press moves the count to 2 without an ad. The second
            // press finds 2 and shows the ad if it has loaded.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                adCounter++;
                super.onBackPressed();
            } else {
                adCounter++;
                super.onBackPressed();
            }
        }else {
            // Same wrap as the up button: the counter runs through 1 to 25 and then starts again
            // at 1.
            if(adCounter>24){
                adCounter=0;
            }
            adCounter++;
            super.onBackPressed();
        }
    }
    //for resource cleanup and avoiding memory leak
    @Override
    protected void onDestroy() {
        // The ad is created in onCreate, so it is normally non-null here. Destroying it before
        // super.onDestroy releases it along with the activity.
        if(interstitialAd!=null)
            interstitialAd.destroy();
        super.onDestroy();
    }
}
