/*
 * Hosts a small in-app browser: a WebView with a URL field, back and forward buttons, a progress
 * bar drawn in the toolbar background, two AdMob banners and a countdown label. A background
 * thread redraws the countdown every second from the shared ConstCommon minute and second fields,
 * which the ad listeners and onStop also read and write. When the user leaves the screen, onStop
 * turns the elapsed countdown into seconds, reports them through ServerDelegate, and then either
 * restarts the countdown after an opened ad or ends the session and clears the stored
 * KEY_WIFI_STORE setting. Leaving by the back button skips that accounting once.
 */
package vn.ixrivel.openwifi.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.common.network_service.utils.NetworkUtil;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;

@SuppressLint("HandlerLeak")
public class ChromeBrowserActivity extends Activity {

	private static final long COMPLETED_PROGRESS_TIMEOUT_MS = 200;

	/**
	 * Default start page; createWebView replaces it with the KEY_LINK_POLICY extra when the intent
	 * carries extras, and an intent data URL wins over both.
	 */
	private String INITIAL_URL = "http://google.com";
	private WebView mWebView;
	private ImageView mPrevButton;
	private ImageView mNextButton;
	/**
	 * True between onPageStarted and onPageFinished; read through isLoading.
	 */
	private boolean mIsLoading = false;
	private ClipDrawable mProgressDrawable;
	/**
	 * Cleared by onBackPressed so that the next onStop skips the time accounting; onStop sets it
	 * back to true.
	 */
	boolean checkDisconnectWifi = true;
	/**
	 * Set when either banner is opened; it picks the onStop branch and is reset there.
	 */
	boolean isClickAds;

	private LinearLayout mToolbar;
	private EditText mUrlTextView;

