/*
 * Main screen that shows either a web page or a channel list, depending on the flag string held in
 * KGlobal. For the list, it loads NewJanu rows from Parse into five parallel static arrays indexed
 * by list position and shows the names through KMobileArrayAdapter. A tap on a row without a link
 * value opens a market details page when promotion is positive, and otherwise starts KPlayer with
 * the row's URL. It also requests an interstitial ad, shows it as soon as it loads, and replaces
 * Back with a rate-or-exit dialog.
 */
package com.talvirio.live.cricket.tv.kncdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talvirio.live.cricket.tv.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class KList extends Activity {
	ListView listView;
    /**
     * These arrays are refilled together in the query callback and share one index per row.
     * Because they are static, they outlive this activity instance.
     */
    static String[] channelList = null;	// List for channel names
    static String[] linksList = null;	// list for m3u8 urls from parse.com
    static int[] proList = null;
    static String[] newLinksList=null;	// list for links from parse.com
    static String[] keysList = null;	// list for keys
    /**
     * This stays null unless loadPopupAd finds an ad unit and the flag allows ads.
     */
    private InterstitialAd interstitial;
    /**
     * The web page loader and the channel loader share this dialog; each onCreate path creates
     * just one.
     */
    static private ProgressDialog progressDialog;
    AlertDialog.Builder builder;
    Intent rateAppIntent = null;
    WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The ad request starts before either view is chosen, so it runs in both the web and list
        // modes.
        loadPopupAd();
         webView = findViewById(R.id.webView1); 
        listView = findViewById(R.id.channels_list);
        listView.setFastScrollEnabled(true);
        listView.setClickable(true);
	         // The value "V6" switches to the web view. The flag is null when Android restores this
	         // screen without the splash; that shows the list.
	         if("V6".equals(((KGlobal)getApplication()).getIsInReview()))
			{
	        	 listView.setVisibility(View.GONE);
	        	 webView.setVisibility(View.VISIBLE);
	        	 loadWebViewData();
			}
			else
			{
				 webView.setVisibility(View.GONE);
				 listView.setVisibility(View.VISIBLE);
		        // Only the list path checks connectivity here; the web page loads without this
		        // check.
		        if(hasConnection())
		        {
		        	 loadChannelsListFromParse();	// Load channels list from parse.com
		        }
		        else
				{
		        	showInternetError();
				}
			}
       
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	if(builder!=null)
    	{
    		builder=null;
    	}
    }
    @Override
    public void onBackPressed() 
    {
    	// Super is never called, so Back closes this screen only through the dialog's Exit button,
    	// or directly when no app handles the market URI.
    	customOnBack();
    }
    
    public void customOnBack()
    {
        // The market URI names this app's own package; if queryIntentActivities finds no handler,
        // the activity simply finishes.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) 
        {
        	 showDialog(this, "Feedback","Kindly rate 5 star and give your feedback. Positive ratings motivate us to improve the app" );      
        }else{
        	finish();
        }

    }

    /**
     * The local builder shadows the field of the same name. Feedback starts whatever rateAppIntent
     * holds and leaves this screen open underneath; Exit finishes it.
     */
    public void showDialog(Activity activity, String title, CharSequence message) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    if (title != null) 
	    {
	    	builder.setTitle(title);
	    }
	    builder.setMessage(message);	
	    builder.setPositiveButton("Feedback", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	startActivity(rateAppIntent);
	        }
	    });
	    
	    builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	finish();
	        }
	    });
	    
	    builder.show();
	}
    
    /**
     * Unlike the offline-tap dialog further down, this OK button finishes the activity.
     */
    private void showInternetError()
    {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Internet Connection Error!");
    		builder.setMessage("Something went wrong with your internet connection. Please check your settings and try again.");
    		
    		
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	            @Override
    	            public void onClick(DialogInterface dialog, int id) 
    	            {
    	            	KList.this.finish();
    	            }
    	        });
    		
    		builder.show();
    	
    }
    
    private void loadWebViewData()
    {
    	// The dialog cannot be cancelled, so it stays until the page reports full progress or an
    	// error.
    	progressDialog=ProgressDialog.show(this, "", "Loading Data...", true);
        progressDialog.setCancelable(false);
    	WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
         
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The limit is 1024*1024*8 = 8,388,608 bytes, that is 8 MB.
        webSettings.setAppCacheMaxSize(1024*1024*8);
		
		webView.setWebChromeClient(new WebChromeClient()
	    {
	      public void onProgressChanged(WebView view, int newProgress)
	      {
	        // Progress values run from 0 to 100, so 100 marks a fully loaded page.
	        if (newProgress == 100)
	          progressDialog.dismiss();
	      }
	    });
		webView.setWebViewClient(new WebViewClient()
	    {
	      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	      {
	        // The error description appears as a long toast and the dialog is dismissed, so a
	        // failed load does not leave the screen blocked.
	        Toast.makeText(KList.this, description, Toast.LENGTH_LONG).show();
	        progressDialog.dismiss();
	      }
	    });
		
		webView.loadUrl("http://m.ibnlive.com/cricketnext/fixture/");
    }
    
    /**
     * Loads up to 500 rows whose promotion is not -1, sorted by RowNumber. Anything past 500
     * matching rows is not listed.
     */
    private void loadChannelsListFromParse()
    {
        progressDialog=ProgressDialog.show(this, "", "Loading Channels...", true);
        progressDialog.setCancelable(false);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("NewJanu");
        query.whereNotEqualTo("promotion",-1);	// Rows with promotion -1 are not shown
        query.orderByAscending("RowNumber");	// Row number field orders the list
        query.setLimit(500);	//sending 500 limit
        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> channelRows, ParseException e) 
            {
                if (e == null) 
                {
                    // Each array is sized to the row count, so zero rows give empty arrays and an
                    // empty list.
                    channelList = new String[channelRows.size()];
                    linksList = new String[channelRows.size()]; 
                    newLinksList = new String[channelRows.size()];
                    keysList = new String[channelRows.size()]; 
                    proList = new  int[channelRows.size()];                          
                    for (int i = 0; i < channelRows.size(); i++)
                    {  
                        channelList[i] = channelRows.get(i).getString("name");   // Get Channel Name
                        linksList[i] = channelRows.get(i).getString("streamingUrl");
                        // Every returned row needs a numeric promotion value, because getNumber's
                        // result is unboxed here.
                        proList[i] = channelRows.get(i).getNumber("promotion").intValue();
                        // A row without a link gets "no" in both arrays, which is the marker the
                        // tap handler checks.
                        if(channelRows.get(i).getString("link")!=null)
                        {
                        	newLinksList[i] = channelRows.get(i).getString("link");
                        	keysList[i] = channelRows.get(i).getString("key");
                        }
                        else
                        {
                        	newLinksList[i] = "no";
                        	keysList[i] = "no";
                        }
                    }
                    // The adapter receives only the names; the tapped position indexes all five
                    // arrays.
                    listView.setAdapter(new KMobileArrayAdapter(KList.this, channelList));
                    progressDialog.dismiss();
		            	// The listener is attached only after the arrays are filled, so a tap
		            	// cannot read them early.
		            	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                @Override
		                public void onItemClick(AdapterView<?> parent, View view,int position, long id)
		                {
		                	  // Connectivity is checked again at tap time, since the list may stay
		                	  // open after the network drops.
		                	  if(hasConnection())
		                      {
		                    	  	try
		                    	  	{
		                    	  		// Only rows marked "no" react to a tap. For example,
		                    	  		// promotion 3 opens the market page for the package id
		                    	  		// stored in streamingUrl, while promotion 0 plays that URL
		                    	  		// in KPlayer.
		                    	  		if(newLinksList[position].equals("no"))
		                    	  		{
		                    	  			if(proList[position] > 0)
		                    	  			{
		                    	  				Uri uri = Uri.parse("market://details?id=" + linksList[position]);
		                    	  				// This overwrites rateAppIntent, but customOnBack
		                    	  				// sets it again before its dialog uses it.
		                    	  				rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		                    	  				startActivity(rateAppIntent);
		                    	  			}
		                    	  			else
		                    	  			{
		                    	  				Bundle mBundle = new Bundle();
		                        	            // The stream address is passed to KPlayer under the
		                        	            // key "url".
		                        	            mBundle.putString("url", linksList[position]);
		                        	            Intent it = new Intent(KList.this,KPlayer.class);
		                        	            it.putExtras(mBundle);
		                        	            startActivity(it);
		                    	  			}
		                    	  			
		                    	  		}
		                    	  	}
		                    	  	catch(Exception e)
		                    	  	{
		                    	  		
		                    	  	} 
		                      }	
		                      else
		                      {
			                    	// When offline, a tap gets a dialog whose OK only closes it,
			                    	// so the list stays usable.
			                    	AlertDialog.Builder builder = new AlertDialog.Builder(KList.this);
			                		builder.setTitle("Internet Connection Error!");
			                		builder.setMessage("Something went wrong with your internet connection. Please check your settings and try again.");
			                		
			                		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			            	            @Override
			            	            public void onClick(DialogInterface dialog, int id) 
			            	            {
			           
			            	            }
			            	        });
			                		builder.show();
		                      }
		                }
		            });
                }
                else
                {
                	// On failure, the loading dialog is dismissed first so the error dialog is
                	// visible, and the message is logged under the tag "channels".
                	progressDialog.dismiss();
                	showInternetError();
                    Log.d("channels", "Error: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * Same three-step check as the splash: Wi-Fi, then mobile, then the active network.
     */
    public boolean hasConnection(){
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) 
			return true;
			NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) 
			return true; 
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) 
			return true;
		
		return false;
	}
    
    private void loadPopupAd()
    {
    	String unit = ((KGlobal)getApplication()).getInsertialAdUnit();
    	// The unit is tested first, so when the splash never ran and both values are null, the
    	// flag is never read. A flag of "V4" turns the ad off.
    	if(unit!=null && !unit.equals("") && !((KGlobal)getApplication()).getIsInReview().equals("V4"))
    	{ 
		    // Create the interstitial.
		    interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(((KGlobal)getApplication()).getInsertialAdUnit());
		    // Create ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // Begin loading your interstitial.
		    interstitial.loadAd(adRequest);
		    // Set the AdListener.
		    interstitial.setAdListener(new AdListener() {
		      
		      // The ad is shown as soon as it finishes loading, with no separate trigger.
		      public void onAdLoaded() {
		        displayInterstitial();
		      }
		    });
    	}
    }
    
    // Shows the interstitial if loaded, otherwise requests a new one.
    private void displayInterstitial() {
      // This runs only from onAdLoaded, so isLoaded is normally true; otherwise loadPopupAd builds
      // a new ad and replaces the field.
      if (interstitial.isLoaded()) {
        interstitial.show();
      }
      else
      {
    	  loadPopupAd();
      }
    }

}
