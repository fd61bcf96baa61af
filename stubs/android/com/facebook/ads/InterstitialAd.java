// Stand-in for Facebook's Audience Network InterstitialAd (an ad service that no registry serves
// here): no ad ever loads, so nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
