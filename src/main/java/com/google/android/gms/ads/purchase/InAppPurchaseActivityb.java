/*
 * Declares one static native method that takes an int and returns an int.
 */
package com.google.android.gms.ads.purchase;

public class InAppPurchaseActivityb {
	public static native int a(int fd);
}
