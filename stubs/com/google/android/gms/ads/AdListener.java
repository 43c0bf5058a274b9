// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here): a callback base class that is never called.
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    public void onAdClosed() {
    }
}
