/*
 * Shows a radio group of the four map types, checks the one stored under "mapType", and writes a
 * new choice back each time the user changes it.
 */
package com.jalvero.earthquakeapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;

import java.util.Objects;

/**
 * Settings screen: the map type that details screens open with, stored as DetailsActivity stores it
 * ("mapType" in DetailsActivity.NEWS_SHRES_PREF: 1 normal, 2 satellite, 3 terrain, 4 hybrid).
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Index i holds the button for map type i + 1, matching the GoogleMap constants from NORMAL 1
     * to HYBRID 4.
     */
    private static final int[] MAP_TYPE_BUTTONS = {R.id.normalMap, R.id.satelliteMap, R.id.terrainMap, R.id.hybridMap};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Setting");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        final SharedPreferences preferences = getSharedPreferences(DetailsActivity.NEWS_SHRES_PREF, MODE_PRIVATE);
        RadioGroup mapTypeGroup = findViewById(R.id.mapTypeGroup);
        // A missing value counts as normal (1), which checks index 0. The check runs before the
        // listener is attached, so showing the stored choice does not write it again.
        mapTypeGroup.check(MAP_TYPE_BUTTONS[preferences.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL) - 1]);
        mapTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < MAP_TYPE_BUTTONS.length; i++) {
                    if (MAP_TYPE_BUTTONS[i] == checkedId) {
                        // apply updates the in-memory preferences at once and saves to disk later;
                        // hybrid, at index 3, is stored as 4.
                        preferences.edit().putInt("mapType", i + 1).apply();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
