// Stand-in: Unity の UnityPlayerActivity の代わり。Unity はここでは手に入らないため、
// 生成時に UnityPlayer.currentActivity を自分にすることだけを行う。
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
