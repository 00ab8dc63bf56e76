/*
 * Shows a web page whose address comes from the launching intent's extras under Constants.KEY_URL,
 * and closes with a toast when none is given. JavaScript is enabled, and alert() calls become
 * native dialogs that block until OK is pressed. CustomWebViewClient keeps links inside this
 * WebView, shows a progress dialog while a page loads, and closes the screen on a load error.
 */
package com.evberen.tvapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evberen.firetv.R;
import com.evberen.tvapp.util.Constants;

/**
 * Activity to display the www content.
 */
public class WebViewActivity extends Activity {
	private static final String TAG = WebViewActivity.class.getName();

	private WebView mWebView;

	private String url;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.us_activity_web_view);
		
		Bundle params = this.getIntent().getExtras();

		// url stays null when there are no extras or the key is absent.
		if (params != null && params.containsKey(Constants.KEY_URL)) {
			url = params.getString(Constants.KEY_URL);
		}
		
		if (url == null) {
			Toast.makeText(this, "No Url to load", Toast.LENGTH_LONG).show();
			finish();
			// Returns so that the WebView setup below does not run on a finishing activity.
			return;
		}
		
		mWebView = findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new CustomWebViewClient(this));
	    mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // The dialog can only be closed with OK, which confirms the JsResult so that the
                // page's script continues.
                new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle("Alert !")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                // Returning true tells the WebView that the alert is handled here, so its default
                // dialog is not shown.
                return true;
            };
        });
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		if(url!=null){
			mWebView.loadUrl(url);
		}

}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home (up) button closes the screen, then the default handling runs.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Class to override the behavior of webview.
	 */
	private class CustomWebViewClient extends WebViewClient {
		ProgressDialog mProgressDialog;
		
		private Context mContext;
		
		public CustomWebViewClient(Context context) {
			mContext = context;
		}
		
	
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Returning false keeps each navigation inside this WebView instead of passing it to
			// another app.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgressBar();
			super.onPageStarted(view, url, favicon);
		}
		
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	super.onReceivedError(view, errorCode, description, failingUrl);
	    	hideProgressBar();
	    	// A load error closes the page through the activity's back handling.
	    	onBackPressed();
	    	
	    }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressBar();
		}
		
		private void showProgressBar() {
			if (WebViewActivity.this == null || WebViewActivity.this.isFinishing() || WebViewActivity.this.isDestroyed() || mProgressDialog != null) {
				return;
			}
			
			// Indeterminate, with no title, and the user can cancel it; mContext is the activity
			// passed in.
			mProgressDialog = ProgressDialog.show(mContext, "", "Please wait..", true, true);
			mProgressDialog.show();
		}
		
		private void hideProgressBar() {
			if (WebViewActivity.this == null || WebViewActivity.this.isFinishing() || WebViewActivity.this.isDestroyed() || mProgressDialog == null || !mProgressDialog.isShowing()) {
				return;
			}
			
			mProgressDialog.dismiss();
		}
	}
	
}