	Intent mIntentKillService;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {

		// Back-button exit: only re-arm the flag, no time is reported.
		if (!checkDisconnectWifi) {
			checkDisconnectWifi = true;

		} else {
			if (isClickAds) {
				isClickAds = false;

				// Ad branch: the session continues, so the countdown restarts from minuterWait.
				if (ConstCommon.isServiceRunning) {
					if (ConstCommon.isFirst) {
						// Elapsed seconds are the starting budget minus the remaining
						// minuterService:secondService, e.g. minuterFirst 5 with 3:20 left gives
						// 300 - 200 = 100.
						ConstCommon.totalSecondService = ConstCommon.minuterFirst
								* 60
								- (ConstCommon.minuterService * 60 + ConstCommon.secondService);
						ConstCommon.isFirst = false;
					} else {
						// After the first stop the budget is minuterWait; this branch overwrites
						// the total instead of adding to it.
						ConstCommon.totalSecondService = ConstCommon.minuterWait
								* 60
								- (ConstCommon.minuterService * 60 + ConstCommon.secondService);
					}
					ConstCommon.minuterService = ConstCommon.minuterWait;
					ConstCommon.secondService = 0;
					// Passed a null handler, so no reply reaches this activity's mhandler.
					ServerDelegate.updateTotalTimeShowAd(
							null,
							UtilsCommon
									.getStringSetting(getBaseContext(),
											ConstCommon.KEY_WIFI_STORE),
							String.valueOf(ConstCommon.totalSecondService));
				}

			} else {
				// Non-ad branch: the visit ends.
				if (ConstCommon.isServiceRunning) {
					if (ConstCommon.isFirst) {
						ConstCommon.totalSecondService = ConstCommon.minuterFirst
								* 60
								- (ConstCommon.minuterService * 60 + ConstCommon.secondService);
						ConstCommon.isFirst = false;
					} else {
						// Later stops add this interval to the earlier total, e.g. a total of 100
						// plus minuterWait 2 with 1:30 left adds 120 - 90 = 30, giving 130.
						ConstCommon.totalSecondService += ConstCommon.minuterWait
								* 60
								- (ConstCommon.minuterService * 60 + ConstCommon.secondService);
					}
					ConstCommon.minuterService = ConstCommon.minuterFirst;
					ConstCommon.secondService = 0;
				}

				// Java evaluates the arguments here, before the total and the stored key are
				// cleared below, so the report carries the final values.
				ServerDelegate
						.updateTotalTimeShowAd(
								mhandler,
								UtilsCommon
										.getStringSetting(getBaseContext(),
												ConstCommon.KEY_WIFI_STORE),
								String.valueOf(ConstCommon.totalSecondService));

				// Resetting the shared state blanks the label in setTextDown and lets the next
				// visit start fresh.
				ConstCommon.totalSecondService = 0;
				ConstCommon.isServiceRunning = false;
				UtilsCommon.setStringSetting(getBaseContext(),
						ConstCommon.KEY_WIFI_STORE, "");
				Log.i("Service1", "Kill");
			}
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// onStop runs after this, so it sees the flag as false.
		checkDisconnectWifi = false;
		activityFinish();
	}

	/**
	 * The completed progress is shown in a drawable in the toolbar background.
	 * The drawable level ranges from 0 (nothing completed) to 10000
	 * (everything completed). Once the page is loaded, the level is set to 0
	 * again. The runnable below performs this delayed reset.
	 */
	private Runnable mClearProgressRunnable = new Runnable() {
		public void run() {
			mProgressDrawable.setLevel(0);
		}
	};

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only arg1 0 kills the app; other values are ignored. onStop is the only place that
			// passes this handler.
			if (msg.arg1 == 0) {
				UtilsCommon.killApp(getApplicationContext());
			}
		}
	};

	/**
	 * Refreshes the countdown text on the UI thread once a second, until onDestroy interrupts it.
	 */
	Thread mThread = new Thread(new Runnable() {

		@Override
		public void run() {

			// The update is posted with runOnUiThread because views may only be changed on the
			// main thread.
			while (true) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setTextDown();
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	});

	@Override
	protected void onDestroy() {
		// Stops the countdown loop; an interrupt that arrives outside sleep still ends it, because
		// the next sleep throws at once while the interrupted flag is set.
		mThread.interrupt();
		super.onDestroy();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chrome_browser);

		checkDisconnectWifi = true;
		createWebView();

		isClickAds = false;

		// Makes the next onStop the first one, measured against minuterFirst.
		ConstCommon.isFirst = true;

		mToolbar = (LinearLayout) findViewById(R.id.toolbar);
		// The layout must give the toolbar a ClipDrawable background, or this cast throws.
		mProgressDrawable = (ClipDrawable) mToolbar.getBackground();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		initializeUrlField();
		initializeNavigationButtons();

		// Check if the URL was provided by the launching intent (otherwise
		// INITIAL_URL is loaded)
		String url = getUrlFromIntent(getIntent());
		// isEmpty covers both a null intent and an intent without data.
		if (TextUtils.isEmpty(url)) {
			url = INITIAL_URL;
		}
		// When offline nothing loads, but the URL field still shows the target.
		if (NetworkUtil.checkNetWork(getApplicationContext()))
			mWebView.loadUrl(url);
		else
			Toast.makeText(this, getString(R.string.not_connect_internet),
					Toast.LENGTH_LONG).show();
		mUrlTextView.setText(url);

		AdView adViewBanner = (AdView) findViewById(R.id.app_admob_banner);

		// The same request also loads the footer banner.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("923E9918DEA0C4373465703874571545").build();
		adViewBanner.loadAd(adRequest);

		adViewBanner.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// Makes the next onStop take the ad branch and restart the countdown instead of
				// ending the session.
				isClickAds = true;
				ServerDelegate
						.updateTotalTimeClickAd(
								null,
								UtilsCommon
										.getStringSetting(
												ChromeBrowserActivity.this
														.getBaseContext(),
												ConstCommon.KEY_WIFI_STORE));
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.i("Service1", UtilsCommon.getStringSetting(
						ChromeBrowserActivity.this.getBaseContext(),
						ConstCommon.KEY_WIFI_STORE));

				// A non-empty stored KEY_WIFI_STORE value turns the countdown on, and the thread
				// then starts showing it.
				if (!UtilsCommon.getStringSetting(ChromeBrowserActivity.this,
						ConstCommon.KEY_WIFI_STORE).equals("")) {
					ConstCommon.isServiceRunning = true;
				}
			}
		});

		AdView adViewFooter = (AdView) findViewById(R.id.app_admob_footer);
		adViewFooter.loadAd(adRequest);
		// Same listener logic as the top banner.
		adViewFooter.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				isClickAds = true;

				ServerDelegate
						.updateTotalTimeClickAd(
								null,
								UtilsCommon
										.getStringSetting(
												ChromeBrowserActivity.this
														.getBaseContext(),
												ConstCommon.KEY_WIFI_STORE));
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.i("Service1", UtilsCommon.getStringSetting(
						ChromeBrowserActivity.this.getBaseContext(),
						ConstCommon.KEY_WIFI_STORE));

				if (!UtilsCommon.getStringSetting(ChromeBrowserActivity.this,
						ConstCommon.KEY_WIFI_STORE).equals("")) {
					ConstCommon.isServiceRunning = true;
				}
			}
		});

		// Started only after initializeUrlField has assigned mTextDown, which setTextDown uses; a
		// Thread can be started just once per instance.
		mThread.start();

		mTextDown.setTypeface(UtilsCommon.getFontCustom(this));

	}

	private TextView mTextDown;

	/**
	 * Builds a zero-padded mm:ss label, e.g. 7 minutes 5 seconds gives 07:05 and 12:30 stays
	 * 12:30; when the service is not running the label is cleared.
	 */
	void setTextDown() {

		String strMinuter = "";
		String strSecond = "";
		String strTime = "";

		if (ConstCommon.isServiceRunning) {

			if (ConstCommon.minuterService > 9) {
				strMinuter += ConstCommon.minuterService;
			} else {
				strMinuter += "0" + ConstCommon.minuterService;
			}

			if (ConstCommon.secondService > 9) {
				strSecond += ConstCommon.secondService;
			} else {
				strSecond += "0" + ConstCommon.secondService;
			}

			strTime = strMinuter + ":" + strSecond;
		}

		mTextDown.setText(strTime);
	}

	@SuppressWarnings("deprecation")
	private void createWebView() {
		try {
			// Without extras the call throws and the default is kept; a bundle lacking the key
			// gives null, which onCreate uses only when the intent has no data.
			INITIAL_URL = getIntent().getExtras().getString(
					ConstCommon.KEY_LINK_POLICY);
		} catch (Exception e) {
		}

		mWebView = (WebView) findViewById(R.id.web_view);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The null check covers a callback that arrives before initializeUrlField has
				// assigned the field.
				mIsLoading = true;
				if (mUrlTextView != null) {
					mUrlTextView.setText(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mIsLoading = false;
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				String username = null;
				String password = null;

				boolean reuseHttpAuthUsernamePassword = handler
						.useHttpAuthUsernamePassword();

				// The handler proceeds only with a stored username and password pair; else the request
				// is cancelled.
				if (reuseHttpAuthUsernamePassword && view != null) {
					String[] credentials = view.getHttpAuthUsernamePassword(
							host, realm);
					if (credentials != null && credentials.length == 2) {
						username = credentials[0];
						password = credentials[1];
					}
				}

				if (username != null && password != null) {
					handler.proceed(username, password);
				} else {
					handler.cancel();
				}
			}
		};

		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Clear the previous progress immediately
				mToolbar.removeCallbacks(mClearProgressRunnable);
				// WebView progress 0 to 100 maps onto the 0 to 10000 drawable level, e.g. 45
				// becomes 4500.
				mProgressDrawable.setLevel(newProgress * 100);
				if (newProgress == 100) {
					// Post the clear progress with a delay so the user sees the
					// complete
					// setting.
					mToolbar.postDelayed(mClearProgressRunnable,
							COMPLETED_PROGRESS_TIMEOUT_MS);

				}
			}
		};

		mWebView.setWebViewClient(client);
		mWebView.setWebChromeClient(chromeClient);

	}

	private static String getUrlFromIntent(Intent intent) {
		// Gives the intent's data URI as a string, or null when there is no intent.
		return intent != null ? intent.getDataString() : null;
	}

	private void setKeyboardVisibilityForUrl(boolean visible) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			imm.showSoftInput(mUrlTextView, InputMethodManager.SHOW_IMPLICIT);
		} else {

			imm.hideSoftInputFromWindow(mUrlTextView.getWindowToken(), 0);
		}
	}

	private void initializeUrlField() {
		mUrlTextView = (EditText) findViewById(R.id.url);

		mUrlTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts the IME Go action or a hardware Enter key-down; the key-up of the same
				// press falls through and returns false.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
									.getAction() == KeyEvent.ACTION_DOWN)) {
					if (NetworkUtil.checkNetWork(getApplicationContext())) {
						// Drops the whole cache, disk files included, before each typed load.
						mWebView.clearCache(true);
						// The typed URL is passed through formartUrl before
						// loading.
						mWebView.loadUrl(UtilsCommon.formartUrl(mUrlTextView
								.getText().toString()));
					} else {
						Toast.makeText(
								ChromeBrowserActivity.this,
								getString(R.string.not_connect_internet),
								Toast.LENGTH_LONG).show();
					}
					// Clear the input focus to hide keyboard after click GO
					mUrlTextView.clearFocus();
					setKeyboardVisibilityForUrl(false);
					mWebView.requestFocus();
					Log.i("TimeDown", "true");
					// Returning true consumes the action so the editor does not handle it again.
					return true;
				}
				Log.i("TimeDown", "false");
				return false;
			}
		});
		mUrlTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setKeyboardVisibilityForUrl(hasFocus);
				// These buttons are assigned by initializeNavigationButtons, which onCreate calls
				// right after this method.
				mNextButton.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
				mPrevButton.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
				if (!hasFocus) {
					// Make sure the right URL is displayed in cased it has
					// been changed
					// while the keyboard is showing
					mUrlTextView.setText(mWebView.getUrl());
				}

			}
		});

		// mThread and the typeface call in onCreate both depend on this assignment.
		mTextDown = (TextView) findViewById(R.id.chrome_text_time_down);
	}

	private void initializeNavigationButtons() {
		mPrevButton = (ImageView) findViewById(R.id.prev);
		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history a tap does nothing.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}

		});

		mNextButton = (ImageView) findViewById(R.id.next);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
	}

	public WebView getWebView() {
		return mWebView;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	void activityFinish() {
		// Called right after finish so it replaces the default exit animation.
		finish();
		overridePendingTransition(R.drawable.activity_transaction_trans_right_in,
				R.drawable.activity_transaction_trans_right_out);
	}

}
