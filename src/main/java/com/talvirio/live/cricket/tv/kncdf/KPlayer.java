/*
 * Resolves a stream address passed in the launching intent and hands the result to an external
 * video player app. A marker inside the address picks the route: "ebound-" may append a code
 * fetched over HTTP with basic auth, "web_3_" scrapes a link from a web page by CSS selector,
 * "xmtv-" goes to one player and anything else to another. The videourl field carries the address
 * through each step, and a static progress dialog covers the resolution and is dismissed before
 * playback or on exit. Leaving by back press also starts loading an interstitial ad that shows
 * itself once loaded.
 */
package com.talvirio.live.cricket.tv.kncdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talvirio.live.cricket.tv.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class KPlayer extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * Static, so onDestroy and onBackPressed dismiss whichever dialog was shown last, even one
	 * created by another instance.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Rewritten in place by each resolution step; PlayVideo reads whatever it holds at the end.
	 */
	String videourl;
	String eboundCode;
	private InterstitialAd interstitial;
	AsyncHttpClient httpClient;
	Boolean showAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv);
		showAd = false;
		videourl = getIntent().getExtras().getString("url");
		progressDialog = ProgressDialog.show(this, "", "Loading...", false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog while resolving finishes the activity through onCancel.
		progressDialog.setOnCancelListener(this);
		if (videourl != null) {
			videourl = videourl.trim();
		}
		if (videourl.contains("ebound-")) {
			videourl = videourl.replace("ebound-", "");
			new EboundCodeTask().execute();
		} else if (videourl.contains("web_3_")) {
			final String webUrl = videourl.split("_3_")[1];
			final String selector = videourl.split("_3_")[2];
			final int index = Integer.parseInt(videourl.split("_3_")[3]);
			// The page is fetched off the main thread, where the platform refuses network calls.
			new Thread(new Runnable() {
				public void run() {
					getChannelUrlFromWeb(webUrl, selector, index);
				}
			}).start();
		} else if (videourl.contains("xmtv-")) {
			// This branch skips PlayVideo, so it dismisses the dialog itself.
			videourl = videourl.replace("xmtv-", "");
			progressDialog.dismiss();
			playXmtvVideo();
		} else {
			PlayVideo();
		}
	}

	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
		// Coming back here after the external player has opened closes this screen through
		// onBackPressed, which also starts the ad load.
		KPlayer.this.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
		// Runs after the activity has begun finishing; the listener shows the ad only once it has
		// loaded.
		loadPopupAd();
	}

	private void loadPopupAd() {
		if (((KGlobal) getApplication()).getInsertialAdUnit() != null
				&& !((KGlobal) getApplication()).getInsertialAdUnit().equals("")) {
			interstitial = new InterstitialAd(KPlayer.this);
			interstitial.setAdUnitId(((KGlobal) getApplication()).getInsertialAdUnit());
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					displayInterstitial();
				}
			});
		}
	}

	private void displayInterstitial() {
		// Reached from onAdLoaded, so it normally shows; otherwise it starts another load.
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			loadPopupAd();
		}
	}

	private void PlayVideo() {
		if (videourl != null) {
			videourl = videourl.trim();
		}
		progressDialog.dismiss();
		MXPlayerPlayUri("", videourl);
	}

	/**
	 * Only moves fetchEboundCode off the main thread; the returned string is not used and every
	 * callback is empty.
	 */
	private class EboundCodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			eboundCode = fetchEboundCode();
			return eboundCode;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	public String fetchEboundCode() {
		// The part before "tokenn-" is the base stream URL. The part after, if any, must hold
		// three comma-separated fields.
		String[] parts = videourl.split("tokenn-", -1);
		String token = parts.length > 1 ? parts[1] : null;
		videourl = parts[0];
		if (token != null && !token.equals("")) {
			// token format: "<url>,<user>,<password>"
			httpClient = new AsyncHttpClient();
			httpClient.setBasicAuth(token.split(",")[1], token.split(",")[2]);
			// The request is only started here; the return below runs before it finishes, so it
			// does not carry the fetched code.
			runOnUiThread(new Runnable() {
				public void run() {
					httpClient.get(token.split(",")[0], new AsyncHttpResponseHandler() {
						// On failure the base address plays without any code.
						public void onFailure(Throwable error, String content) {
							PlayVideo();
						}

						public void onSuccess(String response) {
							eboundCode = response;
							videourl = videourl + eboundCode;
							PlayVideo();
						}
					});

				}
			});
			return eboundCode;
		} else {
			// This runs in the background task, and PlayVideo may show a dialog.
			runOnUiThread(new Runnable() {
				public void run() {
					PlayVideo();
				}
			});
			return "";
		}
	}

	private void getChannelUrlFromWeb(String webUrl, String selector, int index) {
		// Called on a background thread; PlayVideo may show a dialog, so it runs on the UI thread.
		Runnable play = new Runnable() {
			public void run() {
				PlayVideo();
			}
		};
		try {
			Document doc = Jsoup.connect(webUrl).get();
			Elements links = doc.select(selector);
			// Fewer matches than index + 1 throws, which the catch below turns into an empty
			// address.
			videourl = links.get(index).attr("href");
			runOnUiThread(play);
		} catch (Throwable t) {
			// Any error, network or parsing, still ends in PlayVideo, here with an empty address.
			videourl = "";
			runOnUiThread(play);
			t.printStackTrace();
		}
	}

	public static boolean isXMTVPlayerAvailable(Context context) {
		// Installed means the package lookup succeeds; NameNotFoundException leaves the result
		// false.
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.xmtvplayer.watch.live.streams", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return app_installed;
	}

	public static void XMTVInstall(final Context context, String Title, String Message, final String url) {
		new AlertDialog.Builder(context).setTitle(Title).setMessage(Message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets the store page open even when the context is not an
						// activity; the negative button just closes the dialog.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(android.R.drawable.ic_dialog_info).show();
	}

	public void XMTVPlayerPlayUri(String Title, String uri) {
		Bundle bnd = new Bundle();
		// Extras read by the external player; the path is the address to play.
		bnd.putString("path", uri);
		bnd.putString("name", Title);
		bnd.putBoolean("HiddenMode", true);
		bnd.putBoolean("NoExitPrompt", true);
		bnd.putBoolean("HideBufferLine", true);
		Intent intent = new Intent();
		intent.setClassName("com.xmtvplayer.watch.live.streams", "org.zeipel.videoplayer.XMTVPlayer");
		intent.putExtras(bnd);
		// Request code 100; no result handling is shown in this activity.
		startActivityForResult(intent, 100);
	}

	public void playXmtvVideo() {
		// Without the player installed, the user is offered its store page instead of playback.
		if (!isXMTVPlayerAvailable(KPlayer.this)) {
			String url = "market://details?id=com.xmtvplayer.watch.live.streams";
			String message = "to play this stream you need XMTV player, pressing OK will redirect you to play store";
			String Title = "Install XMTV";
			XMTVInstall(KPlayer.this, Title, message, url);
		} else {
			XMTVPlayerPlayUri("", videourl);
		}
	}

	public static boolean isMXPlayerAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return app_installed;
	}

	public static void MXPlayerInstall(final Context context, String Title, String Message, final String url) {
		// Same prompt and store redirect as XMTVInstall, taking the title, message and store
		// address from the caller.
		new AlertDialog.Builder(context).setTitle(Title).setMessage(Message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(android.R.drawable.ic_dialog_info).show();
	}

	public void MXPlayerPlayUri(String Title, String uri) {
		// When the player is missing, the install prompt is shown through XMTVInstall, whose body
		// matches MXPlayerInstall.
		if (!isMXPlayerAvailable(KPlayer.this)) {
			String url = "market://details?id=com.mxtech.videoplayer.ad";
			String message = "to play this stream you need MX Player, pressing OK will redirect you to store";
			String Title1 = "Install MX Player";
			XMTVInstall(KPlayer.this, Title1, message, url);
		} else {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri videoUri = Uri.parse(uri);
			// Naming both class and package targets that one app's screen directly, so no app
			// chooser appears.
			intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
			intent.setData(videoUri);
			intent.setPackage("com.mxtech.videoplayer.ad");
			startActivity(intent);
		}
	}
}
