/*
 * Tests that the activity registers its headset receiver and releases it. Broadcasts of
 * ACTION_HEADSET_PLUG with state, name and microphone extras update the receiver in the static
 * field, and destroying two overlapping activities leaves no receiver registered.
 */
package jp.zalvilio.tokioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TokioniActivityTest {
	private static void plug(TokioniActivity activity, int state, String name, int microphone) {
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("name", name).putExtra("microphone", microphone));
		// The broadcast reaches the registered receiver only when the main looper is idled, so the
		// state is read after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsAndFollowsHeadsetPlug() {
		TokioniActivity activity = Robolectric.buildActivity(TokioniActivity.class).setup().get();
		assertSame(activity, UnityPlayer.currentActivity);

		plug(activity, 1, "h2w", 1);
		assertTrue(TokioniActivity.m_HeadsetStateReceiver.isPlugged());
		assertEquals("h2w", TokioniActivity.m_HeadsetStateReceiver.getHeadsetType());
		assertTrue(TokioniActivity.m_HeadsetStateReceiver.isMicrophone());

		// An unplug event with no name clears both plugged and microphone.
		plug(activity, 0, null, 0);
		assertFalse(TokioniActivity.m_HeadsetStateReceiver.isPlugged());
		assertFalse(TokioniActivity.m_HeadsetStateReceiver.isMicrophone());
	}

	@Test
	public void relaunchBeforeDestroyUnregistersEachReceiver() {
		ActivityController<TokioniActivity> first = Robolectric.buildActivity(TokioniActivity.class).setup();
		ActivityController<TokioniActivity> second = Robolectric.buildActivity(TokioniActivity.class).setup();
		// The second setup has replaced the static receiver field before the first activity is
		// destroyed. The empty list therefore shows that each activity unregistered the receiver
		// it registered itself.
		first.destroy();
		second.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
