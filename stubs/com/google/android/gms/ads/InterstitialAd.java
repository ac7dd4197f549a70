/*
 * Stand-in for the AdMob interstitial ad, which no registry here serves. MainActivity only
 * declares a field of this type, so the type alone is here.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
