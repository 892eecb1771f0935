/*
 * Lets the user unlock premium mode in one of two ways: a Google Play in-app purchase, or an
 * eight-digit activation code checked against a three-digit per-install ID and the APP_CODE
 * resource. Billing setup starts in onCreate and runs asynchronously; once it succeeds it queries
 * the inventory and sets setupDone, which the upgrade button needs before it will launch a
 * purchase. The upgrade button takes the billing path while the code field is hidden, and checks
 * the typed code once a tap on the pro image reveals that field. Every successful path calls
 * savePremium, which writes a marker file, and hides the ad container; ads load only while
 * Options.premium is false.
 */
package com.soltevel.iims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.soltevel.billing.util.IabHelper;
import com.soltevel.billing.util.IabResult;
import com.soltevel.billing.util.Inventory;
import com.soltevel.billing.util.Purchase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

public class PayScreen extends Activity {
	
	// The helper object
	IabHelper billingHelper;
	
	// Debug tag, for logging
    public static String TAG = "PayScreen";
    // file to know that it is in Premium mode
    public static String PREMIUM_FILE = "Premium.dat";

    private ImageButton upgradeButton, helpButton;
    private ImageView proImage;
    private EditText codeInput;
    private LinearLayout adContainer;
    private TextView idText, paraText;

    // for ads
    AdView adView = null;
    boolean unusedFlag = false;
    
    // In-app billing useful flags
    private boolean setupDone = false;
    /**
     * When true, purchases use the static test SKU and are consumed right away, and each inventory
     * query first consumes any item named "premium", so the flow can be repeated.
     */
    private boolean testMode = false; // careful
    
