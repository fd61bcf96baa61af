/*
 * Lazily creates one Volley RequestQueue for the whole process and lets callers add requests to
 * it.
 */
package com.jalvero.earthquakeapp;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        // The application context keeps the queue from holding on to an activity; only the first
        // caller's context is ever used.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
