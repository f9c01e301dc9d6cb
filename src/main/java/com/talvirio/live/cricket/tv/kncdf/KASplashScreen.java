/*
 * Splash screen that, locked to portrait, checks for a network connection and then reads the
 * adUnits rows from Parse in the background. On success the callback copies four values from fixed
 * row positions into the shared KGlobal object, opens KList and closes itself. With no connection
 * or a failed query, it shows a dialog whose OK button finishes the activity. The ad counter reset
 * runs right after the query is started, not when it completes.
 */
package com.talvirio.live.cricket.tv.kncdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;

import com.talvirio.live.cricket.tv.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class KASplashScreen extends Activity{   

		    @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        setContentView(R.layout.splash_screen);
		       
		        // Above Gingerbread, the main-thread StrictMode policy permits everything, so disk
		        // or network work on the UI thread is not flagged.
		        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) 
		        {
		            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		            StrictMode.setThreadPolicy(policy);
		        }	
				// The query starts only when a connection is found; otherwise the error dialog is
				// the only way forward.
				if(hasConnection())
				{
					loadAdUnitsFromParse();
					((KGlobal)getApplication()).setAdCount(0);
				}
				else
				{
					showInternetError();
				}
		    }
		    
		    /**
		     * The callback reads rows by position (9 to 12), so the filtered, RowNumber-ordered
		     * result must hold at least 13 rows, and each value depends on where its row sorts.
		     */
		    private void loadAdUnitsFromParse()
		    {
		    	ParseQuery<ParseObject> query = ParseQuery.getQuery("adUnits");
		    	// Rows with an empty unitValue are dropped before sorting, so they do not shift
		    	// the positions read below.
		    	query.whereNotEqualTo("unitValue","");
		    	query.orderByAscending("RowNumber");
		    	query.findInBackground(new FindCallback<ParseObject>() {
		    	  public void done(List<ParseObject> adUnits, ParseException e) {
		    	    // A null exception means the query succeeded and adUnits holds the rows.
		    	    if (e == null) 
		            {
			    	        ((KGlobal)getApplication()).setBannerAdUnit(adUnits.get(10).getString("unitValue"));	//Banner Ad Unit
			    	        ((KGlobal)getApplication()).setInsertialAdUnit(adUnits.get(11).getString("unitValue"));	//Insertial Ad Unit
			    	        ((KGlobal)getApplication()).setIsInReview(adUnits.get(12).getString("unitValue"));	//isInReview
			    	        ((KGlobal)getApplication()).setEboundHash(adUnits.get(9).getString("unitValue"));	//Ebound Hash Code
			    	        
				        	Intent i = new Intent(KASplashScreen.this, KList.class);
				        	startActivity(i);
				        	// Finishing removes the splash from the back stack, so Back in KList
				        	// does not return here.
				        	finish();
		    	    } 
		    	    else
		    	    {
		    	       showServerError();
		    	    }
		    	  }
		    	});
		    }
		    /**
		     * The OK button closes the splash, which is the only screen open at this point.
		     */
		    private void showServerError()
		    {
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		builder.setTitle("Server Down!");
		    		builder.setMessage("Our server is temporarily down for maintenance, please try after few minutes. Sorry for inconvience.");
		    		
		    		
		    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	            @Override
		    	            public void onClick(DialogInterface dialog, int id) 
		    	            {
		    	            	KASplashScreen.this.finish();
		    	            }
		    	        });
		    		
		    		builder.show();
		    	
		    }
		    
		    private void showInternetError()
		    {
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		builder.setTitle("Internet Connection Error!");
		    		builder.setMessage("Something went wrong with your internet connection. Please check your settings and try again.");
		    		
		    		
		    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	            @Override
		    	            public void onClick(DialogInterface dialog, int id) 
		    	            {
		    	            	KASplashScreen.this.finish();
		    	            }
		    	        });
		    		
		    		builder.show();
		    	
		    }
		    /**
		     * Checks Wi-Fi first, then mobile, then whatever network is active, and returns true
		     * at the first one that is connected; if all are null or disconnected, it returns
		     * false.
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
		    
}
