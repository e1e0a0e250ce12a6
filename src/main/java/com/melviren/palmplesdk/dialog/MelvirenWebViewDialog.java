/*
 * Shows a URL in a full-screen, non-cancelable WebView dialog. A positive noticeCode loads a
 * layout found by resource name, dims what is behind it and picks a title image by code; otherwise
 * a bare WebView is the whole content. Pages close the dialog by navigating to the close URL, and
 * any other link is sent to an outside app. While a page loads, a spinner is added straight to the
 * window manager through static fields shared by all instances, and it is removed at 100% progress
 * or when the dialog detaches.
 */
package com.melviren.palmplesdk.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class MelvirenWebViewDialog extends Dialog {

	/**
	 * Matched case-insensitively in shouldOverrideUrlLoading.
	 */
	private static final String MELVIREN_CUSTOM_PROTOCOL_CLOSE     = "palmpleui://web/close";

	private WebView webview;
	private Context mContext;
	private String url;
	/**
	 * The default of -1 selects the plain WebView path.
	 */
	private int noticeCode = -1;
	/**
	 * These three fields are static, so at most one spinner exists across all dialogs at a time.
	 */
	private static ProgressBar mProgress = null;
	private static WindowManager mWindowManager = null;
	private static WindowManager.LayoutParams lp = null;

	public MelvirenWebViewDialog(Context context, String url) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.url = url;
	}

	public MelvirenWebViewDialog(Context context, String url, int noticeCode) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.url = url;
		this.noticeCode = noticeCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		// In notice mode the layout must be set before setLayout, because findViewById only finds
		// views that are already inflated. In plain mode setLayout must run first to create the
		// WebView that becomes the content.
		if (noticeCode > 0) {
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = 0.6f;
			
			setContentView(mContext.getResources().getIdentifier("dialog_palmplewebview", "layout", mContext.getPackageName()));
			setLayout();
		} else {
			setLayout();
			setContentView(webview);
		}
		

		getWindow().setAttributes(lpWindow);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The back key does not close the dialog until onReceivedError makes it cancelable.
		setCancelable(false);
	}

	private void setLayout() {
		if (noticeCode > 0) {
			webview = findViewById(mContext.getResources().getIdentifier("dialog_webview", "id", mContext.getPackageName()));

			ImageView ivTitle = findViewById(mContext.getResources().getIdentifier("dialog_title_img", "id", mContext.getPackageName()));
			
			// Code 1 shows img_noti, code 2 shows img_check, and any other positive code shows
			// img_update.
			if (noticeCode == 1) {
				ivTitle.setBackgroundResource(mContext.getResources().getIdentifier("img_noti", "drawable", mContext.getPackageName()));
			} else if (noticeCode == 2) {
				ivTitle.setBackgroundResource(mContext.getResources().getIdentifier("img_check", "drawable", mContext.getPackageName()));
			} else {
				ivTitle.setBackgroundResource(mContext.getResources().getIdentifier("img_update", "drawable", mContext.getPackageName()));
			}
		} else {
			webview = new WebView(mContext);
		}
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = webview.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);

		webview.setWebViewClient(new CrossViewClient());
		webview.setWebChromeClient(new MelvirenWebChromeClient());

		webview.loadUrl(this.url);
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		if (!isShowing()) {
			super.show();
		}
	}

	private class CrossViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never follows a link itself. Only the close URL
			// keeps the user inside the app.
			if(url.equalsIgnoreCase(MELVIREN_CUSTOM_PROTOCOL_CLOSE)) {
				dismiss();
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the link; the dialog stays as it is.
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// After a load error the background turns white and the back key can close the dialog.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			setCancelable(true);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private void createProgressBar(Context mContext) {
		// Progress events repeat many times per load, and this check keeps a single spinner
		// attached.
		if(mProgress == null){
			mProgress = new ProgressBar(mContext);
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
			mWindowManager.addView(mProgress, lp); 
		}
	}

	private void destroyProgressBar(){
		if (mProgress != null) {
			try {
				// Exceptions from removeView are swallowed, and in that case mProgress stays
				// non-null.
				mWindowManager.removeView(mProgress);
				mProgress = null;
			} catch (Exception e) {;}
		}
	}

	private class MelvirenWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// An event below 100 after a finished load adds a new spinner.
			createProgressBar(mContext);
			if (newProgress >= 100) {
				destroyProgressBar();
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the context and destroys the WebView (and a spinner left by an unfinished load) once
		// the dialog leaves the window.
		destroyProgressBar();
		mContext = null;
		url = null;
		if (webview != null) {
			webview.destroyDrawingCache();
			webview.destroy();
			webview = null;
		}
	}
}
