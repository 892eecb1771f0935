/*
 * A screen that lists study sections, each opening StudyPage with a resource id and a title from
 * ContentConstants. It also has rows to share the app, rate it, view more apps and buy the premium
 * version. Premium state is a private file holding PREMIUM: loadPremium reads it into the static
 * premium flag, and unlockPremium hides the ad and buy rows and writes the file again. Without
 * premium, initAds loads a banner, and each study click first checks the network, showing a dialog
 * when offline. onCreate and onResume both repeat the premium check, so a marker written while the
 * screen was away takes effect on return.
 */
package com.soltevel.iims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.h;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Options extends Activity{
	
	public static String TAG                = "OptionsPage";
    static final String[] labels            = new String[20];
    static final String[] values            = new String[20];
    
    /**
     * Static, so it outlives this activity instance; initAds resets it to false and loadPremium
     * only ever sets it to true.
     */
    public static boolean premium           = false;
    
    private LinearLayout studyLayout1;
	private LinearLayout studyLayout2;
	private LinearLayout studyLayout3;
	private LinearLayout studyLayout4;
	private LinearLayout studyLayout5;
	private LinearLayout studyLayout6;
	private LinearLayout studyLayout7;
    private LinearLayout messageLayout;
    private LinearLayout rateLayout;
    private LinearLayout moreAppsLayout;
    private LinearLayout adLayout;
    private LinearLayout buyLayout;
    
    AdView adView    	                    = null;                                          //The ad banner
    AdRequest adRequest;

    
    /* Reads a private file; returns null if it does not exist */
    private String readFile( String file )
    {
    	  // Checking existence first lets a missing file return null, which callers tell apart
    	  // from the empty string returned after a read error.
    	  if (getBaseContext().getFileStreamPath(file).exists()) {
    	    String contents = null;
    	    try {
    	      BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(file)));
    	      StringBuffer sb = new StringBuffer();
    	      while ((contents = br.readLine()) != null) {
    	        // Each line gets a trailing newline, so a file holding PREMIUM reads back with a
    	        // newline after it; loadPremium uses contains, so the newline does not matter.
    	        sb.append(contents + "\n");
    	      }
    	      return sb.toString();
    	    } catch (IOException e) {
    	      e.printStackTrace();
    	      return "";
    	    }
    	  }
    	  return null;
    }

    private void unlockPremium(){
    	premium = true;
    	
    	// Both layouts must already be bound by onCreate, or these calls throw.
    	adLayout.setVisibility(View.GONE);
    	buyLayout.setVisibility(View.GONE);
    	
    	// Runs even when the marker was just loaded, so each unlock costs a file write.
    	savePremium();
    }
    
    private void openStudyPage(int ID)
    {
		Intent contentItem = new Intent(Options.this, StudyPage.class);
    	// Premium users can open a page offline; otherwise checkInternet runs, and when offline it
    	// shows its dialog and the click does nothing.
    	if(premium || checkInternet()){
          	// ID must be a valid index into both sectionNames and sectionTitles; the click
          	// listeners pass 0 to 6.
          	contentItem.putExtra("ResourceID", ContentConstants.sectionNames[ID]);
          	// The "Title" extra is read from sectionTitles, which onCreate fills with the Set1 to
          	// Set7 strings.
          	contentItem.putExtra("Title", ContentConstants.sectionTitles[ID]);
          	startActivity(contentItem);
    	}
    }
    
    private void savePremium(){
    	String fileName = PayScreen.PREMIUM_FILE;

    	// MODE_PRIVATE replaces any existing file instead of appending, so a successful save
    	// leaves exactly PREMIUM in it.
    	int mMode = MODE_PRIVATE;
		try {
			FileOutputStream newFile = openFileOutput(fileName, mMode);
			OutputStreamWriter fileOut = new OutputStreamWriter(newFile);
	    	fileOut.write("PREMIUM");
	        fileOut.flush();
	        fileOut.close();
	        newFile.close();

		} catch (IOException e) {
			e.printStackTrace();
			// On failure premium stays true in memory, but nothing is written, so a later start
			// finds no marker.
			Log.w(TAG, "savePremium: Problem saving file");
		}
    }
    
    private boolean loadPremium(){
		String temp = readFile(PayScreen.PREMIUM_FILE);
		// Null from readFile (no file) and an empty string (read error) both count as locked.
		boolean unlocked = temp != null && temp.contains("PREMIUM");
		if(unlocked){
			premium = true;
		}
	    return unlocked;
	}
    

    private void initAds(){
	    // Resets the static flag because this path runs only when loadPremium found no marker.
	    premium = false;
	    
	    // Called with the application context and the APP_ID string before the banner is looked up
	    // and loaded.
	    h.a(getApplicationContext(), getResources().getString(R.string.APP_ID));

	    adView      = (AdView) findViewById(R.id.adView);
	    // The request registers the device id from the test_device resource as a test device.
	    adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
	    // initAds also runs on each onResume for a non-premium user, so every return to the screen
	    // loads a new ad.
	    adView.loadAd(adRequest);

	    
    }
    
    
    /** Checking the internet connection */
	private boolean checkInternet() {
		boolean con;
		con = false;
		
		/** Checking for internet connection */
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			if (info.isConnected()) con = true;
			else con = false;
		} else {
			con = false;
		}

		/** If the internet is not connected */
		if (!con) {
			// Every offline check shows the dialog, so callers do not report the failure
			// themselves.
			showInternetDialog();
		}
		return con;
	}
	
	private void showInternetDialog(){
		/** Telling the user that the free version needs an internet connection */
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Internet connection required for FREE version");
		builder.setMessage("Upgrading PRO version, app shall work even without internet connection and without any advertisements")
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// Empty handler: the button only dismisses the dialog.
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		builder.show();
	}
	
	private void showRateDialog(){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Encourage our developer team !");            //Adding title
		builder.setMessage("Encourage us by rating five stars in Google Play") //Adding message
				.setPositiveButton("Yes, rate 5 stars", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						String packageLink = getResources().getString(R.string.applink);
						try {
						    // Tries the Play Store app link first; when no app handles market
						    // links, ActivityNotFoundException falls back to the web page.
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri
						            .parse("market://details?id=" + packageLink)));
						} catch (android.content.ActivityNotFoundException anfe) {
						    startActivity(new Intent(Intent.ACTION_VIEW,
						            Uri.parse("https://play.google.com/store/apps/details?id="
						                    + packageLink)));
						}						
					}
				})
				.setNegativeButton("Not now, later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						
					}
				});
		
		AlertDialog alert = builder.create();             //creates the alert
		alert.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		studyLayout1 = (LinearLayout) findViewById(R.id.lStudy1);
		studyLayout2 = (LinearLayout) findViewById(R.id.lStudy2);
		studyLayout3 = (LinearLayout) findViewById(R.id.lStudy3);
		studyLayout4 = (LinearLayout) findViewById(R.id.lStudy4);
		studyLayout5 = (LinearLayout) findViewById(R.id.lStudy5);
		studyLayout6 = (LinearLayout) findViewById(R.id.lStudy6);
		studyLayout7 = (LinearLayout) findViewById(R.id.lStudy7);
		
		// Only the first four sections are shown; rows 5 to 7 still get listeners below but stay
		// hidden.
		studyLayout5.setVisibility(View.GONE);
		studyLayout6.setVisibility(View.GONE);
		studyLayout7.setVisibility(View.GONE);
		
		messageLayout = (LinearLayout) findViewById(R.id.lMessage);
		rateLayout    = (LinearLayout) findViewById(R.id.lRate   );
		moreAppsLayout= (LinearLayout) findViewById(R.id.lMoreApps);
		buyLayout     = (LinearLayout) findViewById(R.id.lBuy     );
		adLayout      = (LinearLayout) findViewById(R.id.ll_advertising);

	    // This check must come after all layouts are bound, because unlockPremium hides adLayout
	    // and buyLayout.
	    if(loadPremium()){
	    	unlockPremium();
	    }else{
		    initAds();
	    }
		
		moreAppsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
				startActivity(intent);
			}
		});
		
		rateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRateDialog();
			}
		});
		
		messageLayout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	AlertDialog.Builder builder;
			    builder = new AlertDialog.Builder(Options.this);
	        	builder.setTitle("Spread the goodness !");            //Adding title
				builder.setMessage("Inform your friends about this app ..") //Adding message
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND); 
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
								        getResources().getString(R.string.app_name) + "  from Example Studio");
								sendIntent.putExtra(Intent.EXTRA_TEXT, 
							    	"I have come across this " + getResources().getString(R.string.app_name) + 
							    		" app and it is good. Try it out https://play.google.com/store/apps/details?id=" + 
									    	getResources().getString(R.string.applink));
								// The chooser asks the user which app to share with every time.
								startActivity(Intent.createChooser(sendIntent, "Share via"));
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
							     
							}
						});
			    AlertDialog alert = builder.create();             //creates the alert
				alert.show(); 
	        }    
		});
		
		// The titles go into a static array each time the activity is created, replacing earlier
		// values; openStudyPage reads them later.
		ContentConstants.sectionTitles[0] = getResources().getString(R.string.Set1); 
		ContentConstants.sectionTitles[1] = getResources().getString(R.string.Set2); 
		ContentConstants.sectionTitles[2] = getResources().getString(R.string.Set3); 
		ContentConstants.sectionTitles[3] = getResources().getString(R.string.Set4); 
		ContentConstants.sectionTitles[4] = getResources().getString(R.string.Set5);
		ContentConstants.sectionTitles[5] = getResources().getString(R.string.Set6);
		ContentConstants.sectionTitles[6] = getResources().getString(R.string.Set7);
		
		// Joins titles that hold exactly one line break: "Part\nA" splits into two parts and
		// becomes "Part A"; titles with no break or with more than one are left as they are.
		for(int i=0; i<ContentConstants.sectionCount; i++){
			String[] texts = ContentConstants.sectionTitles[i].split("\n");
			if(texts.length == 2){
				ContentConstants.sectionTitles[i] = texts[0] + " " + texts[1];
			}
		}

		
		// Each row passes its zero-based section index, from 0 for the first row to 6 for the
		// seventh.
		studyLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openStudyPage(0);
			}
		});
		
		studyLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openStudyPage(1);
			}
		});

	    studyLayout3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openStudyPage(2);
				}
			});

	    studyLayout4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openStudyPage(3);
				}
			});
	    
	    studyLayout5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openStudyPage(4);
				}
			});

	    studyLayout6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openStudyPage(5);
				}
			});
		
	    studyLayout7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openStudyPage(6);
				}
			});
		
		buyLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the purchase screen; coming back runs onResume, which reloads the
					// premium state.
					Intent intent = new Intent(Options.this, PayScreen.class);
					startActivity(intent);
			}
		});
		
	} 
	
	@Override
	/** Function runs whenever destroying is called */
	public void onDestroy(){
		// adView stays null when initAds never ran, as on the premium path.
		if (adView != null) adView.destroy();
		
		super.onDestroy();
	}
	
	@Override
	/** Function runs whenever pausing is called */
	public void onPause(){
		// The same null guard as onDestroy, for users who never got a banner.
		if (adView != null) adView.pause();
		
		super.onPause();
	}
	
	@Override
	/** Function runs whenever resuming is called */
	public void onResume(){
		super.onResume();
	    // On first start this follows onCreate's own check, so a non-premium user gets initAds and
	    // an ad load twice.
	    if(loadPremium()){
	    	unlockPremium();
	    }else{
		    initAds();

		    // adView.resume() is called only on the non-premium path, after initAds has bound adView.
		    if (adView != null) adView.resume();
	    }
	}
	
}
