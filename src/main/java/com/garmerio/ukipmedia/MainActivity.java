/*
 * Runs the main screen, which shows a magazine's logo, advert and latest-news button beside a
 * detail pane holding either a help fragment or one issue. onCreate registers three broadcast
 * receivers. On a fresh start it also begins a magazine download behind a blocking spinner, and it
 * picks what to show from the launch intent or the saved state. Database lookups run in AsyncTasks
 * and hand their results, on the main thread, to setCurrentMagazine. The receivers, the click
 * handler and the restore path all share the currentMagazine and primaryMagazine fields.
 */
package com.garmerio.ukipmedia;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;
import com.garmerio.ukipmedia.models.Magazine;

public class MainActivity extends AppCompatActivity implements IssueListAdapter.IssueSelectedListener, View.OnClickListener {
	private static final String STATE_MAG_CURRENT = "magazine_current";
	private static final String STATE_SPINNING = "spinning";

	public static final String INTENT_ISSUE = "ISSUE";
	public static final String INTENT_ISSUE_PAGE = "ISSUE_PAGE";

	/**
	 * Registered in onCreate for DownloadManager completion broadcasts and unregistered in
	 * onDestroy.
	 */
	private IssueDownloader issueDownloader = new IssueDownloader();

	/**
	 * Null when no spinner is up. Only showSpinner sets it, and both download receivers clear it
	 * after dismissing it.
	 */
	private Dialog spinnerBox;

	private Magazine primaryMagazine;
	/**
	 * Stays null until setCurrentMagazine gets a non-null magazine. It decides the logo, the
	 * advert and the links that clicks open.
	 */
	private Magazine currentMagazine;

	/**
	 * On the first successful download, this sets FIRST_LOADED_DB once. Every success closes the
	 * spinner, which the upgrade from the old version may leave up after setting the flag itself,
	 * and reloads the primary magazine.
	 */
	private BroadcastReceiver magazineDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (!prefs.getBoolean("FIRST_LOADED_DB", false)) {
				prefs.edit().putBoolean("FIRST_LOADED_DB", true).commit();
			}

			if (spinnerBox != null) {
				spinnerBox.dismiss();
				spinnerBox = null;
			}

