/*
 * Holds process-wide state for the app and configures the web view that the main activity shows.
 * onCreate records the start time, publishes the singleton, registers a screen on/off receiver
 * that relocks the activity's account, and installs a crash handler that schedules a relaunch.
 * setup must be called with the activity before the view loads content: it stores the activity
 * that every callback here later calls into, then installs chrome, page, download and touch
 * handlers. In custom mode, links are routed to native viewers and some resource requests are
 * answered locally; otherwise most hooks keep default behaviour, apart from collecting video URLs.
 */
package com.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.permissions.PermissionCallback;
import com.permissions.PermissionManager;
import com.utils.AppUtils;
import com.lite.reddit.R;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;

public class AppController extends Application {

	/**
	 * Set by setup; the screen receiver drops broadcasts while it is null, but the web callbacks
	 * use it without checking.
	 */
	MainActivity activity;

	/**
	 * Assigned in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static AppController instance;
	private static Context appContext;
	private long startTime;
	/**
	 * Index into FilterPatterns.refreshDelays; advanceDelayIndex moves it forward, getRefreshDelay
	 * clamps it to the last entry, and no method in this class resets it.
	 */
	private int delayIndex = 0;

	/**
	 * Set through setMode; values 1 and 2 count as night mode, which picks the stylesheet served
	 * for compact pages.
	 */
	private int mode;
	private boolean foreground;
	/**
	 * The handler that was installed before onCreate replaced it; the crash handler forwards every
	 * uncaught exception to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable t) {

			// Schedules MainActivity to start 15000 ms of elapsed realtime after the crash, waking
			// the device if needed, then runs the previous handler and ends the process with
			// status 2. FLAG_ONE_SHOT means the pending intent can be sent only once.
			PendingIntent restartIntent = PendingIntent.getActivity(getBaseContext(), 192837, new Intent(getBaseContext() , MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, restartIntent);
			defaultHandler.uncaughtException(thread , t);

			System.exit(2);

		}
	};
	public boolean isNightMode() {
		return (mode == 1 ||
				mode == 2);
	}

	/**
	 * Reads the delay at delayIndex after clamping the index, and never returns less than 60000
	 * ms. For example, with three entries and delayIndex 5 the index becomes 2; if that entry were
	 * 30000, 60000 would be returned.
	 */
	public long getRefreshDelay() {
		long delay = 60000;
		if(delayIndex >= FilterPatterns.refreshDelays.length) {
			delayIndex = FilterPatterns.refreshDelays.length - 1;
		}

		delay = FilterPatterns.refreshDelays[delayIndex];
		if(delay < 60000) {
			delay = 60000;
		}

		return delay;
	}

