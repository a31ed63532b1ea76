package jp.zalvilio.tokioni;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

// アプリの起動アクティビティ
public class TokioniActivity extends UnityPlayerActivity {
	// ヘッドセットの抜き差しを受け取る
	public static HeadsetStateReceiver m_HeadsetStateReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_HeadsetStateReceiver = new HeadsetStateReceiver();
		registerReceiver(m_HeadsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_HeadsetStateReceiver);
		super.onDestroy();
	}
}
