/*
 * Tests for DialogManager, Utility.OpenDialog_OneButton and ActivityIndicator. Each takes the
 * latest dialog from ShadowDialog, clicks its buttons, runs the main looper, and checks what
 * UnityPlayer.UnitySendMessage logged.
 */
package jp.zalvilio.tokioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import jp.zalvilio.nob.dialogmanager.DialogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private TokioniActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(TokioniActivity.class).setup().get();
	}

	// ボタンを押し、Unity に届いたメッセージを返す
	private static String press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Runs work queued on the main looper, so anything the click posted has happened before
		// the dialog and the log are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
	}

	@Test
	public void oneButtonSendsButton1() {
		DialogManager.OneButton("タイトル", "本文", "OK", "Obj", "OnDialog", activity);
		assertTrue(DialogManager.IsOpend());
		assertEquals("タイトル", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals("本文", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("Obj.OnDialog: Button1", press(AlertDialog.BUTTON_POSITIVE));
		assertFalse(DialogManager.IsOpend());
		// The result can still be read after the dialog has closed.
		assertEquals("Button1", DialogManager.GetLastResult());
	}

	@Test
	public void twoButtonSendsButton2ToItsOwnTarget() {
		// UnityPlayer.currentActivity is this test's activity, set by
		// UnityPlayerActivity.onCreate.
		DialogManager.TwoButton("t", "m", "はい", "Obj1", "Yes", "いいえ", "Obj2", "No", UnityPlayer.currentActivity);
		assertEquals("いいえ", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The negative button sends "Button2" to the second object and method, not the first.
		assertEquals("Obj2.No: Button2", press(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("Button2", DialogManager.GetLastResult());
	}

	@Test
	public void noButtonStaysUntilClose() {
		DialogManager.NoButton("t", "お待ちください", activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog with no buttons records "None" as soon as it opens.
		assertEquals("None", DialogManager.GetLastResult());
		DialogManager.Hide();
		assertFalse(dialog.isShowing());
		DialogManager.Show();
		assertTrue(dialog.isShowing());
		// Hide and Show change only visibility; the dialog counts as open until Close.
		assertTrue(DialogManager.IsOpend());
		DialogManager.Close();
		assertFalse(dialog.isShowing());
		assertFalse(DialogManager.IsOpend());
	}

	@Test
	public void utilityOneButtonSendsEmptyText() {
		Utility.OpenDialog_OneButton("t", "m", "OK", "Obj", "Closed", activity);
		// Runs the main looper first, so a dialog shown through it exists when press() looks it
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// This dialog sends an empty message, leaving nothing after the colon and space.
		assertEquals("Obj.Closed: ", press(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void activityIndicatorShowsAndHides() {
		ActivityIndicator.hide();
		// Hiding when no indicator is shown creates no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		ActivityIndicator.show();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyCustomProgressDialog && dialog.isShowing());
		ActivityIndicator.hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
