/*
 * Public static, non-final strings: every reader shares one value per placement, and any
 * assignment changes it for the whole process.
 */
package com.Pelnerex.Aprilfool.Design;

/**
 * The ad unit ids of the AdMob and Facebook placements.
 */
public class AdIds {
    public static String adMobBannerId = "admob-banner";
    public static String adMobInterstitialId = "admob-interstitial";
    public static String facebookBannerId = "facebook-banner";
    public static String facebookInterstitialId = "facebook-interstitial";
    public static String facebookNativeId = "facebook-native";
}
