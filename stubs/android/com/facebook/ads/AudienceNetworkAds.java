// Stand-in for Facebook's Audience Network SDK (an ad service that no registry serves here).
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
