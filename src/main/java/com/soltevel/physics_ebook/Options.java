/*
 * Shows the main menu of study sections, rating, sharing, more apps and a buy entry, and shows or
 * hides ads according to premium state. onCreate starts Billing's static connection, which can set
 * premiumUnlocked later; onResume calls checkPremiumAndLoadAds each time the screen comes to the
 * front, so a restored or new purchase hides ads on the next resume. Study entries go through
 * openStudyPage, which opens StudyPage with a title and resource ID from Content only when premium
 * is unlocked or Prefs grants access. Section titles in Content are filled from string resources
 * in onCreate, and a title split over two lines is joined with a space.
 */
package com.soltevel.physics_ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import common.Content;
import common.MainActivity;
import common.Prefs;

import java.util.ArrayList;
import java.util.List;

public class Options extends Activity {

	static final String[] sectionTitles = new String[20];
	static final String[] sectionLinks = new String[20];
	private LinearLayout studyLayout1, studyLayout1b, studyLayout2,
			studyLayout3, studyLayout4, studyLayout5, studyLayout6, studyLayout7,
			messageLayout, rateLayout, moreAppsLayout, adLayout, buyLayout;

	/**
	 * Shared with Billing.applySku; true hides ads and the buy entry and lets study pages open
	 * without the access check.
	 */
	public static boolean premiumUnlocked = false;

	/**
	 * Stays null until loadAds runs, which is why the lifecycle methods test it.
	 */
	AdView adView = null;
	AdRequest adRequest;

	/**
	 * Either the in-memory flag or MainActivity's stored premium check is enough to hide ads.
	 */
	private void checkPremiumAndLoadAds() {

		if(premiumUnlocked || MainActivity.isPremium(this))
			hideAds();
		else 
			loadAds();

	}

