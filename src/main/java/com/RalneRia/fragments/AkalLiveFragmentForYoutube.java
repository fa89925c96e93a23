/*
 * Shows a streaming URL, passed in the fragment arguments under "url", inside a WebView held by a
 * FrameLayout the fragment creates itself. onCreateView inflates the layout into that container,
 * then intializeView reads the URL, wires the back button and starts loading behind a progress
 * dialog that onPageFinished dismisses. A configuration change re-inflates the layout into the
 * same container, and onResume and onPause are forwarded to the WebView.
 */
package com.RalneRia.fragments;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;

/**Fragment to show a youtube url in a web view*/

public class AkalLiveFragmentForYoutube extends Fragment implements View.OnClickListener {
	 private WebView webViewYoutube;
	private ProgressDialog progressDialog;
	private String streamingUrl;
	private ImageView imgBackBtn;
	View v;
	private FrameLayout frameLayout;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment-owned container gives onConfigurationChanged a stable parent, since getView
		// returns this same FrameLayout.
		frameLayout = new FrameLayout(getActivity());
		populateViewForOrientation(inflater, frameLayout);
		// Must run after inflation, because findViewById searches the children just added; the
		// arguments must already hold "url".
		intializeView(frameLayout);
	    
	    return  frameLayout;
	}

	 
	 /**
	 * populateViewForOrientation :Load resource layout dynamically according to orientation and add all views to main layout
	 */
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	 }

	 private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
	     // Drops the previous orientation's views so the new layout is not stacked on top of them.
	     viewGroup.removeAllViewsInLayout();
	     inflater.inflate(R.layout.fragment_akal_live_fragment_for_youtube,viewGroup);
	   
	 } 

	

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setting any listener, even null, marks the root clickable, so touches stop here instead
		// of reaching fragments underneath.
		view.setOnClickListener(null);

	}

	public void intializeView(FrameLayout v) {
		streamingUrl = getArguments().getString("url");

	
		webViewYoutube = v.findViewById(R.id.wvYoutube);
		imgBackBtn = v.findViewById(R.id.imgBackBtn);
		imgBackBtn.setOnClickListener(this);
		startYoutubeUrlInWebView(streamingUrl);
	}

	/**This function is used to start video in web view using url of streaming.
	 * @param url It is the Url for streamming*/

	private void startYoutubeUrlInWebView(String url) {

		webViewYoutube.getSettings().setJavaScriptEnabled(true);
		webViewYoutube.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webViewYoutube.getSettings().setBuiltInZoomControls(true);

		// Together with overview mode, this fits the page's width to the screen.
		webViewYoutube.getSettings().setUseWideViewPort(true);

		webViewYoutube.getSettings().setLoadWithOverviewMode(true);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading...");
		// Not cancelable, so the dialog stays up until the page finishes loading.
		progressDialog.setCancelable(false);
		progressDialog.show();

		webViewYoutube.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in the same WebView keeps navigation inside the fragment, and returning
				// true tells the WebView the host handled the URL.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (progressDialog.isShowing() || progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getActivity(), "Error:" + description, Toast.LENGTH_SHORT)
						.show();

			}
		});

		webViewYoutube.loadUrl(url);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgBackBtn:
			// Going back is delegated to the host activity.
			AkalLiveHomeScreen.GotoPreviousFragment();
			break;
		

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webViewYoutube.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the WebView also pauses its JavaScript timers and media while the fragment is
		// hidden.
		webViewYoutube.onPause();
	}

}