			// Switches the shown magazine only when none is current yet, so a user viewing another
			// magazine's issue keeps it.
			setPrimaryMagazine();
		}
	};

	/**
	 * On failure the spinner is closed first. A non-cancelable retry dialog then follows, shown
	 * always for a JSON failure and for a connection failure only before the first successful
	 * load.
	 */
	private BroadcastReceiver magazineDownloadFailedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (spinnerBox != null) {
				spinnerBox.dismiss();
				spinnerBox = null;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean firstDownload = prefs.getBoolean("FIRST_LOADED_DB", false);

			AlertDialog.Builder failDialog = new AlertDialog.Builder(MainActivity.this)
					.setCancelable(false)
					.setTitle(R.string.dialog_title_sorry)
					.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showSpinner();
							// Retries with the magazine id from the "MAG" extra, which is 0 when
							// the broadcast carries none.
							MagazineDownloader.startDownload(MainActivity.this, intent.getIntExtra("MAG", 0));
						}
					});

			if (intent.getBooleanExtra("JSON_FAIL", false)) {
				failDialog.setMessage(R.string.dialog_magazinedownload_failed);

				if (firstDownload) {
					failDialog.setNegativeButton(R.string.dialog_button_acknowledge, null);
				}
				else {
					failDialog.setNegativeButton(R.string.dialog_button_quit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Quit is offered only when the database has never loaded, so there is
							// nothing cached to show.
							System.exit(1);
						}
					});
				}

				failDialog.create().show();
			}
			else if (!firstDownload) {
				failDialog.setMessage(R.string.dialog_connection);

				failDialog.setNegativeButton(R.string.dialog_button_quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(1);
					}
				});

				failDialog.create().show();
			}
		}
	};

	public FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(MagApplication.getContext());


		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Screens 480dp wide or less in their narrower direction are locked to portrait, whichever
		// way they are held. For example, 1080px at density 3.0 is 360dp, so it is locked.
		if ((Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / getResources().getDisplayMetrics().density) <= 480) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_main);

		findViewById(R.id.latestNewsButton).setOnClickListener(this);

		if (findViewById(R.id.advertView) != null)
			findViewById(R.id.advertView).setOnClickListener(this);

		// All three receivers are registered before the download is started at the end of
		// onCreate, so its broadcasts can reach them.
		registerReceiver(issueDownloader, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		registerReceiver(magazineDownloadReceiver, new IntentFilter(getPackageName() + ".MAGAZINE_DOWNLOADED"));
		registerReceiver(magazineDownloadFailedReceiver, new IntentFilter(getPackageName() + ".MAGAZINE_DOWNLOAD_FAILED"));

		setPrimaryMagazine();

		// A positive issue id in the launch intent takes priority over saved state. If the lookup
		// finds no issue, the help fragment is shown instead.
		if (getIntent().getIntExtra(INTENT_ISSUE, 0) > 0) {
			Log.w("APP", "Intent: " + getIntent().getIntExtra(INTENT_ISSUE, 0));

			new AsyncTask<Integer, Void, Issue>() {
				@Override
				protected Issue doInBackground(Integer... ids) {
					return AppDatabase.get().dao().findIssueById(ids[0]);
				}

				@Override
				protected void onPostExecute(Issue issue) {
					if (issue != null)
						issueSelected(issue);
					else
						showHelper();
				}
			}.execute(getIntent().getIntExtra(INTENT_ISSUE, 0));

			// Both extras are removed once the lookup is queued, so later reads of this intent see
			// no issue.
			getIntent().removeExtra(INTENT_ISSUE);
			getIntent().removeExtra(INTENT_ISSUE_PAGE);
		}
		else if (savedInstanceState != null) {
			// Restores the magazine by its saved id. A saved 0 or an unknown id gives null, and
			// setCurrentMagazine then falls back to the primary magazine.
			new AsyncTask<Integer, Void, Magazine>() {
				@Override
				protected Magazine doInBackground(Integer... ids) {
					return AppDatabase.get().dao().findMagazineById(ids[0]);
				}

				@Override
				protected void onPostExecute(Magazine magazine) {
					setCurrentMagazine(magazine);
				}
			}.execute(savedInstanceState.getInt(STATE_MAG_CURRENT));
		}
		else
			showHelper();

		// The download starts only on a fresh creation. On recreation, the spinner is shown again
		// only if it was showing when state was saved.
		if (savedInstanceState == null) {
			showSpinner();
			MagazineDownloader.startDownload(this);
		}
		else if (savedInstanceState.getBoolean(STATE_SPINNING, false)) {
			showSpinner();
		}
	}

	/**
	 * Reloads the primary magazine in the background and stores it. It then calls
	 * setCurrentMagazine only when nothing is current or the current magazine equals the primary.
	 * If both the primary and the current magazine are null, this hides the advert views.
	 */
	private void setPrimaryMagazine() {
		new AsyncTask<Void, Void, Magazine>() {
			@Override
			protected Magazine doInBackground(Void... nothing) {
				return AppDatabase.get().dao().findPrimaryMagazine();
			}

			@Override
			protected void onPostExecute(Magazine magazine) {
				primaryMagazine = magazine;

				if (currentMagazine == null || currentMagazine.equals(primaryMagazine)) {
					Log.d("Main", "Set to primary " + primaryMagazine);
					setCurrentMagazine(primaryMagazine);
				}
				else
					Log.d("Main", currentMagazine + " - current");
			}
		}.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Stores 0 when no magazine is current.
		bundle.putInt(STATE_MAG_CURRENT, currentMagazine == null ? 0 : currentMagazine.getId());
		bundle.putBoolean(STATE_SPINNING, spinnerBox != null && spinnerBox.isShowing());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered here, pairing every register call.
		unregisterReceiver(issueDownloader);
		unregisterReceiver(magazineDownloadReceiver);
		unregisterReceiver(magazineDownloadFailedReceiver);

		// The saved state brings the spinner back on recreation.
		if (spinnerBox != null)
			spinnerBox.dismiss();
	}

	@Override
	public void issueSelected(final Issue issue) {
		Fragment newFrag;

		//Show Helper
		if (issue == null) {
			newFrag = new HelpFragment();
		}
		else {
			newFrag = new IssueFragment();
			((IssueFragment) newFrag).setIssue(issue);
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.detailFragment, newFrag);
		transaction.commit();

		if (issue != null) {
			new AsyncTask<Void, Void, Magazine>() {
				@Override
				protected Magazine doInBackground(Void... nothing) {
					return AppDatabase.get().dao().findMagazineById(issue.getMagazineId());
				}

				@Override
				protected void onPostExecute(Magazine magazine) {
					setCurrentMagazine(magazine);
				}
			}.execute();
		}
		else {
			setCurrentMagazine(primaryMagazine);
		}
	}

	@Override
	public void sourceChanged() {
		showHelper();
	}

	@Override
	public void onClick(View view) {
		// Both buttons go through openUrl, which ignores missing or very short links, and then log
		// an analytics event carrying the same url.
		switch (view.getId()) {
			case R.id.advertView:
				openUrl(currentMagazine.getAdvertLink());
				Bundle advertBundle = new Bundle();
				advertBundle.putString("url", currentMagazine.getAdvertLink());
				mFirebaseAnalytics.logEvent("advert_clicked", advertBundle);
				break;

			case R.id.latestNewsButton:
				openUrl(currentMagazine.getLatestNewsLink());
				Bundle bundle = new Bundle();
				bundle.putString("url", currentMagazine.getLatestNewsLink());
				mFirebaseAnalytics.logEvent("latest_news", bundle);

				break;

		}
	}

	/**
	 * Handles three cases. A null magazine with a known primary recurses once with the primary,
	 * which is non-null, so the recursion stops. A null with no primary hides the advert views. A
	 * magazine equal to the current one does nothing, so repeated calls don't reload images.
	 */
	public void setCurrentMagazine(Magazine magazine) {
		//Default to primary if no magazine given
		if (magazine == null && primaryMagazine != null) {
			setCurrentMagazine(primaryMagazine);
		}
		//No magazine at all, hide the adverts
		else if (magazine == null) {
			// The advert view is missing from some layouts, so its presence is checked before
			// hiding it and its divider.
			if (findViewById(R.id.advertView) != null) {
				findViewById(R.id.advertView).setVisibility(View.GONE);
				findViewById(R.id.advertDivider).setVisibility(View.GONE);
			}
		}
		//The magazine has changed
		else if (!magazine.equals(currentMagazine)) {
			currentMagazine = magazine;
			Log.d("Main", "Set current magazine " + magazine.getId() + ":" + magazine.getParentId());

			Log.d("Main", "Logo " + magazine.getLogoUrl());

			// Without a logo URL, the bundled logo drawable is shown.
			if (magazine.getLogoUrl() != null) {
				MagApplication.getPicasso().load(magazine.getLogoUrl()).into((ImageView) findViewById(R.id.logoView));
			} else {
				((ImageView) findViewById(R.id.logoView)).setImageDrawable(getResources().getDrawable(R.drawable.logo));
			}

			// Shows the advert and its divider only when both the layout has them and the magazine
			// has an advert URL.
			if (findViewById(R.id.advertView) != null) {
				ImageView advertView = (ImageView) findViewById(R.id.advertView);
				View advertDivider = findViewById(R.id.advertDivider);

				if (magazine.getAdvertUrl() != null) {
					MagApplication.getPicasso().load(magazine.getAdvertUrl()).into(advertView);

					advertView.setVisibility(View.VISIBLE);
					advertDivider.setVisibility(View.VISIBLE);
				} else {
					advertView.setVisibility(View.GONE);
					advertDivider.setVisibility(View.GONE);
				}
			}

			// INVISIBLE rather than GONE keeps the button's space in the layout when there is no
			// link.
			findViewById(R.id.latestNewsButton).setVisibility(magazine.getLatestNewsLink() == null ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public void showHelper() {
		Fragment newFrag;

		//Show Helper
		newFrag = new HelpFragment();

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.detailFragment, newFrag);
		transaction.commit();
	}

	/**
	 * Shows a dialog only before the first successful magazine load has set FIRST_LOADED_DB.
	 * Afterwards it does nothing and spinnerBox keeps its value.
	 */
	public void showSpinner() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (!prefs.getBoolean("FIRST_LOADED_DB", false)) {
			ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
			progress.setPadding(16, 40, 16, 40);

			spinnerBox = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(R.string.downloading)
					.setView(progress)
					.create();

			spinnerBox.show();
		}
	}

	/**
	 * Ignores null and any url of 3 characters or fewer: "abc" is dropped and "abcd" is opened in
	 * WebActivity.
	 */
	public void openUrl(String url) {
		if(url!=null && url.length()>3) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
