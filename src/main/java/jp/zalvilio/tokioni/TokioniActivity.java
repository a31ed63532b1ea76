/*
 * Launch activity that, once created, registers a receiver for headset plug broadcasts and
 * unregisters that same receiver when it is destroyed.
 */
package jp.zalvilio.tokioni;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

// アプリの起動アクティビティ
public class TokioniActivity extends UnityPlayerActivity {
	// ヘッドセットの抜き差しを受け取る
	public static HeadsetStateReceiver m_HeadsetStateReceiver = null;
	// このインスタンスが登録した受信機(onDestroy で解除する)
	private HeadsetStateReceiver mHeadsetStateReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new instance overwrites the static field, so onDestroy unregisters through the
		// instance field, which holds the receiver this activity registered.
		m_HeadsetStateReceiver = mHeadsetStateReceiver = new HeadsetStateReceiver();
		registerReceiver(mHeadsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHeadsetStateReceiver);
		super.onDestroy();
	}
}
