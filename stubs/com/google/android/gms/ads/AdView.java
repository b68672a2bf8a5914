// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: an empty
// banner that fetches and shows no ad; it only keeps the request and the lifecycle state that the
// activity hands it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    private AdRequest request;
    private boolean paused = false;
    private boolean destroyed = false;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * This stub only keeps the request, unlike the SDK's AdView, which fetches and shows an ad.
     */
    public void loadAd(AdRequest request)
    {
        this.request = request;
    }

    public void resume()
    {
        paused = false;
    }

    public void pause()
    {
        paused = true;
    }

    public void destroy()
    {
        destroyed = true;
        request = null;
    }

    public AdRequest getRequest()
    {
        return request;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }
}
