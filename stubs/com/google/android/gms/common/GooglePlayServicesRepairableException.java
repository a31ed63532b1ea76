// Stand-in: Google Play services の例外の代わり(Play services はここでは手に入らない)。
// この stand-in からは投げられない。
package com.google.android.gms.common;

/**
 * Extends Exception directly, unlike Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
