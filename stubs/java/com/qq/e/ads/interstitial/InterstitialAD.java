// Stand-in for the GDT ad SDK's InterstitialAD: the app only holds the type; there is never an ad.
package com.qq.e.ads.interstitial;

public class InterstitialAD {
}
