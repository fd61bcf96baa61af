/*
 * Fills one list row per earthquake from the array it is given, reusing a recycled row view when
 * the ListView offers one and inflating earthquake_item otherwise.
 */
package com.jalvero.earthquakeapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the search list: magnitude with one decimal, place, and date and time of each earthquake.
 */
public class AndroidEarthquakesAdapter extends ArrayAdapter<AndroidEarthquakes> {

    public AndroidEarthquakesAdapter(Context context, ArrayList<AndroidEarthquakes> earthquakes) {
        // Resource 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default text row.
        super(context, 0, earthquakes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.earthquake_item, parent, false);
        }
        AndroidEarthquakes earthquake = getItem(position);
        TextView magnitudeView = listItemView.findViewById(R.id.magnitude);
        // DecimalFormat rounds half-even to one place, so 7.26 shows as "7.3".
        magnitudeView.setText(new DecimalFormat("0.0").format(earthquake.getmMagnitude()));
        TextView locationView = listItemView.findViewById(R.id.location);
        locationView.setText(earthquake.getmLocation());
        TextView dateView = listItemView.findViewById(R.id.date);
        Date dateObject = new Date(earthquake.getmTimeInMilliseconds());
        // Formatted in the device's default locale and time zone, so month names and hours follow
        // them.
        dateView.setText(new SimpleDateFormat("LLL dd, yyyy, h:mm a").format(dateObject));
        return listItemView;
    }
}