	/**
	 * Resets the flag to false so it agrees with ads being shown.
	 */
	private void loadAds() {
		premiumUnlocked = false;
		MobileAds.initialize(getApplicationContext());

		// Devices in this list receive test ads; one ID is fixed in code and one is read from
		// resources.
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");

		//Load id of the emulator from resources not source code
		testDeviceIds.add(getResources().getString(R.string.test_device));
		RequestConfiguration configuration = new RequestConfiguration.Builder()
				.setTestDeviceIds(testDeviceIds).build();
		// Set before loadAd so this request already uses the test device list.
		MobileAds.setRequestConfiguration(configuration);

		// A new request is built on every call, and onResume can call this each time the screen
		// returns.
		adView = (AdView) this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/**
	 * Also sets the flag, so after MainActivity.isPremium succeeds once, openStudyPage skips the
	 * access check.
	 */
	private void hideAds() {
		premiumUnlocked = true;
		adLayout.setVisibility(View.GONE);
		buyLayout.setVisibility(View.GONE);
	}

	/** Popup the dialog for rating the version */
	private void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Encourage our developer team !");

		builder.setMessage("Encourage us by rating five stars in Google Play")

		.setPositiveButton("Yes, rate 5 stars",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {

						String appLink = getResources().getString(R.string.applink);
						// The market URI opens the store app directly; if no activity handles it,
						// the same page opens through the web URL.
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ appLink)));
						} catch (ActivityNotFoundException ee) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ appLink)));
						}

					}
				})
				.setNegativeButton("Not now, later",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * id indexes Content.resourceIds and Content.titles; the click handlers pass 0 to 7.
	 */
	private void openStudyPage(int id) {
		Intent intent = new Intent(this, StudyPage.class);
		// Without premium or access from Prefs, Prefs' access dialog is shown and no page opens.
		if (!premiumUnlocked && !Prefs.hasAccess(this)) {
			Prefs.showAccessDialog(this, 1);

		} else {
			intent.putExtra("ResourceID", Content.resourceIds[id]);
			intent.putExtra("Title", Content.titles[id]);
			startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.options);
				
		// Runs before the views are looked up; results arrive later and set premiumUnlocked, which
		// ads reflect the next time onResume runs.
		Billing.startBillingConnection(this);

		studyLayout1 = (LinearLayout) findViewById(R.id.lStudy1);
		studyLayout1b = (LinearLayout) findViewById(R.id.lStudy1b);
		studyLayout2 = (LinearLayout) findViewById(R.id.lStudy2);
		studyLayout3 = (LinearLayout) findViewById(R.id.lStudy3);
		studyLayout4 = (LinearLayout) findViewById(R.id.lStudy4);
		studyLayout5 = (LinearLayout) findViewById(R.id.lStudy5);
		studyLayout6 = (LinearLayout) findViewById(R.id.lStudy6);
		studyLayout7 = (LinearLayout) findViewById(R.id.lStudy7);
		messageLayout = (LinearLayout) findViewById(R.id.lMessage);
		rateLayout = (LinearLayout) findViewById(R.id.lRate);
		moreAppsLayout = (LinearLayout) findViewById(R.id.lMoreApps);
		buyLayout = (LinearLayout) findViewById(R.id.lBuy);
		adLayout = (LinearLayout) findViewById(R.id.ll_advertising);

		moreAppsLayout.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
				startActivity(intent);

			}

		});

		rateLayout.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				showRateDialog();

			}

		});

		messageLayout.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Options.this);
				builder.setTitle("Spread the goodness !");

				// Not cancelable, so the dialog closes only through Yes or Cancel.
				builder.setMessage("Inform your friends about this app ..")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Shares the app name and its store link as plain text
										// through a chooser.
										Intent sharingIntent = new Intent(
												android.content.Intent.ACTION_SEND);
										sharingIntent.setType("text/plain");
										sharingIntent.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												getResources().getString(
														R.string.app_name)
														+ "  from Example Studio");
										sharingIntent
												.putExtra(
														android.content.Intent.EXTRA_TEXT,
														"I have come across this "
																+ getResources()
																		.getString(
																				R.string.app_name)
																+ " app and it is good. Try it out https://play.google.com/store/apps/details?id="
																+ getResources()
																		.getString(
																				R.string.applink));
										startActivity(Intent.createChooser(
												sharingIntent, "Share via"));

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});

				AlertDialog alert = builder.create();

				alert.show();

			}
		});

		// Indexes 0 to 6 hold Set1 to Set7 and index 7 holds Set1b; the handlers below pass these
		// same indexes, with studyLayout1b using 7.
		Content.titles[0] = getResources().getString(R.string.Set1);
		Content.titles[1] = getResources().getString(R.string.Set2);
		Content.titles[2] = getResources().getString(R.string.Set3);
		Content.titles[3] = getResources().getString(R.string.Set4);
		Content.titles[4] = getResources().getString(R.string.Set5);
		Content.titles[5] = getResources().getString(R.string.Set6);
		Content.titles[6] = getResources().getString(R.string.Set7);
		Content.titles[7] = getResources().getString(R.string.Set1b);
		// A title with exactly one line break becomes one line, e.g. "Waves\nand Optics" gives
		// "Waves and Optics"; titles with no break or more than one are kept.
		for(int i=0; i<8; i++)
		{
			String[] titleCorrection = Content.titles[i]
					.split("\n");
			if (titleCorrection.length == 2)
				Content.titles[i] =  titleCorrection[0]
						+ " " + titleCorrection[1];
		}
			
		studyLayout1.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(0);

			}

		});

		studyLayout2.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(1);

			}

		});

		studyLayout3.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(2);

			}

		});

		studyLayout4.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(3);

			}

		});

		studyLayout5.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(4);

			}

		});

		studyLayout6.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(5);

			}

		});

		studyLayout7.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(6);

			}

		});

		studyLayout1b.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {
				openStudyPage(7);

			}

		});

		// Opens the pay screen; a purchase made there changes ads here on the next resume.
		buyLayout.setOnClickListener(new LinearLayout.OnClickListener() {

			public void onClick(View view) {

				Intent intent = new Intent(Options.this,
						Billing.class);
				startActivity(intent);

			}

		});

		
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		// Runs before the ad view resumes, so each return to this screen, e.g. after the pay
		// screen, hides ads or loads a fresh request.
		checkPremiumAndLoadAds();
		super.onResume();
		// Only an ad view found by an earlier loadAds call exists to resume.
		if (adView != null) {
			adView.resume();
		}
	}

}
