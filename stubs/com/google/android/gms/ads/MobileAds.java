// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: just what
// the app calls, so that it builds and runs without the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    /** The stand-in has no service to set up, so the app id is not used. */
    public static void initialize(Context context, String applicationId)
    {
    }
}
