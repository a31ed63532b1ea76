// Stand-in: Unity エンジンの UnityPlayer の代わり。Unity はここでは手に入らないため、
// プラグインが呼ぶメンバーだけを持つ。UnitySendMessage は受け取ったものをログ(タグ "UnityPlayer")に残す。
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	// 表示中の Unity のアクティビティ
	public static Activity currentActivity;

	// Unity 側のゲームオブジェクトへのメッセージ
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
	}
}