    // for activation code
    String CODE_FILE = "_codeap.dat";
    
    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
    		@Override
    		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        		// Runs after launchPurchaseFlow completes. Premium is granted only on response 7,
        		// or on a successful purchase whose payload and SKU both match.
        		Log.d(TAG, "onPurchaseFinishedListener");
        		if (result.isFailure()) {
        			// Handle error
        			int respCode = result.getResponse();
        			// 7: item already owned
        			if (respCode==7) {
            			// all okay, turn to premium
                    	savePremium();
                    	// Hides ads at once so the user does not have to reopen the screen to see
                    	// the premium state.
                    	adContainer.setVisibility(View.GONE);
        			}
                   return;
               }
               else if (!isPayloadValid(purchase)) {
            	   	 // A purchase whose developer payload differs from inapp_payload is ignored
            	   	 // and premium is not saved.
            	   	 return;
               }
               else {
            	   String sku = getResources().getString(R.string.sku);
            	   if (testMode) sku = "android.test.purchased";
            	   // A purchase for any other SKU falls through without a message and without
            	   // granting premium.
            	   if(ResourceUtils.sameChars(purchase.getSku(), sku)) {
                   	if (testMode) {
                   	  	// In test mode the item is consumed so the test SKU can be bought again;
                   	  	// consumeListener only reports the outcome.
                   	  	billingHelper.flagEndAsync();
                       	 billingHelper.consumeAsync(purchase, consumeListener);
                       	 Toast.makeText(getApplicationContext(),
                       		"TEST: Configuring Premium version.. ",
                       		Toast.LENGTH_SHORT).show();
                   	}
                   	else {
                       	 Toast.makeText(getApplicationContext(),
                       		"Configuring Premium version.. ",
                       		Toast.LENGTH_SHORT).show();
                   	}
                   	savePremium();
                   	adContainer.setVisibility(View.GONE);
                   }
       		}
        }
    };

    // Called when consumption is complete
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
       	   // billingHelper is set to null in onDestroy, so a late callback after the activity is
       	   // gone shows no toast.
       	   if (billingHelper != null) {
       	 	  if (result.isSuccess()) {
       	 		  Toast.makeText(getApplicationContext(),
                 		"Consumed: Configuring Premium version..",
                 		Toast.LENGTH_SHORT).show();
       	 	  	}
       	 	  else {
       	 		  // handle error
       	 		  Toast.makeText(getApplicationContext(),
                  		"Problem consuming the purchased item..",
                  		Toast.LENGTH_SHORT).show();                       	 			 
       	 	  	}
       	    }
           }
    };

    // Callback for when inventory is queried
    IabHelper.InventoryFinishedListener inventoryListener = new IabHelper.InventoryFinishedListener() {
	   	 @Override
	   	 public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	   	       Log.d(TAG, "Query inventory finished.");
	   	
	   	       // Have we been disposed of in the meantime? If so, quit.
	   	       if (billingHelper == null) return;
	   	
	   	       // Runs before the failure check, so in test mode the consume is tried even when the
	   	       // query reports a failure, as long as an inventory was passed.
	   	       if (testMode) restorePremium(inventory);
	   	
	   	       // Is it a failure?
	   	       if (result.isFailure()) {
	   	           Log.e(TAG, "Failed to query inventory: " + result);
	   	           return;
	   	       }
	   	       else
	   	           Log.d(TAG, "Query inventory was successful");
	   	
	   	       // check for premium
	   	       Purchase premiumPurchase = inventory.getPurchase(getResources().getString(R.string.sku));
	   	       // Overwritten on every successful query: a missing purchase or one with a
	   	       // mismatched payload sets Options.premium to false.
	   	       Options.premium = (premiumPurchase != null && isPayloadValid(premiumPurchase));
	   	       if (Options.premium) {
	   	    	   	savePremium();
	   	    	   	Toast.makeText(getApplicationContext(),
	 	            		"Configuring Premium version.. ",
	 	            		Toast.LENGTH_SHORT).show();
		   		// Closes the screen because nothing is left to buy once premium is confirmed.
		   		finish();
	   	        }
	   	 }
    };

    // read file
    private String readFile(String fName) {
        String fileContent = "";
        // A missing file yields the empty string, which getActivationId treats as "no ID yet".
        if (!(getBaseContext().getFileStreamPath(fName).exists()))
       	 	return fileContent;
        try {
            FileInputStream fis = openFileInput(fName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets a trailing newline, so a file holding 427 reads back as "427\n",
                // four characters.
                sb.append(line + "\n");
            }
            bufferedReader.close();
            isr.close();
            fis.close();
            // Assigned only after the whole read succeeds, so any exception during reading still
            // returns the empty string.
            fileContent = sb.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return fileContent;
    }
    
    private void restorePremium(Inventory inv) {
        if (inv != null) {
            if (inv.hasPurchase("premium")) {
                // Clears the async flag first so that consumeAsync is not refused because an
                // earlier operation is still marked in progress.
                billingHelper.flagEndAsync();
                 billingHelper.consumeAsync(inv.getPurchase("premium"), null);
            }
        }
    }

    private void writeFile(String fName, String content) {
        try {
           // MODE_PRIVATE replaces any existing content, so every write leaves exactly the given
           // string.
           FileOutputStream fos = openFileOutput(fName, Context.MODE_PRIVATE);
           OutputStreamWriter osw = new OutputStreamWriter(fos);
           osw.write(content);
           osw.flush();
           osw.close();
           fos.close();
       } catch (IOException e) {
           e.printStackTrace();
       }
    }
    
    // uses Google in-app billing
    private void launchUpgrade() {
        if (billingHelper != null) {
       	 try {
                    // Clears any stale async flag so the isAsyncInProgress check below does not
                    // block the purchase forever.
                    billingHelper.flagEndAsync();
                    if (!billingHelper.isAsyncInProgress()) {
                        // Request code 10001 comes back through onActivityResult, which hands it
                        // to billingHelper; the payload sent here is the value isPayloadValid
                        // later expects.
                        billingHelper.launchPurchaseFlow(this,
                       	   getResources().getString(R.string.sku),
                       	   10001, purchaseListener,
                       	   getResources().getString(R.string.inapp_payload));
                    }
       	 } catch(NullPointerException e){
       		 //Do nothing
       	 	}
        }
    }
    
    // make it premium mode
    private void savePremium()
    {
    	  // Writes the fixed text PREMIUM and replaces any earlier content; on an I/O error it
    	  // only logs, so premium is not stored.
    	  String FILENAME = PREMIUM_FILE;
    	  String string = "PREMIUM";
    	  FileOutputStream fos;
		try {
			fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
	    	  OutputStreamWriter osw = new OutputStreamWriter(fos);
	    	  osw.write(string);
	    	  osw.flush();
	    	  osw.close();
	    	  fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			 Log.w(TAG, "savePremium: Problem saving file");
		}	
    }
    
    private String getActivationId()
    {
    	int id;
    	String idName = readFile(CODE_FILE);
    	// An empty result means no ID has been stored yet; once one is, the stored ID is at least
    	// three characters and is returned as read.
    	if (idName.length()<3) {
    		// do it just once
    		Random rand = new Random();
    		// nextInt(899) gives 0..898, so the ID falls in 101..999 and always has three digits,
    		// which checkActivationCode relies on.
    		id = rand.nextInt(899) + 101;
    		idName = String.valueOf(id);
    		writeFile(CODE_FILE, String.valueOf(id));
    	}
    	return idName;
    }
    
    // Decoding the activation code
    private void checkActivationCode()
    {
    	// While the code field is hidden, this button buys through billing; the pro image tap
    	// reveals the field and switches it to code checking.
    	if (codeInput.getVisibility() != View.VISIBLE) {
    		// use google billing system
    		if (setupDone) {
    			launchUpgrade();
    		}
    		else {
    			// if the setup up is still in progress
    			Toast.makeText(getApplicationContext(),
    					"Google play in-app billing setup in progress !",
     	            		Toast.LENGTH_SHORT).show();	
    		}
    	}
    	else {
    		// check the activation code
    		String input = codeInput.getText().toString();
    		String from = readFile(CODE_FILE);
    		// Keeps only the three ID digits and drops the newline that readFile appends.
    		from = from.substring(0, 3);
    		int appCode, idCode, actCode;
    		int h, t, u;
    		if (input.isEmpty() || input.length()<8 || from.length() < 3) {
              Toast.makeText(getApplicationContext(),
	                 		"Invalid activation code", Toast.LENGTH_SHORT).show();
    		} else {
    			// get the appCode digits
    			appCode = Integer.parseInt(getResources().getString(R.string.APP_CODE).toString());
    			// Splits the app code into hundreds, tens and units; for example, 135 gives h=1,
    			// t=3, u=5.
    			h = (appCode/100) % 10;
    			t = (appCode/10) % 10;
    			u = (appCode) % 10;
    			int[] appDigits = {0, 0, 0};
    			appDigits[0] = h; appDigits[1] = t; appDigits[2] = u;
    			// get the id code
    			idCode = Integer.parseInt(from);
    			h = (idCode/100) % 10;
    			t = (idCode/10) % 10;
    			u = (idCode)%10;
    			int[] idDigits = {0, 0, 0};
    			idDigits[0] = h; idDigits[1] = t; idDigits[2] = u;
    			
    			// Leading zeros vanish when parsed, but the division steps below still give 0 for
    			// those positions, so the digit places stay aligned.
    			actCode = Integer.parseInt(codeInput.getText().toString());
    			// decode
    			// the last eight digits of the activation code go to digits[1] .. digits[8]
    			
    			int[] digits = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    			// Example: 40175260 gives digits[1..8] = 4,0,1,7,5,2,6,0.
    			digits[1] = (actCode/10000000) % 10;
    			digits[2] = (actCode/1000000) % 10;
    			digits[3] = (actCode/100000) % 10;
    			digits[4] = (actCode/10000) % 10;
    			digits[5] = (actCode/1000) % 10;
    			digits[6] = (actCode/100) % 10;
    			digits[7] = (actCode/10) % 10;
    			digits[8] = (actCode) % 10;
    			
    			// Six of the eight digits are checked, in this order: ID hundreds, app hundreds, 9
    			// minus ID tens, app units, 9 minus ID units, 9 minus app tens. With ID 427 and
    			// app code 135 these are 4,1,7,5,2,6, so 40175260 passes; digits[2] and digits[8]
    			// are not compared.
    			if (digits[1] != idDigits[0])
    				  Toast.makeText(getApplicationContext(),
    				                 		"Invalid activation code",
    				                 		Toast.LENGTH_SHORT).show();
    			else if (digits[3] != appDigits[0])
      				  Toast.makeText(getApplicationContext(),
      				                 		"Invalid activation code",
      				                 		Toast.LENGTH_SHORT).show();
    			else if (digits[4] != (9 - idDigits[1]))
      				  Toast.makeText(getApplicationContext(),
      				                 		"Invalid activation code",
      				                 		Toast.LENGTH_SHORT).show();	
    			else if (digits[5] != appDigits[2])
      				  Toast.makeText(getApplicationContext(),
      				                 		"Invalid activation code",
      				                 		Toast.LENGTH_SHORT).show();	
    			else if (digits[6] != (9 - idDigits[2]))
      				  Toast.makeText(getApplicationContext(),
      				                 		"Invalid activation code",
      				                 		Toast.LENGTH_SHORT).show();	
    			else if (digits[7] != (9 - appDigits[1]))
      				  Toast.makeText(getApplicationContext(),
      				                 		"Invalid activation code",
      				                 		Toast.LENGTH_SHORT).show();	
    			else {
    				// Decoding successful
    				Toast.makeText(getApplicationContext(),
    				                 		"Activation successful, configuring .. ",
    				                 		Toast.LENGTH_SHORT).show();
    				savePremium();
    				adContainer.setVisibility(View.GONE);
    				// Unlike the billing path, a valid code closes the screen right away.
    				finish();
    			}
    		}
    	}
    }
    
    public void startBillingSetup() {
   	  // app license key, assembled from resources
   	  String base64EncodedPublicKey = getResources().getString(R.string.lic1)
   			  + getResources().getString(R.string.lic2)
   			  + getResources().getString(R.string.lic3);
   	  
   	  // The public key is built from three string resources joined in order; IabHelper needs it to
   	  // check purchase signatures.
   	  billingHelper = new IabHelper(this, base64EncodedPublicKey);
   	  if (billingHelper == null) {
   	        // no play service or old version service
   		    Toast.makeText(getApplicationContext(),
	                 		"Please upgrade Android and/or Google play services",
	                 		Toast.LENGTH_SHORT).show();
   		    upgradeButton.setVisibility(View.INVISIBLE);
   	  }
   	  else {
   	      // Start setup. This is asynchronous and the specified listener
   	      // will be called once setup completes.
   	      Log.d(TAG, "Starting up In-app Billing: ");
   	      // The listener runs later, so setupDone stays false until this callback succeeds, and
   	      // until then the upgrade button only shows a "setup in progress" toast.
   	      billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
   	        @Override
   	        public void onIabSetupFinished(IabResult result) {
   	      	  	Log.d(TAG, "Setup finished.");
   	            if (!result.isSuccess()) {
   	           	 // Oh noes, there was a problem.
   	           	 	Log.w(TAG, "Problem setting up in-app billing: " + result);
   	           	 	Toast.makeText(getApplicationContext(),
   	            		"Please upgrade your Android and/or Google Play services",
 	            		Toast.LENGTH_SHORT).show();
   	            	return;
   	            }
   	      
   	            // Have we been disposed of in the meantime? If so, quit.
   	            if (billingHelper == null) return;
   	            // IAB is fully set up. Now, let's get an inventory of stuff we own.
   	        	  Log.d(TAG, "Setup successful. Querying inventory.");
   	        	  // The inventory query may grant premium and finish the activity for a user who
   	        	  // already bought it.
   	        	  billingHelper.queryInventoryAsync(inventoryListener);
   	        	  // Set only after a successful setup; a failed setup leaves it false for the rest
   	        	  // of this activity's life.
   	        	  setupDone = true;
   	        }
   	      });
   	  }
     } 
    
    public boolean isPayloadValid(Purchase purchase) {
   	  	String payload = purchase.getDeveloperPayload();
   	  	String myPayload = getResources().getString(R.string.inapp_payload);
   	  	// The payload stored with the purchase must equal the inapp_payload resource given to
   	  	// launchPurchaseFlow.
   	  	return ResourceUtils.sameChars(payload, myPayload);
     }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Billing results must be passed to billingHelper, or the purchase flow never calls
    	// purchaseListener.
    	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	// Pass on the activity result to the helper for handling
         if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
            }
            else {
            	Log.d(TAG, "onActivityResult handled by IABUtil.");
            }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payscreen);
        upgradeButton = (ImageButton)findViewById(R.id.bUpgrade);
        helpButton = (ImageButton)findViewById(R.id.bHelp);
        proImage = (ImageView)findViewById(R.id.bPro);
        codeInput = (EditText)findViewById(R.id.editCode);
        idText = (TextView)findViewById(R.id.textCode);
        paraText = (TextView)findViewById(R.id.tPara7);
        // Hidden at start so the upgrade button begins on the billing path.
        codeInput.setVisibility(View.GONE);
        
    	// Started before the click listeners are set; its callbacks arrive asynchronously.
    	startBillingSetup(); // for google play services
        
    	// onclick for upgradeButton
    	upgradeButton.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	checkActivationCode();
    	    }
    	});
    	
    	// onClick for helpButton
    	helpButton.setOnClickListener(new View.OnClickListener() {
    		  @Override
    		  public void onClick(View v) {
    			  String compose = "mailto";
  		     	  String toAddress = "activation@mail.example";
  		     	  String subject;
  		     	  Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
  		     			  Uri.fromParts(compose, toAddress, null));
  		     	  // The subject carries the app name and the per-install ID, so the sender can
  		     	  // work out a matching code; calling getActivationId here also creates the ID on
  		     	  // first use.
  		     	  subject = "Activation of " + getResources().getString(R.string.app_name) + " ID " + getActivationId();
  		     	  emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
  		     	  // Send it off to the Activity-Chooser
  		     	  startActivity(Intent.createChooser(emailIntent, "Send email .."));
    		  }
    	  });
    	
        // onClick for bPro image
        proImage.setOnClickListener(new View.OnClickListener() {
  		  @Override
  		  public void onClick(View v) {
  			  	// Showing the field switches checkActivationCode to code checking and displays the
  			  	// ID the code must match.
  			  	codeInput.setVisibility(View.VISIBLE);
  			  	idText.setText("ID: " + getActivationId());
  			  	paraText.setText("");
  		    	}
  	  		});  	  
        
        // Adview display - only for free users
    	adContainer = (LinearLayout)findViewById(R.id.ll_advertising);
        // Options.premium is read only once, here, so a purchase made later hides ads through the
        // direct setVisibility calls rather than through this check.
        if (Options.premium) {
      	  adContainer.setVisibility(View.GONE);
        }
        else {
      	  adView = (AdView)this.findViewById(R.id.adView);
      	  // Requests are built with the test_device resource registered as a test device.
      	  adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
      	  adView.loadAd(adRequest);
        }

    }
    
    AdRequest adRequest;
    
    @Override
    public void onDestroy() {
  	  // The ad view exists only for free users, hence the null check.
  	  if (adView != null)
  		  adView.destroy();
  	  // destroy in-app service
        if (billingHelper != null) {
          try {
             // Releases the billing service binding, which may throw IllegalArgumentException if
             // it was never bound.
             billingHelper.dispose();
          } catch (IllegalArgumentException e) {
             Log.w(TAG, "Probably service is not registered - ignore");
          }
          // Nulling the helper makes pending setup, inventory and consume callbacks return early.
          billingHelper = null;
       }
  	  super.onDestroy();
    }
    
    @Override
    public void onPause() {
 	  // Ads pause before the superclass call and resume after it, so ad activity wraps the visible
 	  // part of the lifecycle.
 	  if (adView != null)
 		  adView.pause();
 	  super.onPause();
    }
   
    @Override
    public void onResume() {
 	  super.onResume();
 	  if (adView != null)
 		  adView.resume();
    }

}
