package com.google.android.gms.ads.purchase;

/**
 * Calling a() any number of times has no effect.
 */
public class InAppPurchaseActivitya {
	// Native-side class initialisation
	// InAppPurchaseActivityb のネイティブライブラリはこのソースに含まれないため、読み込まない
	public static void a() {
	}
}
