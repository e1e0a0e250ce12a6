/*
 * Tests the web dialog that the game opens through the plugin's static melvirenOpenWebDialog
 * calls. Each test opens a dialog, takes the newest one from Robolectric's ShadowDialog, and
 * inspects it: the URL its WebView loaded, the title image chosen by the code, and how its
 * WebViewClient and WebChromeClient react to progress, load errors and links. Views and drawables
 * are looked up by resource name at run time, and the fullscreen layout's WebView is found by
 * searching the window's view tree.
 */
package com.melviren.palmplesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.game.devilmaker.MelvirenPluginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MelvirenWebViewDialogTest {
	private Activity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MelvirenPluginActivity.class).setup().get();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so a missing view makes the following
	 * findViewById return null.
	 */
	private int id(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	/**
	 * Depth-first search that returns the first WebView below view, or null when there is none.
	 */
	private static WebView webViewIn(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static MelvirenWebViewDialog shown() {
		// The cast fails if the newest dialog is of another type.
		MelvirenWebViewDialog dialog = (MelvirenWebViewDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void fullscreenDialogLoadsTheUrl() {
		MelvirenPluginActivity.melvirenOpenWebDialogFullscreen("http://example.test/full");
		WebView webView = webViewIn(shown().getWindow().getDecorView());
		assertEquals("http://example.test/full", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void noticeDialogShowsTheTitleImageOfItsCode() {
		// Codes 1 to 4 in order; codes 3 and 4 share the same title image.
		String[] images = { "img_noti", "img_check", "img_update", "img_update" };
		for (int code = 1; code <= images.length; code++) {
			MelvirenPluginActivity.melvirenOpenWebDialog("http://example.test/" + code, code);
			MelvirenWebViewDialog dialog = shown();
			WebView webView = dialog.findViewById(id("dialog_webview", "id"));
			ImageView title = dialog.findViewById(id("dialog_title_img", "id"));
			assertEquals("http://example.test/" + code, shadowOf(webView).getLastLoadedUrl());
			assertEquals(id(images[code - 1], "drawable"), shadowOf(title.getBackground()).getCreatedFromResId());
			// Dismissed so that the next iteration's shown() checks a dialog that has just been
			// opened.
			dialog.dismiss();
		}
		// Code 0 falls back to the fullscreen layout, which has no title image, so the WebView is
		// found by search.
		MelvirenPluginActivity.melvirenOpenWebDialog("http://example.test/0", 0);
		MelvirenWebViewDialog fullscreen = shown();
		assertNull(fullscreen.findViewById(id("dialog_title_img", "id")));
		assertEquals("http://example.test/0",
				shadowOf(webViewIn(fullscreen.getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	public void linksErrorsAndProgressFollowTheRules() {
		MelvirenPluginActivity.melvirenOpenWebDialog("http://example.test/notice", 1);
		MelvirenWebViewDialog dialog = shown();
		WebView webView = dialog.findViewById(id("dialog_webview", "id"));
		WindowManager windows = activity.getWindowManager();

		// Partial progress adds a ProgressBar as its own window, and 100 removes it again.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertTrue(hasProgressBar(windows));
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertFalse(hasProgressBar(windows));

		// The dialog cannot be cancelled until a load error makes it cancelable.
		assertFalse(shadowOf(dialog).isCancelable());
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://example.test/notice");
		assertTrue(shadowOf(dialog).isCancelable());

		// Ordinary links are handled by opening them outside in an ACTION_VIEW activity while the
		// dialog stays open.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.test/more"));
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.test/more", outside.getDataString());
		assertTrue(dialog.isShowing());

		// With activity checking on, starting an intent nothing can handle throws; the client must
		// still return true and keep the dialog open.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "unhandled://link"));
		assertTrue(dialog.isShowing());

		// The close scheme dismisses the dialog.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "palmpleui://web/close");
		assertFalse(dialog.isShowing());
	}

	private static boolean hasProgressBar(WindowManager windows) {
		// Looks only at top-level windows in the window manager, not inside the dialog's own
		// views.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (view instanceof ProgressBar) return true;
		}
		return false;
	}
}
