// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here): an empty request object; nothing is ever sent.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
