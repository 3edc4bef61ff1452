/*
 * Shows a multi-page study text one page at a time, with a heading, an HTML paragraph, an optional
 * raw-resource image, a seek bar, font-size steps and optional read-aloud. onCreate reads the text
 * named by the ResourceID extra, and parsePages splits it into the headings, paragraphs and images
 * arrays, indexed by page number. The listeners then change currentPage and redraw through
 * showPage, which checks access, fills the views, sizes the image with setImage and speaks the
 * page when speech is on. Ads and the TextToSpeech engine start in onCreate and are paused,
 * stopped or released in the lifecycle callbacks.
 */
package com.soltevel.physics_ebook;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import common.Prefs;

import util.AdManager;
import util.ContentStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class StudyPage extends Activity {
    private String resourceId;
    public String logTag = "StudyPage";
    /**
     * Sets the length of the three page arrays as maxPages + 1, so pages use indexes 1 to maxPages
     * and index 0 holds any text that comes before the first heading.
     */
    public int maxPages = 1000;
    public int maxSize = 1000 * 1024;

    private String title;
    /**
     * Set from the parsePages result; when it is 0, onCreate finishes the activity before any view
     * is used.
     */
    private int pageTotal;
    /**
     * One-based index into headings, paragraphs and images; the buttons keep it between 1 and
     * pageTotal.
     */
    private int currentPage;
    private Button previousButton;
    private Button nextButton;
    private ImageButton fontButton;
    private ImageButton speechButton;
    private SeekBar progressBar;
    private ScrollView scrollView;
    private TextView titleText;
    private TextView headingText;
    private TextView paraText;
    private TextView pageCountText;
    /**
     * True only while the user drags the seek bar, so the setProgress calls in updateProgress do
     * not feed back into page changes.
     */
    private boolean isSeeking = false;
    RelativeLayout imageHolder;
    ImageView imageView;
    private LinearLayout adLayout;
    private int fontStep = 0;       // Number of enlargements done; after 4 the size drops back
    private int imageMode = 0;      // 0=Small, 1=Medium, 2=Large
    private boolean speechEnabled = false;

    private String[] paragraphs = new String[maxPages + 1];
    private String[] headings = new String[maxPages + 1];
    private String[] images = new String[maxPages + 1];

    TextToSpeech tts;
    public int screenWidth = 0;
    public int screenHeight = 0;
	
	AdView adView = null;

	/**
	 * Stored in seconds since the epoch, not milliseconds.
	 */
	long lastAdTime = 0;
	long adCheckSeconds = 0;
    public boolean isAdShown = false;
	
	boolean isPaused = false;
	AdRequest adRequest;

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static Spanned toSpanned(String s) {
        Spanned sp ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sp = Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        else
            sp = Html.fromHtml(s);
        return sp;
    }

    private void setImage(String fileName, String resFileName) {
        // The same imageView object is added again on every call, and a view may have only one
        // parent, so it is detached here before being added below.
        if (imageHolder.getChildCount() > 0)
            imageHolder.removeAllViewsInLayout();

        Bitmap bitmap = null;

        if (fileName == null && resFileName == null) {
            // With no image, the view is kept in the holder at 1x1 pixels so that it takes no
            // visible space.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
            imageView.setLayoutParams(lp);
            imageView.setImageBitmap(null);
            imageHolder.addView(imageView);
            return;
        }

        // Sets the size limits as percentages of the screen: w is the minimum width, mw the
        // maximum width and mh the maximum height; modes 1 and 2 raise all three.
        int w = screenWidth * 52 /100;
        int mw = screenWidth * 72 /100;
        int mh = screenHeight *60 /100;

        if (imageMode == 1) {
            w = screenWidth * 67 /100;
            mw = screenWidth * 82 /100;

            mh = screenHeight * 75 /100;
        } else if (imageMode == 2) {
            w = screenWidth * 80 /100;
            mw = screenWidth * 98 /100;
            mh = screenHeight * 85 /100;
        }

        if (fileName != null) {
            File mediaFile = new File(fileName);
            if (mediaFile.exists())
                bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
        } else {
            // getIdentifier returns 0 when no raw resource has that name, so a missing image ends
            // here.
            int imageResource = getResources().getIdentifier(resFileName, "raw", getPackageName());
            if (imageResource == 0) {
                hideImage();
                return;
            }
            // try-with-resources closes the stream; an IOException here can only come from the
            // close, after decoding.
            try (InputStream is = getResources().openRawResource(imageResource)) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // Closing failed after the bitmap was decoded
            }
        }

        if (bitmap == null) {
            Log.w(logTag, "setImage: Image null, not found !");
            hideImage();
            return;
        }

        // Scales the bitmap while keeping its aspect ratio, in this order: grow to at least w,
        // shrink to at most mw, then cap the height at mh. For example, with a 1000x2000 screen in
        // mode 0 the limits are 520, 720 and 1200, so a 400x300 bitmap becomes 520x390.
        int mBw = bitmap.getWidth();
        int mBh = bitmap.getHeight();

        if (mBw < w) {
            mBh = mBh * w / mBw;
            mBw = w;
        }

        if (mBw > mw) {
            mBh = mBh * mw / mBw;
            mBw = mw;
        }

        // The height cap is applied last, so the final height never exceeds mh, even though the
        // width may then drop below w.
        if (mBh > mh) {
            mBw = mBw * mh / mBh;
            mBh = mh;
        }

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(mBw, mBh));
        imageView.setImageBitmap(bitmap);
        imageHolder.addView(imageView);
	}

    private void hideImage() {
    }

    private void updateProgress(int currentPage) {
        // Pages 1 and pageTotal map straight to 0 and 100; in between the value is rounded down,
        // for example page 5 of 20 gives 25.
        if (currentPage <= 1)
            progressBar.setProgress(0);
        else if (currentPage >= pageTotal)
            progressBar.setProgress(100);
        else {
            int percentage = 100 * currentPage / pageTotal;
            progressBar.setProgress(percentage);
        }
    }

    private void speakCurrentPage() {
        if (!speechEnabled || tts == null)
            return;

        String text = "";
        // Passes the paragraph through toSpanned so the engine reads plain text instead of HTML
        // tags; a page with no paragraph sends an empty string, which still flushes the queue.
        if (paragraphs[currentPage] != null) {
            Spanned sp = toSpanned(paragraphs[currentPage]);
            text = sp.toString();
        }

        speak(text, TextToSpeech.QUEUE_FLUSH);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void speak(String text, int queueMode) {
        // API 21 added the four-argument speak, which takes params and an utterance id; both are
        // null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tts.speak(text, queueMode, null, null);
        else
            tts.speak(text, queueMode, null);
    }

    public void showTitle() {
        titleText.setText(title);
    }

    public void showPage(int pageNumber) {
        // A request one past the last page only shows a toast and leaves the current view as it
        // is.
        if (pageNumber == pageTotal +1) {
            Toast.makeText(this, "Last page reached !", Toast.LENGTH_SHORT).show();
            return;
        }

        if (pageTotal <= 0 || pageNumber > pageTotal)
            return;

        // Unless premium is unlocked, a page is drawn only when Prefs.hasAccess is true; otherwise
        // the access dialog opens and the page stays unchanged.
        if (!Options.premiumUnlocked) {
            if (!Prefs.hasAccess(getApplicationContext())) {
                Prefs.showAccessDialog(StudyPage.this, 1);
                return;
            }
            AdManager.showInterstitial(this, false);
        }

        scrollView.smoothScrollTo(0, 0);
        pageCountText.setText("Page." + pageNumber + "/" + pageTotal);

        // The heading view is updated only when the page has its own heading, so otherwise the
        // previous heading stays on screen.
        if (headings[pageNumber] != null && !headings[pageNumber].isEmpty()) {
            headingText.setText(headings[pageNumber]);
        }

        if (paragraphs[pageNumber] != null && !paragraphs[pageNumber].isEmpty()) {
            Spanned sp = toSpanned(paragraphs[pageNumber]);
            paraText.setText(sp);
        } else
            paraText.setText("");

        // Images load only from raw resources here; the file-path argument is always null.
        if (images[pageNumber] != null)
            setImage(null, images[pageNumber]);
        else
            setImage(null, null);

        speakCurrentPage();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called when the activity is first created.
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return;

        resourceId = extras.getString("ResourceID");
        if (resourceId != null) {
            title = extras.getString("Title");
            String runtext = ContentStore.readResourceText(getApplicationContext(), resourceId);
            pageTotal = parsePages(runtext);
        }

        // title is checked for null here, before title.isEmpty() below dereferences it.
        if (pageTotal == 0 || title == null) {
            Toast.makeText(getApplicationContext(), "Pages not found", Toast.LENGTH_SHORT).show();
            Log.w(logTag, "onCreate: Parsing failed, no materials found - Exit " + pageTotal);
            finish();
            return;
        }

        if (title.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Question paper title not available !", Toast.LENGTH_SHORT).show();
            Log.w(logTag, "onCreate: Parsing failed, no questions found - Exit");
            finish();
            return;
        }

        setContentView(R.layout.study_page);

        previousButton = (Button)findViewById(R.id.previous);
        nextButton = (Button)findViewById(R.id.next);
        fontButton = (ImageButton)findViewById(R.id.fontsize);
        progressBar = (SeekBar)findViewById(R.id.sSeekBar);
        titleText = (TextView)findViewById(R.id.examTitle);
        headingText = (TextView)findViewById(R.id.heading);
        paraText = (TextView)findViewById(R.id.para);
        pageCountText = (TextView)findViewById(R.id.pageCount);
        scrollView = (ScrollView)findViewById(R.id.sPage);
        imageHolder = (RelativeLayout)findViewById(R.id.image_view_holder);
        imageView = new ImageView(this);
        speechButton = (ImageButton) findViewById(R.id.bSpeech);
        // Kept invisible until the TextToSpeech engine reports a successful init.
        speechButton.setVisibility(View.INVISIBLE);

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Shows the button only if the engine started and setLanguage did not throw; any
                // other case hides it with GONE.
                if (status != TextToSpeech.ERROR) {
                    try {
                        tts.setLanguage(Locale.UK);
                        speechButton.setVisibility(View.VISIBLE);
                        return;
                    } catch (IllegalArgumentException iae) {
                        // Fall through and hide the speech button
                    }
                }
                speechButton.setVisibility(View.GONE);
            }
        });

        adLayout = (LinearLayout) findViewById(R.id.ll_advertising);

        // Without premium, loads the banner and prepares the interstitial that showPage and
        // confirmExit later request.
        if (!Options.premiumUnlocked) {
            adView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        /* Keep tab of ads display */
            lastAdTime = System.currentTimeMillis() / 1000;
            AdManager.initAds(this);
            AdManager.loadInterstitial(this);
        } else {
            // With premium, the ad strip is removed and the button row is pinned to the bottom of
            // the parent to fill the space.
            adLayout.setVisibility(View.GONE);
            LinearLayout lastLayout = (LinearLayout)findViewById(R.id.ll_lastbuttons);
            RelativeLayout.LayoutParams lastLayoutParams = (RelativeLayout.LayoutParams) lastLayout.getLayoutParams ();
            lastLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lastLayout.setLayoutParams(lastLayoutParams);
        }

        // Screen size must be known before the first showPage, because setImage computes its
        // limits from screenWidth and screenHeight.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        currentPage = 1;

        showTitle();
        showPage(currentPage);

        updateProgress(currentPage);    // Progress starts at zero on the first page

        imageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cycles the size mode 0, 1, 2 and back to 0, then redraws only the
                // current page's image.
                if (imageMode == 0)
                    imageMode = 1;
                else if (imageMode == 1)
                    imageMode = 2;
                else if (imageMode == 2)
                    imageMode = 0;

                if (images[currentPage] != null)
                    setImage(null, images[currentPage]);
            }
        });

        fontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float textSize = paraText.getTextSize();
                // Four taps each add 2 px, and the fifth removes 8 px to return to the start: 30
                // px goes to 32, 34, 36, 38 and then back to 30.
                if (fontStep == 0 || fontStep == 1 || fontStep == 2 || fontStep == 3) {
                    textSize += 2;
                    fontStep++;
                } else if (fontStep == 4) {
                    textSize -= 8;
                    fontStep = 0;
                }
                paraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Previous page button clicked
                if (currentPage <= 1)
                    return;
                // The guard above stops at page 1; updateProgress then moves the bar to match.
                currentPage--;
                showPage(currentPage);
                updateProgress(currentPage);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Next page button clicked
                if (currentPage >= pageTotal)
                    return;

                currentPage++;
                showPage(currentPage);
                updateProgress(currentPage);
            }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning speech off flushes the queue with an empty string, which cuts off the
                // page being read.
                if (speechEnabled) {
                    speechEnabled = false;
                    speechButton.setBackgroundResource(R.drawable.logo_speech_disabled);
                    speak("", TextToSpeech.QUEUE_FLUSH);
                } else {
                    speechEnabled = true;
                    speechButton.setBackgroundResource(R.drawable.logo_speech);
                    speakCurrentPage();
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!isSeeking)
                    return;

                // Maps the bar back to a page, rounded down and at least 1; for example, 40 pages
                // at 25% gives page 10, and 1% of 40 gives 0, which becomes 1.
                int pageNumber = 1;

                if (progress > 0)
                    pageNumber = pageTotal * progress / 100;

                if (pageNumber < 1)
                    pageNumber = 1;

                // updateProgress is not called here, because the bar is already where the user put
                // it.
                currentPage = pageNumber;
                showPage(currentPage);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the banner and shuts the speech engine down; both are null-checked because
        // onCreate may finish early or skip the ads.
        if (adView != null)
            adView.destroy();

        if (tts != null)
            tts.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Only logs the key; returning the result of super keeps normal handling.
        if (keyCode == KeyEvent.KEYCODE_HOME)
            Log.v(logTag, "onKeyDown; Home button pressed during exam");

        return super.onKeyDown(keyCode, msg); // Continue delivering key event
    }

    @Override
    public void onPause() {
        // Stops any speech in progress when the activity leaves the foreground, and pauses the
        // banner.
        if (tts != null)
            tts.stop();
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
     * Returns the page count and fills headings, images and paragraphs. Each "** HEAD=" line
     * starts a new page. "** IMG=" and "** PARA=" lines apply to the current page. Any other line
     * is appended to the current paragraph after a "<br>", or starts it if the page has none yet.
     */
    public int parsePages(String runText) {
        if (runText == null) {
            Log.w(logTag, "parsePages: Empty runtext1 passed");
            return 0;
        }

        // pCount starts at 0, so any IMG, PARA or plain lines before the first HEAD go into index
        // 0, which no page displays.
        String[] lines = runText.split("\n");
        int pCount = 0;

        for (int i=0; i < lines.length; i++) {
            // regionMatches returns false for lines shorter than the prefix, so short lines fall
            // through to the plain-text branch.
            if (lines[i].regionMatches(0, "** HEAD=", 0, 8)) {
                pCount++;
                headings[pCount] = lines[i].substring(8).trim();
            } else if (lines[i].regionMatches(0, "** IMG=", 0, 7)) {
                images[pCount] = lines[i].substring(7).trim();
                int len = images[pCount].length();
                // Drops the last four characters, which removes a dot-and-three-letter extension
                // so the name can be looked up as a raw resource; "fig1.png" becomes "fig1", and
                // names of five or fewer characters stay whole.
                if (len > 5)
                    images[pCount] = images[pCount].substring(0, len-4);
            } else if (lines[i].regionMatches(0, "** PARA=", 0, 8)) {
                String s = lines[i].substring(8).trim();
                // A PARA value of 3 or fewer characters is ignored; a longer one replaces whatever
                // text the page already had.
                if (s.length() > 3)
                    paragraphs[pCount] = s;
            } else {
                // Plain lines build up the paragraph, joined with "<br>" so each keeps its own
                // line after toSpanned.
                paragraphs[pCount] = paragraphs[pCount] == null ? lines[i]
                        : paragraphs[pCount] + "<br>" + lines[i];
            }
        }

        // The count equals the number of HEAD lines, so a text with no HEAD line returns 0.
        return pCount;
    }

    public void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Abort");
        builder.setMessage("Exit this study-page ?")
                .setCancelable(false)
                .setPositiveButton("Yes, Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Requests the exit interstitial first, then calls Activity.onBackPressed
                        // directly, because calling the overridden version here would reopen this
                        // dialog.
                        AdManager.showInterstitial(StudyPage.this, true);
                        StudyPage.super.onBackPressed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and leaves the page open.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
