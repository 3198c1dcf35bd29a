// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the member Stop uses.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
