/*
 * Shows study content as numbered pages. onCreate reads a raw text resource named by the
 * ResourceID extra, and parsePages splits it into per-page heading, paragraph and image arrays;
 * showPage then draws one page from those arrays. The previous and next buttons and the seek bar
 * each set currentPage and then call showPage, which also asks refreshAd for an interstitial and,
 * while speech is on, reads the main paragraph aloud. Image sizes depend on screenWidth and
 * screenHeight, which onCreate measures before the first page is shown. When Options.premium is
 * false a banner and an interstitial are loaded; the banner and the speech engine follow the
 * activity's pause, resume and destroy callbacks.
 */
package com.soltevel.iims;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class StudyPage extends Activity {

	public String logTag = "StudyPage";

	public int maxPages = 1000;				// Maximum number of pages
	public int maxTextLength = maxPages * 1024;
	/**
	 * True only while the user drags the seek bar. onProgressChanged acts only then, so
	 * setProgress calls from updateSeekProgress do not move to another page.
	 */
	private boolean seeking = false;	// seeker control
	/**
	 * Step 0 to 4 of the font size cycle; each click of the font button adds 2 px until step 4
	 * wraps back to the base size.
	 */
	private int fontSizeStep = 0;
	private int pageTotal;
	private int currentPage;
	/**
	 * Read by setImage to choose its scale limits; tapping the first image holder cycles it.
	 */
	private int imageSizeMode = 0;		// 0  normal, 1-large, 2-extra large
	/**
	 * Toggled by the speech button; while true, each page shown is read aloud.
	 */
	private boolean speaking = false;

	/**
	 * Page arrays are sized maxPages + 1 so page numbers from parsePages index them directly,
	 * starting at 1. Slot 0 collects any lines that come before the first heading.
	 */
	private String mainTexts[] = new String[maxPages + 1];
	private String para2Texts[] = new String[maxPages + 1];
	private String para3Texts[] = new String[maxPages + 1];
	private String para4Texts[] = new String[maxPages + 1];
	private String para5Texts[] = new String[maxPages + 1];
	private String headings[] = new String[maxPages + 1];
	private String image1Paths[] = new String[maxPages + 1];	
	private String image2Paths[] = new String[maxPages + 1];
	private String image3Paths[] = new String[maxPages + 1];
	private String image4Paths[] = new String[maxPages + 1];
	private String image5Paths[] = new String[maxPages + 1];

    private Button previousButton;
    private Button nextButton;
    private Button fontSizeButton;
    private Button speechButton;

    private String title;

    /**
     * Each holder hosts the matching ImageView; setImage removes it and adds it again on every
     * call.
     */
    RelativeLayout imageViewHolder;
	RelativeLayout imageViewHolder2, imageViewHolder3, imageViewHolder4, imageViewHolder5;
    private TextView titleView;
    private TextView headingView;
    private TextView para2View;
    private TextView para3View;
    private TextView para4View;
    private TextView para5View;
    private TextView paraView;
    private TextView pageCountView;
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView image4;
	ImageView image5;
	private SeekBar pageSeekBar;
	TextToSpeech tts;
	AdRequest adRequest;

    private ScrollView pageScroll;
    /**
     * Raw resource name of the content, taken from the ResourceID extra.
     */
    private String resourceId;
	public int screenWidth = 0;		// Baseline for image width
	public int screenHeight = 0;
	AdView adView = null;

	long startTimeSeconds = 0;
	/**
	 * Minimum gap between interstitials shown on page changes.
	 */
	private int adIntervalMillis = 50000; //Milliseconds=50 seconds
	/**
	 * Time of the last interstitial shown on a page change. onCreate sets it at load time, so the
	 * first one waits a full interval.
	 */
	long lastAdShownMillis = 0;
	/**
	 * Stays null when Options.premium is true, and refreshAd then does nothing.
	 */
	private InterstitialAd interstitialAd = null;
	private LinearLayout adLayout;
	public boolean adsEnabled = false;

	/**
	 * Replaces the image in holder imageViewNo (1 to 5) with a bitmap from a file path or, when
	 * imagePath is null, from a raw resource named assetPath, scaled to limits derived from the
	 * screen size. With both paths null, a 1 by 1 empty view is added instead. Numbers outside 1
	 * to 5 change no holder.
	 */
	private void setImage(int imageViewNo, String imagePath, String assetPath) {

		RelativeLayout imageViewHolderTemp;
		ImageView imageViewTemp;

        // Remove any previous view from the holder
		switch (imageViewNo) {
			case 1:
				// The old view must leave its holder before it is added again below, since a view
				// can have only one parent.
				if (imageViewHolder.getChildCount() > 0) imageViewHolder.removeAllViewsInLayout();
				imageViewHolderTemp = imageViewHolder;
				imageViewTemp = image1;
				break;
			case 2:
				if (imageViewHolder2.getChildCount() > 0) imageViewHolder2.removeAllViewsInLayout();
				imageViewHolderTemp = imageViewHolder2;
				imageViewTemp = image2;
				break;
			case 3:
				if (imageViewHolder3.getChildCount() > 0) imageViewHolder3.removeAllViewsInLayout();
				imageViewHolderTemp = imageViewHolder3;
				imageViewTemp = image3;
				break;
			case 4:
				if (imageViewHolder4.getChildCount() > 0) imageViewHolder4.removeAllViewsInLayout();
				imageViewHolderTemp = imageViewHolder4;
				imageViewTemp = image4;
				break;
			case 5:
				if (imageViewHolder5.getChildCount() > 0) imageViewHolder5.removeAllViewsInLayout();
				imageViewHolderTemp = imageViewHolder5;
				imageViewTemp = image5;
				break;
			default:
				imageViewHolderTemp = null;
				imageViewTemp = null;
				break;
		}

        // No imagepath to set the image
        if (imageViewTemp != null  &&  imagePath == null  &&  assetPath == null) {
            // A 1 by 1 blank view keeps the slot filled while taking almost no space.
            imageViewTemp.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
            imageViewTemp.setImageBitmap(null);
            imageViewHolderTemp.addView(imageViewTemp);
            return;
        }
        // Scale limits as percentages of the screen: minimum width, maximum width and maximum
        // height. Size modes 1 and 2 raise all three.
        int screenWidthHalf, screenHeightHalf;
        screenWidthHalf = screenWidth * 52/100;
        int screenWidthFull = screenWidth * 72/100;
        screenHeightHalf = screenHeight * 60/100;

		if (imageSizeMode ==  1) {
			screenWidthHalf = screenWidth * 67/100;
			screenWidthFull = screenWidth * 82/100;
			screenHeightHalf = screenHeight * 75/100;
		}
		else if (imageSizeMode == 2) {
			screenWidthHalf = screenWidth * 80/100;
			screenWidthFull = screenWidth * 98/100;
			screenHeightHalf = screenHeight * 85/100;
		}

		Bitmap bitmap = null;
        if (imagePath != null) {
            if (new File(imagePath).exists()) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
        }
        else {
            // getIdentifier returns 0 when no raw resource has that name, and the holder then
            // stays empty because its view was removed above.
            int assetId = getResources().getIdentifier(assetPath, "raw", getPackageName());
            if (assetId == 0) {
                onImageNotFound();
                return;
            }
            InputStream iStream = getResources().openRawResource(assetId);
            bitmap = BitmapFactory.decodeStream(iStream);
            try {
                iStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing file, or data the decoder cannot read, also leaves the holder empty.
        if (bitmap == null) {
            Log.w(logTag, "setImage: Image null, not found !");
            onImageNotFound();
        }
        else {
            // Scaling keeps the aspect ratio in integer math: widen to the minimum width, narrow
            // to the maximum width, then shrink to the maximum height. With a 1000 by 2000 screen
            // in mode 0 (limits 520, 720, 1200), a 260 by 100 bitmap becomes 520 by 200 and a 2000
            // by 3000 bitmap becomes 720 by 1080.
            int width=bitmap.getWidth();
            int height=bitmap.getHeight();
            if (width < screenWidthHalf) {
                int factor = screenWidthHalf;
                height = height * factor /width;
                width = factor;
            }
			if (width > screenWidthFull) {
				int factor = screenWidthFull;
				height = height * factor / width;
				width = factor;
			}
            // The height step runs last, so a tall image can end narrower than the minimum width.
            // For example, 100 by 1000 first becomes 520 by 5200 and then 120 by 1200.
            if (height > screenHeightHalf) {
                int factor = screenHeightHalf;
                width = width * factor / height;
                height = factor;
            }
            switch (imageViewNo) {
                case 1:
                    imageViewTemp.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    imageViewTemp.setImageBitmap(bitmap);
                    imageViewHolder.addView(imageViewTemp);
                    break;
                case 2:
                    imageViewTemp.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    imageViewTemp.setImageBitmap(bitmap);
                    imageViewHolder2.addView(imageViewTemp);
                    break;
                case 3:
                    imageViewTemp.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    imageViewTemp.setImageBitmap(bitmap);
                    imageViewHolder3.addView(imageViewTemp);
                    break;
                case 4:
                    imageViewTemp.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    imageViewTemp.setImageBitmap(bitmap);
                    imageViewHolder4.addView(imageViewTemp);
                    break;
                case 5:
                    imageViewTemp.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    imageViewTemp.setImageBitmap(bitmap);
                    imageViewHolder5.addView(imageViewTemp);
                    break;
            }
        }
        	
   }  //setImage


	private void onImageNotFound() {
		// Nothing to do for a missing image
		return;
	}
	
	/**
	 * refreshAd: Ad refresher routine
	 * @param forceNew : if true, loads an ad when none is loaded or loading, or shows a loaded one after the ad interval;
	 *                   if false, shows a loaded ad
	 */
	private void refreshAd(boolean forceNew) {
	
		// Both paths below need interstitialAd, which onCreate builds only when ads are on.
		if (interstitialAd != null)
		{
			long nowTimeMillis = System.currentTimeMillis();
			if (! forceNew)
			{
				// Exit path: a loaded ad is shown once more than 3 seconds have passed since the
				// last page-change ad, and lastAdShownMillis is not updated.
				if ( interstitialAd.isLoaded() == true)
				{
					if (nowTimeMillis > lastAdShownMillis + 3000){ // 3 seconds
						interstitialAd.show() ;
					}
				}
			}
			else
			{					
				// Page-change path: a loaded ad is shown only after adIntervalMillis. If one was
				// shown at time t, a page turn at t+30 s shows nothing and one at t+51 s shows it.
				// An ad still loading is left alone; with none loaded or loading, a new load
				// starts.
				if (interstitialAd.isLoaded() == true ||  interstitialAd.isLoading() == true)
				{
					if (interstitialAd.isLoaded() == true)
					{
						if (nowTimeMillis > lastAdShownMillis + adIntervalMillis) {
							interstitialAd.show();
							lastAdShownMillis = nowTimeMillis;				
						}					
					}
				}		
				else
				{
					interstitialAd.loadAd(adRequest);
				}
			}	// forceNew
		}
			
	} // refreshAd
		
	   /**
	    * Turns HTML, such as the <br> joins built by parsePages, into styled text. It uses the
	    * overload with flags on Android N and later and the older overload before that.
	    */
	   @TargetApi(Build.VERSION_CODES.N_MR1)
       public static Spanned toSpanned(String strHtml)
       {
          return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(strHtml,Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(strHtml);
       }

    /**
     * Null or empty entries clear their view, so paragraphs from the previous page do not remain.
     */
    private void showParagraphs(int pageNo) {
        if ( mainTexts[pageNo] != null  &&  mainTexts[pageNo] != "") {
            paraView.setText(toSpanned(mainTexts[pageNo]));
        }
        else paraView.setText("");
        if ( para2Texts[pageNo] != null  &&  para2Texts[pageNo] != "")   {
        	para2View.setText(toSpanned(para2Texts[pageNo]));
        }
        else para2View.setText("");
        if ( para3Texts[pageNo] != null  &&  para3Texts[pageNo] != "")   {
        	para3View.setText(toSpanned(para3Texts[pageNo]));
        }
        else para3View.setText("");
        if ( para4Texts[pageNo] != null  &&  para4Texts[pageNo] != "")   {
        	para4View.setText(toSpanned(para4Texts[pageNo]));
        }
        else para4View.setText("");
        if ( para5Texts[pageNo] != null  &&  para5Texts[pageNo] != "")   {
        	para5View.setText(toSpanned(para5Texts[pageNo]));
        }
        else para5View.setText("");
    }

    /**
     * Draws page pageNo, from 1 to pageTotal. One past the last page only shows a toast; any other
     * number out of range does nothing.
     */
    public void showPage(int pageNo) {

        if (pageNo == pageTotal + 1) {
            Toast.makeText(this, "Last page reached !", Toast.LENGTH_SHORT).show();
        }
        else if (pageTotal > 0  &&  pageNo <= pageTotal) {

        	// Each page change may show a loaded interstitial once the interval has passed, or
        	// start loading one.
        	refreshAd(true);
        	
            // Scrolls back to the top so the new page starts at its heading.
            pageScroll.smoothScrollTo(0, 0);

			pageCountView.setText("Page." + pageNo + "/" + pageTotal );
            // A page without a heading leaves the previous heading text in the view.
            if (headings[pageNo] != null  &&  headings[pageNo] != "")
                headingView.setText(headings[pageNo]);
            showParagraphs(pageNo);
			// showPage passes a null file path, so images come only from raw resources named in
			// the content.
			setImage(1, null, image1Paths[pageNo]);
			setImage(2, null, image2Paths[pageNo]);
			setImage(3, null, image3Paths[pageNo]);
			setImage(4, null, image4Paths[pageNo]);
			setImage(5, null, image5Paths[pageNo]);			
            // speakCurrentPage reads currentPage, not pageNo, so callers set currentPage before
            // calling.
            speakCurrentPage(); // Speak main text. If speaking
        }
    }

	/**
	 * QUEUE_FLUSH drops any speech still playing from the previous page. A page without main text
	 * flushes with an empty string, which silences it.
	 */
	private void speakCurrentPage() {
	
		if (speaking && tts != null) {
		if (mainTexts[currentPage] != null)
				speakText(toSpanned(mainTexts[currentPage]).toString(), TextToSpeech.QUEUE_FLUSH);
			else speakText("", TextToSpeech.QUEUE_FLUSH);
		}
	}

    /**
     * The overload with a Bundle and an utterance id exists from Lollipop; older versions use the
     * map-based one. tts must already exist.
     */
    public void speakText(String speakStr, int mode) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                tts.speak(speakStr, mode, null, null);
            else tts.speak(speakStr, mode, null);
	
    }

	/**
	 * Maps a page to a seek position in percent. The first page gives 0, the last gives 100 and
	 * the others give page * 100 / pageTotal in integer math, so page 3 of 8 gives 37.
	 */
	private void updateSeekProgress(int currentPageNo) {
		
		int progressPercent;

		if (currentPageNo <= 1) 	progressPercent = 0;
		else if (currentPageNo >= pageTotal) 	progressPercent = 100;
		else progressPercent = (currentPageNo * 100) / pageTotal;
		pageSeekBar.setProgress(progressPercent);
	
	}
	
    public void showTitle() {
    	
    	titleView.setText(title);
    	
    }
	
    /**
     * Back goes through a confirmation dialog instead of closing at once.
     */
    @Override
    public void onBackPressed() {
    	
    	confirmExit();
    	
    } // onBackPressed

	/**
	 * Expects the extras ResourceID, a raw resource name, and Title. The activity closes when
	 * parsing gives no pages or the title is null or empty. Otherwise it binds the views, starts
	 * the speech engine and ads, measures the screen and shows page 1.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {

        	resourceId = b.getString("ResourceID");
        	if (resourceId != null) {
                title = b.getString("Title");

                // readRawText returns null for an unknown resource, and parsePages turns that into
                // 0 pages.
                String pagesRunText = ResourceUtils.readRawText(getApplicationContext(), resourceId);
                pageTotal = parsePages(pagesRunText);
            }

            // pageTotal counts HEAD lines, so content without any heading also ends here.
            if (pageTotal == 0  ||  title == null) {
                Toast.makeText(getApplicationContext(), "Pages not found", Toast.LENGTH_SHORT).show();
                Log.w(logTag, "onCreate: Parsing failed, no materials found - Exit " + pageTotal);
                finish();
            }
            else {
                if (title.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Content seems to be invalid !", Toast.LENGTH_SHORT).show();
                    Log.w(logTag, "onCreate: Parsing failed, no title found - Exit");
                    finish();
                }
                else {
                    setContentView(R.layout.study_page);

                    previousButton = (Button) findViewById(R.id.previous);
                    nextButton = (Button) findViewById(R.id.next);
                    fontSizeButton = (Button) findViewById(R.id.fontsize);
                    pageSeekBar = (SeekBar) findViewById(R.id.sSeekBar);
                    titleView = (TextView) findViewById(R.id.examTitle);
                    headingView = (TextView) findViewById(R.id.heading);
                    paraView = (TextView) findViewById(R.id.para);
                    para2View = (TextView) findViewById(R.id.para2);
                    para3View = (TextView) findViewById(R.id.para3);
                    para4View = (TextView) findViewById(R.id.para4);
                    para5View = (TextView) findViewById(R.id.para5);
                    pageCountView = (TextView) findViewById(R.id.pageCount);
                    pageScroll = (ScrollView) findViewById(R.id.sPage);
                    imageViewHolder = (RelativeLayout) findViewById(R.id.image_view_holder);
                    imageViewHolder2 = (RelativeLayout) findViewById(R.id.image_view_holder2);
                    imageViewHolder3 = (RelativeLayout) findViewById(R.id.image_view_holder3);
                    imageViewHolder4 = (RelativeLayout) findViewById(R.id.image_view_holder4);
                    imageViewHolder5 = (RelativeLayout) findViewById(R.id.image_view_holder5);
                    image1 = new ImageView(this);
                    image2 = new ImageView(this);
                    image3 = new ImageView(this);
                    image4 = new ImageView(this);
                    image5 = new ImageView(this);
                    speechButton = (Button) findViewById(R.id.bSpeech);

                    // The speech button stays hidden until the engine is ready. onInit shows it
                    // only if US English can be set, and hides it for good otherwise.
                    speechButton.setVisibility(View.INVISIBLE);
                    tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

                        public void onInit(int status) {

                            if (status != TextToSpeech.ERROR) {
                                try {
                                    tts.setLanguage(Locale.US);
                                    speechButton.setVisibility(View.VISIBLE);
                                }
                                catch(IllegalArgumentException ex) {
                                    speechButton.setVisibility(View.GONE);
                                }
                            }
                            else {
                                speechButton.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Advertising related
                    adLayout = (LinearLayout) findViewById(R.id.ll_advertising);
                    // Ads load only when Options.premium is false.
                    if ( ! Options.premium) {
                        adView = (AdView) findViewById(R.id.adView);
                        // The same request serves the banner, the first interstitial and later
                        // reloads in refreshAd.
                        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
                        adView.loadAd(adRequest);
                        startTimeSeconds = System.currentTimeMillis() / 1000;
                        interstitialAd = new InterstitialAd(this);
                        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd));
                        interstitialAd.loadAd(adRequest);
                        lastAdShownMillis = System.currentTimeMillis();
                    }
                    else {
                        // Without ads, the ad area is hidden and the button row is pinned to the
                        // bottom of the parent.
                        adLayout.setVisibility(View.GONE);
                        LinearLayout lLLastButtons = (LinearLayout) findViewById(R.id.ll_lastbuttons);
                        RelativeLayout.LayoutParams lLParams = (RelativeLayout.LayoutParams) lLLastButtons.getLayoutParams();
                        lLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lLLastButtons.setLayoutParams(lLParams);
                    }
                    // The screen size must be known before the first showPage, since setImage
                    // derives its limits from it.
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics); // Get screen size
                    screenWidth = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;

                    // A tap cycles the size mode 0, 1, 2, 0 and redraws only image 1. The other
                    // images take the new mode on the next page shown.
                    imageViewHolder.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Image size mode control
                            if (imageSizeMode == 0) imageSizeMode = 1;            // Increase size of all images
                            else if (imageSizeMode == 1) imageSizeMode = 2;            // Increase size of all images
                            else if (imageSizeMode == 2) imageSizeMode = 0;            // Back to normal
                            if (image1Paths[currentPage] != null)
                                setImage(1, null, image1Paths[currentPage]);
                        }
                    });
                    // The first page is shown only after the views are bound and the screen is
                    // measured.
                    currentPage = 1;
                    showTitle();
                    showPage(currentPage);
                    updateSeekProgress(currentPage);

                    // From a base size b the cycle is b+2, b+4, b+6, b+8, then b again; 30 px goes
                    // to 32, 34, 36, 38 and back to 30. The size is read in pixels from the main
                    // paragraph and set in pixels on all five, so they stay equal.
                    fontSizeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Font size control
                            float fontSize = paraView.getTextSize();

                            switch (fontSizeStep) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    fontSize += 2;
                                    fontSizeStep++;
                                    break;
                                case 4:
                                    fontSize -= 8;
                                    fontSizeStep = 0;
                                    break;
                            }
                            paraView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                            para2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                            para3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                            para4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                            para5View.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        }
                    });
                    // Previous and next stop at page 1 and at pageTotal, and keep the seek bar in
                    // step with the page.
                    previousButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Previous page control
                            if (currentPage <= 1) {
                            }
                            else {
                                currentPage--;
                                showPage(currentPage);
                                updateSeekProgress(currentPage);
                            }
                        }

                    });
                    nextButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Next page control
                            if (currentPage >= pageTotal) {
                            }
                            else {
                                currentPage++;
                                showPage(currentPage);
                                updateSeekProgress(currentPage);
                            }
                        }
                    });
                    speechButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Speech control
                            if (speaking) {
                                speaking = false;
                                speechButton.setBackgroundResource(R.drawable.logo_voice_read_no);
                                speakText("", TextToSpeech.QUEUE_FLUSH);
                            }

                            else {
                                speaking = true;
                                speechButton.setBackgroundResource(R.drawable.logo_voice_read);
                                speakCurrentPage();
                            }
                        }
                    });
                    // Converts the progress back to a page with pageTotal * progress / 100, at
                    // least 1. With 8 pages, progress 37 gives page 2, and progress 5 gives 0,
                    // which is raised to 1. The bar is not moved to the page's own percent while
                    // dragging.
                    pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress,
                                                      boolean fromUser) {
                            // Update page no on seek bar progress change
                            if (seeking) {
                                int newPageNo;
                                if (progress > 0) newPageNo = (pageTotal * progress) / 100;
                                else newPageNo = 1;
                                if (newPageNo < 1) newPageNo = 1;
                                currentPage = newPageNo;
                                showPage(currentPage);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                            // User started dragging the seek bar
                            seeking = true;
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // User stopped seekbar dragging
                            seeking = false;

                        }
                    });

                }


            } // Else, parsing succeeded
    	}
        
    }

	/**
	 * Releases the banner and the speech engine; after shutdown the engine can no longer speak.
	 */
	@Override
	public void onDestroy() {
		
		if (adView != null)
			adView.destroy();
		if (tts != null) tts.shutdown();
		

		super.onDestroy(); 
		
	} // onDestroy 

    /**
     * The Home key is only logged, and every key goes on to the default handling.
     */
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Monitor the physical key events
    	if (keyCode == KeyEvent.KEYCODE_HOME) {	
    		Log.v(logTag, "onKeyDown; Home button pressed during exam");
    	}

   		return super.onKeyDown(keyCode, event);
   	} // onKeyDown

	@Override
	public void onPause() {

		// Stops any speech in progress and pauses the banner while the activity is hidden.
		if (tts != null) tts.stop();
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

    /**
     * parsePages : Fill up arrays with data parsed from pagesRunText
     * Following details extracted :
     *      Heading, images and paragraph texts
     * Parse tags : ** HEAD=, ** IMG=, ** IMG2=, ** IMG3=, ** IMG4=, ** IMG5=, ** PARA=, ** PARA2=, ** PARA3=, ** PARA4=, ** PARA5=
     * Action /Constraint :
     *      New pageNo when new heading text found
     *      Other lines are appended to the highest numbered paragraph of the page that already has text
     *
     * @return pageCount : No.of pages parsed successfully, Returns Zero, is parsing failed
     *
     */
    public int parsePages(String pagesRunText) {

        // pageNo starts at 0, so lines before the first HEAD land in slot 0, which showPage never
        // shows.
        int pageNo = 0;
        int tLen;

        if (pagesRunText == null) {
            Log.w(logTag, "parsePages: Empty runtext1 passed");
            return 0;			// Zero pages
        }

        // Lines are split on \n only. A trailing \r is removed by trim on tag lines but stays on
        // plain lines that are appended.
        String pagesRunText1[] = pagesRunText.split("\n"); 	    // Create string array with each running-text lines
        // Each line is matched by tag prefix at its start. Untagged lines join the highest
        // paragraph, from 5 down to 2, whose text is longer than 5 characters, or else the main
        // text. For example, '** PARA2=abcd' is stored (4 > 3) but is too short to receive the
        // lines that follow, so they go to the main text.
        for (int i = 0; i < pagesRunText1.length; i++ )  {

            // HEAD is the only tag that opens a new page and advances pageNo.
            if (pagesRunText1[i].regionMatches(0, "** HEAD=", 0, 8) == true)  {
                pageNo++;
                headings[pageNo] = pagesRunText1[i].substring(8).trim();
            }
            else if (pagesRunText1[i].regionMatches(0, "** IMG2=", 0, 8) == true)  {
                // Image names longer than five characters lose their last four. For example,
                // 'fig_1.png' becomes 'fig_1', the extension-free form that getIdentifier uses for
                // raw resources.
                image2Paths[pageNo] = pagesRunText1[i].substring(8).trim();
                tLen = image2Paths[pageNo].length();
                if (tLen > 5)
                    image2Paths[pageNo] = image2Paths[pageNo].substring(0,  tLen - 4);
                continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** IMG3=", 0, 8) == true)  {
                image3Paths[pageNo] = pagesRunText1[i].substring(8).trim();
				tLen = image3Paths[pageNo].length();
				if (tLen > 5)
					image3Paths[pageNo] = image3Paths[pageNo].substring(0,  tLen - 4);
				continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** IMG4=", 0, 8) == true)  {
                image4Paths[pageNo] = pagesRunText1[i].substring(8).trim();
				tLen = image4Paths[pageNo].length();
				if (tLen > 5)
					image4Paths[pageNo] = image4Paths[pageNo].substring(0,  tLen - 4);
				continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** IMG5=", 0, 8) == true)  {
                image5Paths[pageNo] = pagesRunText1[i].substring(8).trim();
				tLen = image5Paths[pageNo].length();
				if (tLen > 5)
					image5Paths[pageNo] = image5Paths[pageNo].substring(0,  tLen - 4);
				continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** IMG=", 0, 7) == true)  {
                image1Paths[pageNo] = pagesRunText1[i].substring(7).trim();
                tLen = image1Paths[pageNo].length();
				if (tLen > 5)
					image1Paths[pageNo] = image1Paths[pageNo].substring(0,  tLen - 4);
				continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** PARA2=", 0, 9) == true)  {
                // A PARA tag stores its value only when the trimmed text has more than 3
                // characters; shorter values leave the paragraph as it was. A later tag of the
                // same kind on the same page replaces the earlier text.
                if (pagesRunText1[i].substring(9).trim().length() > 3)	// Actual para text condition
                    para2Texts[pageNo] = pagesRunText1[i].substring(9).trim();
			continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** PARA3=", 0, 9) == true)  {
                if (pagesRunText1[i].substring(9).trim().length() > 3)	// Actual para text condition
                    para3Texts[pageNo] = pagesRunText1[i].substring(9).trim();
			continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** PARA4=", 0, 9) == true)  {
                if (pagesRunText1[i].substring(9).trim().length() > 3)	// Actual para text condition
                    para4Texts[pageNo] = pagesRunText1[i].substring(9).trim();
			   continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** PARA5=", 0, 9) == true)  {
                if (pagesRunText1[i].substring(9).trim().length() > 3)	// Actual para text condition
                    para5Texts[pageNo] = pagesRunText1[i].substring(9).trim();
			   continue;
            }
            else if (pagesRunText1[i].regionMatches(0, "** PARA=", 0, 8) == true)  {
                if (pagesRunText1[i].substring(8).trim().length() > 3)	// Actual para text condition
                    mainTexts[pageNo] = pagesRunText1[i].substring(8).trim();
			   continue;
            }
            // Plain text lines, appended with a line break
            else if (para5Texts[pageNo] != null  &&  para5Texts[pageNo].length() > 5)
                para5Texts[pageNo] = para5Texts[pageNo] + "<br>" + pagesRunText1[i];
            else if (para4Texts[pageNo] != null  &&  para4Texts[pageNo].length() > 5)
                para4Texts[pageNo] = para4Texts[pageNo] + "<br>" + pagesRunText1[i];
            else if (para3Texts[pageNo] != null  &&  para3Texts[pageNo].length() > 5)
                para3Texts[pageNo] = para3Texts[pageNo] + "<br>" + pagesRunText1[i];
            else if (para2Texts[pageNo] != null  &&  para2Texts[pageNo].length() > 5)
                para2Texts[pageNo] = para2Texts[pageNo] + "<br>" + pagesRunText1[i];
            else mainTexts[pageNo] = (mainTexts[pageNo] == null ? "" : mainTexts[pageNo] + "<br>") + pagesRunText1[i];

        }    	// for each text line

        // The page count equals the number of HEAD lines; 0 makes onCreate close the activity.
        return pageNo;

    } // parsePages


	/**
	 * A dialog that cannot be dismissed by tapping outside it. Yes shows any loaded interstitial
	 * through refreshAd(false) and then runs the default back action, which closes the activity;
	 * Cancel only dismisses the dialog.
	 */
	public void confirmExit() {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(StudyPage.this);
		builder.setTitle("Abort");
		builder.setMessage("Exit this study-page ?")
		       .setCancelable(false)
		       .setPositiveButton("Yes, Exit", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   refreshAd(false); // Show any pending ad
		        	   StudyPage.super.onBackPressed();
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   return;
		           }
		       });
		builder.show();
	
    } // confirmExit


} // Class StudyPage