	public void advanceDelayIndex() {
		delayIndex++;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		startTime = System.currentTimeMillis();
		appContext = getApplicationContext();
		instance = this;

		// Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
		// is registered here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// Must be read before the next line replaces it, otherwise the crash handler would forward
		// to itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Screen off calls relockAccount(true) and screen on calls relockAccount(false).
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity == null) {
				return;
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				activity.relockAccount(true);

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				activity.relockAccount(false);

			}
		}
	};
	/**
	 * Stores mainActivity in the shared activity field first, because every handler installed
	 * below calls into it, then applies the web settings. customMode is captured by the anonymous
	 * classes, so a different mode takes effect only if setup runs again; userAgent replaces the
	 * view's default user agent.
	 */
	@JavascriptInterface
	public void setup(final WebView webView, final MainActivity mainActivity,
					  String userAgent, final boolean customMode) {
		this.activity = mainActivity;
		webView.setWebChromeClient(new WebChromeClient() {

			// Hidden chooser overloads used by pre-Lollipop WebViews; the shorter forms fill in an
			// empty accept type and "filesystem" capture, and all end in the activity's chooser.
			public void openFileChooser( ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
				openFileChooser(uploadMsg, acceptType, "filesystem");
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				activity.openFileChooser(uploadMsg,acceptType,capture);
			}

			// For Lollipop 5.0+ Devices
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				String finalAcceptType = "";
				for(int i = 0; i < acceptTypes.length; i++) {
					if(acceptTypes[i] != null && acceptTypes[i].length() != 0) {
						finalAcceptType += acceptTypes[i] + ";";
					}
				}
				if(finalAcceptType.length() == 0) {
					finalAcceptType = "*/*";
				}

				// Adapts the single-Uri chooser result to the multi-Uri callback
				ValueCallback<Uri> uploadMsg = new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						deliverUri(value);
					}

					public void deliverUri(Uri uri) {
						// A null chooser result is passed on as null rather than as an empty
						// array.
						final Uri[] uris = uri == null ? null : new Uri[]{uri};
						filePathCallback.onReceiveValue(uris);
					}
				};

				activity.openFileChooser(uploadMsg, finalAcceptType, "filesystem");
				// Returning true tells WebView the app now owns filePathCallback and will invoke
				// it.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				activity.updateProgress(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Outside custom mode, titles only get the default handling.
				if(!customMode) {
					super.onReceivedTitle(view, title);
					return;
				}
				// Any title other than "no_title" triggers refreshWebView with 0;
				// showInterstitialIfDue runs for every title in custom mode.
				if(!title.equals("no_title")) {
					activity.refreshWebView(view, 0);
				}
				activity.showInterstitialIfDue();
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true makes the page's alert wait until confirm is called; the dialog
				// cannot be cancelled, so OK is the only way to dismiss it.
				new AlertDialog.Builder(activity)
						.setTitle(null)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();

				return true;
			};

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Each button resolves the JsResult once; with cancelling disabled, the page's
				// confirm() stays pending until one is pressed.
				new AlertDialog.Builder(activity)
						.setTitle(null)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setCancelable(false)
						.create()
						.show();

				return true;
			};

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

				// The runtime location permission is requested first; only when it is granted is
				// the user asked whether this origin may use location.
				final String[] permissions = {
						Manifest.permission.ACCESS_FINE_LOCATION
				};

				// Show prompt to request necessary permissions
				PermissionManager.getInstance().requestPermissions(activity, permissions,
					new PermissionCallback() {
						@Override
						public void onGranted() {
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

							builder.setTitle(activity.getString(R.string.location));
							// Origins longer than 50 characters are cut to their first 50 plus
							// "..." before the message text is appended.
							builder
									.setMessage((origin.length() > 50 ? origin.subSequence(0, 50) + "..." : origin) + activity.getString(R.string.message_location))
									.setCancelable(true).setPositiveButton(activity.getString(R.string.action_allow), new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											// The third argument asks WebView to retain the
											// decision for this origin.
											callback.invoke(origin, true, true);
										}
									}).setNegativeButton(activity.getString(R.string.action_dont_allow), new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											callback.invoke(origin, false, true);
										}
									});

							android.support.v7.app.AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}

						@Override
						public void onDenied(String permission) {
							// The activity's own dialog appears only when the system will no
							// longer show a rationale, typically after a permanent denial.
							if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
								activity.showPermissionDialog();
							}
						}
					}
				);
			}
		});

		webView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(customMode) {
					// Page starts are logged only in custom mode.
					AppUtils.logEvent(activity, "onPageStarted", url);
				}

				super.onPageStarted(view, url, favicon);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Called on a WebView background thread for each resource. Outside custom mode it
				// only records video URLs and loads everything normally.
				String url = request.getUrl().toString();

				if(!customMode) {
                    if (AppUtils.isVideoUrl(url)) {
                        activity.addVideoUrl(url);
                    }
                    return super.shouldInterceptRequest(view, request);
				}

				// String.matches needs the whole URL to match, and the first matching pattern
				// wins: compact CSS gets the activity's stylesheet for the current night mode,
				// while static images and analytics get an empty body so nothing is fetched.
				if(url.matches(FilterPatterns.compactCssPattern)) {
					ByteArrayInputStream cssInput = new ByteArrayInputStream(activity.getCss(isNightMode()).getBytes());
					return new WebResourceResponse("text/css", "utf-8", cssInput);
				} else if(url.matches(FilterPatterns.staticImagePattern)) {
					return new WebResourceResponse("image/png", "utf-8", new ByteArrayInputStream("".getBytes()));
				} else if(url.matches(FilterPatterns.analyticsPattern)) {
					return new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream("".getBytes()));
				}
				return super.shouldInterceptRequest(view, request);
			}

			@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Overload for older WebViews that pass a String URL; a null response means load
				// normally. Its pattern order matches the request-based overload, so the two must
				// change together.
				WebResourceResponse response = null;
				if(!customMode) {
                    if (AppUtils.isVideoUrl(url)) {
                        activity.addVideoUrl(url);
                    }
                    return response;
				}

				if(url.matches(FilterPatterns.compactCssPattern)) {
					ByteArrayInputStream cssInput = new ByteArrayInputStream(activity.getCss(isNightMode()).getBytes());
					response = new WebResourceResponse("text/css", "utf-8", cssInput);
				} else if(url.matches(FilterPatterns.staticImagePattern)) {
					response = new WebResourceResponse("image/png", "utf-8", new ByteArrayInputStream("".getBytes()));
				} else if(url.matches(FilterPatterns.analyticsPattern)) {
					response = new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream("".getBytes()));
				}
				return response;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(!customMode) {
					super.onPageFinished(view, url);
					return;
				}

				super.onPageFinished(view, url);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String mainUrl = request.getUrl().toString();
				// True from handleUrl means the app took over the navigation; otherwise WebView's
				// default decides.
				return handleUrl(view, mainUrl)
						|| super.shouldOverrideUrlLoading(view,request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String mainUrl) {
				return handleUrl(view, mainUrl)
						|| super.shouldOverrideUrlLoading(view, mainUrl);
			}

			public boolean handleUrl(WebView view, String mainUrl) {
				if(!customMode) {
                    return false;
				}
				if(mainUrl.contains("out.reddit.com")) {
					try {
						// The decoded link carries its target between "url=" and "&token=", so
						// "...url=X&token=Y" yields X. If decoding or slicing throws, mainUrl
						// keeps the original link.
						String decodedUrl = URLDecoder.decode(mainUrl, "UTF-8");
						int startIndex = decodedUrl.indexOf("url=");
						int endIndex = decodedUrl.indexOf("&token=");
						mainUrl = decodedUrl.substring(startIndex + "url=".length(), endIndex);
					} catch (Exception e) {
					}
				}

				/*
				* Check if Youtube
				*/
				if(AppUtils.isYoutubeUrl(mainUrl)) {
					try {
						String id = Uri.parse(mainUrl).getQueryParameter("v");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id != null ? "vnd.youtube://" + id : mainUrl));
						activity.startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainUrl));
						activity.startActivity(intent);
					}
					return true;
				}
				/*
				* Check if image
				*/
				else if(AppUtils.isImageUrl(mainUrl)
                        || mainUrl.contains("reddituploads.com")) {
					activity.viewPhoto(mainUrl);

					return true;
				} else if(AppUtils.isVideoUrl(mainUrl)) {
					// Links ending in .gifv are rewritten to .mp4 before playback; other video
					// URLs pass through unchanged.
					mainUrl = mainUrl.replace(".gifv", ".mp4");
					activity.showVideoPlayer(mainUrl);
					return true;
				} else if(!mainUrl.contains("reddit.com")) {
					activity.openRightDrawer(mainUrl);
					return true;
				} else {
					// Compact pages and i.reddit.com links load in place.
					if(mainUrl.contains(".compact")) {
						return false;
					}

					if(mainUrl.contains("/i.reddit.com") || !mainUrl.contains("reddit.com")) {
						return false;
					} else {
						mainUrl = mainUrl.replace("https://www.reddit.com", "https://i.reddit.com");

						activity.loadMainUrl(mainUrl);
						return true;
					}
				}
			}
		});



		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Asks before every download; the title shows the URL, and AppUtils.isVideoUrl
				// tells downloadFile whether the file is a video.
				new android.support.v7.app.AlertDialog.Builder(activity)
						.setTitle(url)
						.setMessage("Do you want to download this file?")
						.setPositiveButton("Download", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								activity.downloadFile(url, AppUtils.isVideoUrl(url),  null);
								dialog.dismiss();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});

		webView.setHorizontalScrollBarEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);

		// Page scripts reach the activity's @JavascriptInterface methods as window.android, which
		// works only because JavaScript is enabled above.
		webView.addJavascriptInterface(activity, "android");
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUserAgentString(userAgent);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBlockNetworkImage(false);

        webView.getSettings().setGeolocationEnabled(true);
        // Stores the geolocation decisions retained by the prompt above under the app's files
        // directory.
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        webView.setBackgroundColor(Color.parseColor("#d2d2d2"));

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);

		webView.getSettings().setAllowFileAccess(true);


		if(customMode) {
			// The "keyFont" preference defaults to 2, which setTextZoom2 maps to 100%; it is
			// applied only in custom mode.
			setTextZoom2(webView, AppUtils.getPrefInt(getApplicationContext(), "keyFont", 2));
		}

		// A single detector is kept for the view because the long-press listener carries state
		// from one gesture to the next.
		@SuppressWarnings("deprecation")

		final GestureDetector detector = new GestureDetector(getApplicationContext(), new LongPressListener(webView, customMode));

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events are only observed: returning false leaves scrolling, clicks and selection
				// to the web view.
				detector.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * Maps a step from 0 to 10 to a text zoom percentage, in steps of 5 from 90 up to 130 at step
	 * 8, then 140 and 150. Any other value gives 100.
	 */
	@SuppressLint("NewApi") public void setTextZoom2(WebView webView, int keyFont) {
		switch(keyFont) {
			case 0:
				webView.getSettings().setTextZoom(90);
				break;
			case 1:
				webView.getSettings().setTextZoom(95);
				break;
			case 2:
				webView.getSettings().setTextZoom(100);
				break;
			case 3:
				webView.getSettings().setTextZoom(105);
				break;
			case 4:
				webView.getSettings().setTextZoom(110);
				break;
			case 5:
				webView.getSettings().setTextZoom(115);
				break;
			case 6:
				webView.getSettings().setTextZoom(120);
				break;
			case 7:
				webView.getSettings().setTextZoom(125);
				break;
			case 8:
				webView.getSettings().setTextZoom(130);
				break;
			case 9:
				webView.getSettings().setTextZoom(140);
				break;
			case 10:
				webView.getSettings().setTextZoom(150);
				break;
			default:
				webView.getSettings().setTextZoom(100);
				break;
		}
	}

	/**
	 * Saves the scroll position on a long press. onShowPress re-arms the flag and onDoubleTapEvent
	 * clears it, so a long press that follows a double-tap event is ignored until the next shown
	 * press.
	 */
	private class LongPressListener extends GestureDetector.SimpleOnGestureListener {

		WebView webView;
        boolean customMode;

		private boolean longPressArmed = true;

		public LongPressListener(WebView webView, boolean customMode) {
			super();
			this.webView = webView;
            this.customMode = customMode;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (longPressArmed) {
				// Divides touch coordinates by the page scale to get content coordinates; a press
				// at x=300 with scale 1.5 passes 200.
				float scale = webView.getScale();
				int x = (int) (e.getX() / scale);
				int y = (int) (e.getY() / scale);

				activity.saveScrollPosition(webView, x, y);
			}
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			longPressArmed = false;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			longPressArmed = true;
		}
	}

	public boolean isForeground() {
		return foreground;
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

    public void setMode(int mode) {
        this.mode = mode;
    }
}
