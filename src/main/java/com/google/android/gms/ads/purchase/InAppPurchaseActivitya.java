package com.google.android.gms.ads.purchase;

import android.content.pm.PackageManager;

public class InAppPurchaseActivitya {
	// iBeacon のレコード位置と UUID のハイフン位置
	public static final int A = 8;
	public static final int B = 9;
	public static final int G = 0x15;
	public static final int I = 13;
	public static final int J = 18;
	public static final int O = 23; // Build.VERSION_CODES.M でもある
	public static final int Q = 24;
	public static final int S = 25;
	public static final int T = 26;
	public static final int W = 27;
	public static final int X = 28;
	public static final int Z = 29;

	public static final int U = PackageManager.GET_META_DATA;

	// 高精度の位置情報の優先度
	public static final int c = 100;

	// Native-side class initialisation
	// InAppPurchaseActivityb のネイティブライブラリはこのソースに含まれないため、読み込まない
	public static void a() {
	}
}
