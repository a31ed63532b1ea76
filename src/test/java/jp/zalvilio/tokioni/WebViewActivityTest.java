/*
 * Tests WebViewActivity opened with a "url" extra. They check the page loaded, the result returned
 * to the caller, the close and back buttons, and which links the WebViewClient sends out as
 * intents.
 */
package jp.zalvilio.tokioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private WebViewActivity activity;
	private WebView webView;
	private ViewGroup bar;

	@Before
	public void start() {
		Intent intent = new Intent().putExtra("url", "https://example.com/news");
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The test depends on the layout order: child 0 is the WebView and child 1 is the button
		// bar.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		webView = (WebView) layout.getChildAt(0);
		bar = (ViewGroup) layout.getChildAt(1);
	}

	private Button button(String text) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof Button && text.equals(((Button) bar.getChildAt(i)).getText())) {
				return (Button) bar.getChildAt(i);
			}
		}
		// Fails the test, naming the label, when no button in the bar has that text.
		throw new AssertionError(text);
	}

	@Test
	public void loadsUrlAndAnswersWithPid() {
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result is set to RESULT_OK at start, with this process's ID as the PID extra.
		assertEquals(android.os.Process.myPid(), shadow.getResultIntent().getIntExtra("PID", -1));
		button("閉じる").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesBackThenCloses() {
		shadowOf(webView).setCanGoBack(true);
		// While the WebView can go back, the button goes back a page and keeps the activity open;
		// otherwise it finishes the activity.
		button("戻る").performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		button("戻る").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nativeLinksGoOutAndWebLinksStay() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// An ordinary web link returns false, so the WebView loads it itself and no intent starts.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		for (String url : new String[] {"tokioni://open", "https://example.com/?opennative=1"}) {
			// A custom scheme, or a URL with opennative=1, returns true and starts ACTION_VIEW for
			// the same URL.
			assertTrue(client.shouldOverrideUrlLoading(webView, url));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(url, started.getDataString());
		}
		// 受け取るアプリのない外部リンクでも落ちない
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checking on, starting an intent that no app handles throws, yet the client
		// still returns true.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tokioni-none://open"));
	}
}
