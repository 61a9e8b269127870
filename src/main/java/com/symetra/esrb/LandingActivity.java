package com.symetra.esrb;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Drawer item clicks arrive in onNavigationItemSelected because onCreate registers this activity
 * as the NavigationView listener.
 */
public class LandingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Static, so it holds the instance from the latest onCreate, which also switches collection on
	 * each time.
	 */
	public static FirebaseAnalytics mFirebaseAnalytics;
	public boolean hasExcludePlatform = false;
	public boolean hasExcludeRating = false;
	public boolean hasExcludeContent = false;
	public boolean hasExcludeElement = false;
	/**
	 * Filter values for a keyword search: doSearch passes platform, rating, content and element to
	 * the web service as they are, and passes the negation of hasExcludeContent as the last
	 * argument.
	 */
	public String rating = "";
	public String platform = "";
	public String content = "";
	public String element = "";
	public String ratingParent = "";
	public String platformParent = "";
	public String contentParent = "";
	public String elementParent = "";
	/**
	 * Keyword text, passed as the single argument to the search task in doSearch.
	 */
	public String searchTerms = "";
	/**
	 * One-based page number. doSearch sends page - 1, so page 1 asks the service for "0".
	 * showHome(true) resets it to 1, and a further page that fails or times out steps it back by
	 * one.
	 */
	public int page;
	/**
	 * Set to false whenever a search ends, whether by a result, the canceled flag, a missing
	 * network or the timeout, and by showHome(true).
	 */
	public boolean isSearching;
	public boolean mostViewed;
	public boolean latestRating;
	/**
	 * List behind the results adapter. doSearch replaces it on refresh and otherwise appends to it
	 * in place. While more results remain, it ends with a Game whose moreButton flag is set.
	 */
	public ArrayList<Game> games;
	/**
	 * onPostExecute in doSearch drops its result and clears this flag when it is set, and doSearch
	 * clears it at the start of each search.
	 */
	private boolean canceled;

	/**
	 * Milliseconds the timeout thread in doSearch sleeps before it checks the dialog, that is, 30
	 * seconds.
	 */
	public static final long SEARCH_TIMEOUT = 30000;

	/**
	 * doSearch writes to mostViewedResultFragment when its mostViewed flag is set, otherwise to
	 * latestRatingsResultFragment when latestRatings is set, otherwise to this one. All three
	 * start null, so the chosen one must be assigned before doSearch runs.
	 */
	public ResultsFragment resultsFragment = null;
	public ResultsFragment mostViewedResultFragment = null;
	public ResultsFragment latestRatingsResultFragment = null;

	/**
	 * Static search state that showHome(true) resets. totalNumberOfResults takes the count
	 * reported by the last search that returned any games.
	 */
	static String imageSearchTerms;
	static SearchResults imageSearchResults;
	static int totalNumberOfResults;
	/**
	 * From onCreate on, context and mainActivity both point at this activity. The anonymous
	 * listeners and tasks below use them where this would mean the inner object.
	 */
	private Context context;
	private DrawerLayout drawer;
	private RadioGroup tabsRadioGroup;
	public NavigationView navigationView;
	public Toolbar toolbar;
	private View bottomBar;
	private EndDrawerToggle toggle;
	private LandingActivity mainActivity;
	private ImageButton closeButton;
	/**
	 * Set when onCreate finds a topic key missing. The delayed permission check acts only if the
	 * flag is still true when it runs.
	 */
	public boolean needPermissionOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_landing);
		context = this;
		mainActivity = this;

		// Initialize Firebase Analytics.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

		tabsRadioGroup = (RadioGroup) findViewById(R.id.tabsRadioGroup);
		bottomBar = findViewById(R.id.bottomBar);

		toolbar = findViewById(R.id.toolbar);
		// On the landing layout the toolbar shows only the logo image, 100 px high here and in
		// showLanding, while setTitle shrinks it to 70 px and shows a separate text view.
		toolbar.setTitle("");
		LinearLayout.LayoutParams param =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100);
		findViewById(R.id.toolbar_image).setLayoutParams(param);

		setSupportActionBar(toolbar);

		drawer = findViewById(R.id.drawer_layout);

		// The toggle gets each drawer event from the listener registered below. Its toggleButton
		// and closeButton are shown one at a time, and closeButton appears only while the
		// fragmentHolder overlay is visible.
		toggle = new EndDrawerToggle(
				drawer,
				toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close
		);

		closeButton = findViewById(R.id.close_button);
		toggle.toggleButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Closing the overlay puts the drawer button back, hides fragmentHolder and
				// returns to the landing layout. The fragment inside fragmentHolder is only
				// hidden, not removed.
				toggle.toggleButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				findViewById(R.id.fragmentHolder).setVisibility(View.GONE);
				showLanding();
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println(v.getId());

				// Inside a BlogsFragment the navigation icon first steps back through the page's
				// web history. Otherwise it acts like the system back key through onBackPressed.
				Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);

				if (fr instanceof BlogsFragment) {
					BlogsFragment fragment = (BlogsFragment) fr;
					final WebView webView = fragment.webView;

					if(webView.canGoBack()){
						webView.goBack();
					} else {
						onBackPressed();
					}
				} else {
					onBackPressed();
				}
			}
		});

		drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Each drawer event is forwarded to toggle so its icon follows the drawer's
				// position and state.
				toggle.onDrawerSlide(drawerView, slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				toggle.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				toggle.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				toggle.onDrawerStateChanged(newState);

				// Any change in drawer state also hides the soft keyboard, using the drawer's
				// window token.
				InputMethodManager inputMethodManager =
						(InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

				inputMethodManager.hideSoftInputFromWindow(drawer.getApplicationWindowToken(), 0);
			}
		});

		// Run after the listener is set, so the toggle matches whether the drawer starts open or
		// closed.
		toggle.syncState();

		bottomBar.findViewById(R.id.newSearchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setHomeState changes nothing unless a HomeFragment is the fragment in the
				// container.
				setHomeState(HomeFragment.STATE_FILTERS, false);
			}
		});

		navigationView = findViewById(R.id.nav_view);
		// Keep the drawer icons in their own colours.
		navigationView.setItemIconTintList(null);

		navigationView.setNavigationItemSelectedListener(this);

		drawer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false means this listener consumes no touch, so the drawer handles
				// them as usual.
				return false;
			}
		});

		tabsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Tabs are matched by their position in the group, so the order of radio buttons
				// in the layout decides what each one opens. Tab 1 rebuilds the home screen
				// without resetting search state. Tabs 2 to 4 each show a web page fragment and
				// hide the bottom bar.
				if(radioGroup.getChildAt(0).getId() == checkedId){
					showHome(false);
				} else if(radioGroup.getChildAt(1).getId() == checkedId){
					BlogsFragment blogsFragment = BlogsFragment.newInstance("Family Gaming Guide", "https://www.ratings.example/tools-for-parents/family-gaming-guide/");
					// Passing null with POP_BACK_STACK_INCLUSIVE empties the whole back stack at
					// once, so the replace below becomes the new base and back cannot reveal pages
					// stacked earlier.
					getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_container, blogsFragment);
					ft.commit();

					bottomBar.setVisibility(View.GONE);
				} else if(radioGroup.getChildAt(2).getId() == checkedId){
					BlogsFragment blogsFragment = BlogsFragment.newInstance("Parental Contrrols", "https://www.ratings.example/tools-for-parents/parental-controls/");
					getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_container, blogsFragment);
					ft.commit();

					bottomBar.setVisibility(View.GONE);
				} else if(radioGroup.getChildAt(3).getId() == checkedId){
					BlogsFragment blogsFragment = BlogsFragment.newInstance("Blog", "https://www.ratings.example/blog/");
					getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_container, blogsFragment);
					ft.commit();

					bottomBar.setVisibility(View.GONE);
				}
			}
		});

		// Each landing button hides the landing layout, shows the tabs and container and checks a
		// tab, and the tab listener then loads the page. RadioGroup.check fires that listener only
		// when the checked id changes, so a tab that is already checked keeps the fragment the
		// container already had.
		ImageButton image = (ImageButton) findViewById(R.id.landing_btn1);
		image.setOnClickListener(new View.OnClickListener() {	    		
			@Override
			public void onClick(View v) {
				findViewById(R.id.my_layout).setVisibility(View.GONE);
				findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

				tabsRadioGroup.check(R.id.tab1);
				// Button 1 also calls showHome(true) directly, so the home screen is rebuilt and
				// search state is reset even when tab 1 was already checked.
				showHome(true);
			}    		
		});

		image = (ImageButton) findViewById(R.id.landing_btn2);
		image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				findViewById(R.id.my_layout).setVisibility(View.GONE);
				findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

				tabsRadioGroup.check(R.id.tab2);
			}    		
		});

		image = (ImageButton) findViewById(R.id.landing_btn3);
		image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				findViewById(R.id.my_layout).setVisibility(View.GONE);
				findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

				tabsRadioGroup.check(R.id.tab3);
			}    		
		});
		
		image = (ImageButton) findViewById(R.id.landing_btn4);
		image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				findViewById(R.id.my_layout).setVisibility(View.GONE);
				findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

				tabsRadioGroup.check(R.id.tab4);
			}    		
		});

		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// After every back-stack change this sets the toolbar title and up arrow for the
				// fragment now on top. A fragment of any other type, or an empty container, sends
				// the user to the landing layout.
				Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);

				if (fr instanceof HomeFragment) {
					setTitle("Ratings Search");

					HomeFragment fragment = (HomeFragment) fr;

					// The two list states hide the up arrow, while filters, rating info and search
					// results show it.
					if (fragment.state == HomeFragment.STATE_MOSTVIEWED || fragment.state == HomeFragment.STATE_RECENTLYRATED) {
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					} else if (fragment.state == HomeFragment.STATE_FILTERS) {
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					} else if (fragment.state == HomeFragment.STATE_RATINGINFO) {
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					} else if (fragment.state == HomeFragment.STATE_SEARCH_RESULT) {
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					}
				} else if (fr instanceof PrivacyPolicyFragment) {
					setTitle("Privacy Policy");
				} else if (fr instanceof PrivacyPolicyDetailFragment) {
					setTitle("Mobile Privacy Policy");
				} else if (fr instanceof AboutDetailFragment) {
					((AboutDetailFragment) fr).refreshTitle();
				} else if (fr instanceof BlogsFragment) {
					((BlogsFragment) fr).refreshTitle();
				} else if (fr instanceof SettingsFragment) {
					((SettingsFragment) fr).refreshTitle();
				} else if (fr instanceof FeedbackFragment) {
					setTitle("Feedback");
				} else {
					showLanding();
				}
			}
		});

		// The "settings" preferences hold one boolean per notification topic, and setTopics writes
		// it only after a successful subscribe, so a missing key means that topic is not
		// subscribed yet.
		SharedPreferences sharedPrefs = mainActivity.getSharedPreferences("settings", MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPrefs.edit();

		// Ask for the notification permission a little after start while any topic is still unsubscribed
		if (!sharedPrefs.contains("wpnk") || !sharedPrefs.contains("mvg") ||
				!sharedPrefs.contains("rrg") || !sharedPrefs.contains("en") || !sharedPrefs.contains("tpu")) {
			needPermissionOnStart = true;
			Handler handler = new Handler(Looper.getMainLooper());
			// Runs on the main thread 5000 ms, or five seconds, after start. The flag and the
			// fragment on screen are checked at that moment, and no prompt appears while
			// SettingsFragment is showing.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (needPermissionOnStart && !(getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment)) {
						int permissionCheck = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS);
						// Denied with no rationale pending, which is the case before the first
						// request and after a permanent denial, brings up the system prompt.
						// Denied with a rationale shows a dialog whose OK opens the app details
						// page in system settings. Granted goes straight to setTopics. The
						// prompt's answer comes back in onRequestPermissionsResult under request
						// code 1234.
						if (permissionCheck == PackageManager.PERMISSION_DENIED) {
							if (!ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.POST_NOTIFICATIONS)) {
								ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1234);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", "com.symetra.esrb", null);
										intent.setData(uri);
										startActivityForResult(intent, 1234);
									}
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
								builder.setMessage("Allow Notifications in Settings to sign up for alerts and the latest news from Example Ratings Board ")
										.setTitle("Notifications Settings");
								AlertDialog ad = builder.create();
								ad.show();
							}
						} else {
							if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
								setTopics();
							}
						}
					}
				}
			}, 5000);
		}
	}

	/**
	 * Subscribes to each of the five topics whose key is missing. Only a successful subscribe
	 * writes its key, so a failed topic stays missing and triggers the check again on the next
	 * onCreate. The callbacks run after this method returns, and they all share one editor, so
	 * each apply writes everything put so far.
	 */
	public void setTopics()
	{
		System.out.println("SET TOPICS");
		SharedPreferences sharedPrefs = mainActivity.getSharedPreferences("settings", MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		if (!sharedPrefs.contains("wpnk")) {
			FirebaseMessaging.getInstance().subscribeToTopic("wpnk")
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "Subscribed wpnk";
							if (!task.isSuccessful()) {
								msg = "Subscribe failed wpnk";
							} else {
								editor.putBoolean("wpnk", true);
								editor.apply();
								msg = "Subscribed wpnk 222";
							}
							Log.d("TAG", msg);
						}
					});
		}


		if (!sharedPrefs.contains("mvg")) {
			FirebaseMessaging.getInstance().subscribeToTopic("mvg")
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "Subscribed mvg";
							if (!task.isSuccessful()) {
								msg = "Subscribe failed mvg";
							} else {
								editor.putBoolean("mvg", true);
								editor.apply();
								msg = "Subscribed mvg";
							}
							Log.d("TAG", msg);
						}
					});
		}

		if (!sharedPrefs.contains("rrg")) {
			FirebaseMessaging.getInstance().subscribeToTopic("rrg")
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "Subscribed rrg";
							if (!task.isSuccessful()) {
								msg = "Subscribe failed rrg";
							} else {
								editor.putBoolean("rrg", true);
								editor.apply();
								msg = "Subscribed rrg";
							}
							Log.d("TAG", msg);
						}
					});
		}

		if (!sharedPrefs.contains("en")) {
			FirebaseMessaging.getInstance().subscribeToTopic("en")
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "Subscribed en";
							if (!task.isSuccessful()) {
								msg = "Subscribe failed en";
							} else {
								editor.putBoolean("en", true);
								editor.apply();
								msg = "Subscribed en";
							}
							Log.d("TAG", msg);
						}
					});
		}

		if (!sharedPrefs.contains("tpu")) {
			FirebaseMessaging.getInstance().subscribeToTopic("tpu")
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "Subscribed tpu";
							if (!task.isSuccessful()) {
								msg = "Subscribe failed tpu";
							} else {
								editor.putBoolean("tpu", true);
								editor.apply();
								msg = "Subscribed tpu";
							}
							Log.d("TAG", msg);
						}
					});
		}
		// This part runs at once, before any subscribe callback has finished, and checks all five
		// switches of a SettingsFragment that is on screen.
		Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (fr instanceof SettingsFragment) {
			SettingsFragment fragment = (SettingsFragment) fr;
			((Switch) fragment.rootView.findViewById(R.id.switch2)).setChecked(true);
			((Switch) fragment.rootView.findViewById(R.id.switch3)).setChecked(true);
			((Switch) fragment.rootView.findViewById(R.id.switch4)).setChecked(true);
			((Switch) fragment.rootView.findViewById(R.id.switch5)).setChecked(true);
			((Switch) fragment.rootView.findViewById(R.id.switch6)).setChecked(true);
		}
	}

	/**
	 * Only request code 1234 is handled. A grant shows a toast and subscribes through setTopics. A
	 * denial, or an empty result when the prompt is dismissed, pops a SettingsFragment off the
	 * back stack if one is on screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1234) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission granted now you can receive messages", Toast.LENGTH_LONG).show();

				setTopics();
			} else {
				Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);
				if (fr instanceof SettingsFragment) {
					getFragmentManager().popBackStack();
				}
			}
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("NEW INTENT +++++++++++++++++++++++++++++++++++");
		// Stores the new intent so that onResume, which follows, reads its extras instead of the
		// ones from launch.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		System.out.println("PAUSE +++++++++++++++++++++++++++++++++++");
	}

	@Override
	protected void onResume() {
		// Routes a notification tap. The data arrives either as a RemoteMessage under "message" or
		// as "topic" and "url" strings, and both values default to empty.
		super.onResume();

		System.out.println("RESUME +++++++++++++++++++++++++++++++++++");

		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();

			System.out.println("EXTRAS");
			System.out.println(intent);
			System.out.println(extras);

			String url = "";
			String topic = "";

			if (getIntent().hasExtra("message")) {
				topic = ((RemoteMessage) intent.getExtras().get("message")).getData().getOrDefault("topic", "");
				url = ((RemoteMessage) intent.getExtras().get("message")).getData().getOrDefault("url", "");
			} else if (getIntent().hasExtra("topic")) {
				topic = extras.getString("topic", "");
				url = extras.getString("url", "");
			}

			// The extras are cleared and the intent replaced with an empty one, so a later resume,
			// such as a return from another app, does not handle the same notification twice.
			if (intent.getExtras() != null) {
				intent.getExtras().clear();
			}
			setIntent(new Intent());

			System.out.println("====================================");
			System.out.println(topic);
			System.out.println(url);
			System.out.println("====================================");

			// Topics wpnk, en and tpu load the url into a BlogsFragment inside fragmentHolder, an
			// overlay over the rest of the screen that shows closeButton in place of the drawer
			// button. An empty url does nothing.
			if ("wpnk".equals(topic)) {
				if (url.length() > 0) {
					toggle.toggleButton.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);

					findViewById(R.id.fragmentHolder).setVisibility(View.VISIBLE);
					BlogsFragment blogsFragment = BlogsFragment.newInstance("Blog posts", url);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.fragmentHolder, blogsFragment);
					ft.commit();
				}
			} else if ("mvg".equals(topic)) {
				// Topic mvg goes to the home screen, switches it to the most-viewed list, and can
				// open one game's rating info named by the url.
				findViewById(R.id.my_layout).setVisibility(View.GONE);
				findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

				closeButton.setVisibility(View.GONE);
				findViewById(R.id.fragmentHolder).setVisibility(View.GONE);

				tabsRadioGroup.check(R.id.tab1);
				showHome(false);

				Handler handler = new Handler(Looper.getMainLooper());
				String finalUrl = url;
				// The 1 ms delay makes the HomeFragment lookup happen on a later pass of the main
				// loop than the replace that showHome commits.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						HomeFragment homeFragment =
								(HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
						// prevState is set as well, so back from rating info returns to this list
						// through onBackPressed.
						homeFragment.prevState = HomeFragment.STATE_MOSTVIEWED;
						homeFragment.setHomeState(HomeFragment.STATE_MOSTVIEWED, false);

						if (null != finalUrl) {
							String[] arrUrl = finalUrl.split("/");
							System.out.println(arrUrl.length);
							if (arrUrl.length == 6) {
								if (!"ratings".equals(arrUrl[arrUrl.length - 3])) {
									return;
								}
								System.out.println(arrUrl[arrUrl.length - 1]);
								System.out.println(arrUrl[arrUrl.length - 2]);
								System.out.println(arrUrl[arrUrl.length - 3]);
								System.out.println(arrUrl[arrUrl.length - 4]);

								Resources res = getResources();
								final ProgressDialog dialog = new ProgressDialog(context);
								dialog.setMessage(res.getString(R.string.search_message));
								dialog.setIndeterminate(true);
								dialog.setCancelable(false);
								dialog.show();

								// Searches for the last url part with empty filters and page "0",
								// then calls showRatingInfo on mostViewedResultFragment for each
								// game whose certificate equals the second-to-last part, so that
								// field must be set by then.
								AsyncTask<String, Void, SearchResults> task = new AsyncTask<String, Void, SearchResults>() {

									@Override
									protected void onPostExecute(SearchResults searchResults) {
										dialog.dismiss();

										ArrayList<Game> games = new ArrayList<Game>();

										int numResults = searchResults.getNumberOfResults();

										if (numResults > 0) {
											games.addAll(searchResults.getGames());
											Log.d("EXAMPLERATING", "Retrieved " + searchResults.getGames().size()
													+ " games");
											Log.d("EXAMPLERATING", searchResults.getGames().toString());
											Log.d("EXAMPLERATING", "Setting last page to '" + LandingActivity.this.page + "'");
										} else if (searchResults.getResultCode() == SearchResults.RETURN_HTTP_ERROR || searchResults.getResultCode() == SearchResults.RETURN_NOT_OK) {
											showSimpleDialog(context, "No Games Found", "No games were found for the search");
											return;
										}

										if (games.size() > 0) {
											for (int i = 0; i < games.size(); i++) {
												String certificate = games.get(i).get("certificate");

												if (certificate.equals(arrUrl[arrUrl.length - 2])) {
													if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment) {
														mainActivity.mostViewedResultFragment.showRatingInfo(i, games);
													}
												}
											}
										}
									}

									@Override
									protected SearchResults doInBackground(String... searchTerm) {
										SearchResults searchResults;

										try {
											// execute search now that we have everything
											Log.d("EXAMPLERATING", "Content parameter: " + content);

											// An exception here becomes an empty RETURN_NOT_OK
											// result instead of reaching the UI thread.
											searchResults = ESRBWebService.searchWithPlatformPageAndRating(context,
													searchTerm[0], "", "0", "", "", "", true);
										} catch (Exception e) {
											e.printStackTrace();
											searchResults = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);
										}

										return searchResults;
									}
								};

								task.execute(arrUrl[arrUrl.length - 1]);
							}
						}
					}
				}, 1);
			} else if ("rrg".equals(topic)) {
				// Topic rrg follows the same flow as mvg, but uses the recently-rated state and
				// calls latestRatingsResultFragment.
				findViewById(R.id.my_layout).setVisibility(View.GONE);
				findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

				closeButton.setVisibility(View.GONE);
				findViewById(R.id.fragmentHolder).setVisibility(View.GONE);

				tabsRadioGroup.check(R.id.tab1);
				showHome(false);

				Handler handler = new Handler(Looper.getMainLooper());
				String finalUrl = url;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						HomeFragment homeFragment =
								(HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
						homeFragment.prevState = HomeFragment.STATE_RECENTLYRATED;
						homeFragment.setHomeState(HomeFragment.STATE_RECENTLYRATED, false);

						if (null != finalUrl) {
							String[] arrUrl = finalUrl.split("/");
							System.out.println(arrUrl.length);
							if (arrUrl.length == 6) {
								if (!"ratings".equals(arrUrl[arrUrl.length - 3])) {
									return;
								}
								System.out.println(arrUrl[arrUrl.length - 1]);
								System.out.println(arrUrl[arrUrl.length - 2]);
								System.out.println(arrUrl[arrUrl.length - 3]);
								System.out.println(arrUrl[arrUrl.length - 4]);

								Resources res = getResources();
								final ProgressDialog dialog = new ProgressDialog(context);
								dialog.setMessage(res.getString(R.string.search_message));
								dialog.setIndeterminate(true);
								dialog.setCancelable(false);
								dialog.show();

								AsyncTask<String, Void, SearchResults> task = new AsyncTask<String, Void, SearchResults>() {

									@Override
									protected void onPostExecute(SearchResults searchResults) {
										dialog.dismiss();

										ArrayList<Game> games = new ArrayList<Game>();

										int numResults = searchResults.getNumberOfResults();

										if (numResults > 0) {
											games.addAll(searchResults.getGames());
											Log.d("EXAMPLERATING", "Retrieved " + searchResults.getGames().size()
													+ " games");
											Log.d("EXAMPLERATING", searchResults.getGames().toString());
											Log.d("EXAMPLERATING", "Setting last page to '" + LandingActivity.this.page + "'");
										} else if (searchResults.getResultCode() == SearchResults.RETURN_HTTP_ERROR || searchResults.getResultCode() == SearchResults.RETURN_NOT_OK) {
											showSimpleDialog(context, "No Games Found", "No games were found for the search");
											return;
										}

										if (games.size() > 0) {
											for (int i = 0; i < games.size(); i++) {
												String certificate = games.get(i).get("certificate");

												if (certificate.equals(arrUrl[arrUrl.length - 2])) {
													if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment) {
														mainActivity.latestRatingsResultFragment.showRatingInfo(i, games);
													}
												}
											}
										}
									}

									@Override
									protected SearchResults doInBackground(String... searchTerm) {
										SearchResults searchResults;

										try {
											// execute search now that we have everything
											Log.d("EXAMPLERATING", "Content parameter: " + content);

											searchResults = ESRBWebService.searchWithPlatformPageAndRating(context,
													searchTerm[0], "", "0", "", "", "", true);
										} catch (Exception e) {
											e.printStackTrace();
											searchResults = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);
										}

										return searchResults;
									}
								};

								task.execute(arrUrl[arrUrl.length - 1]);
							}
						}
					}
				}, 1);
			} else if ("en".equals(topic)) {
				if (url.length() > 0) {
					toggle.toggleButton.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);

					findViewById(R.id.fragmentHolder).setVisibility(View.VISIBLE);
					BlogsFragment blogsFragment = BlogsFragment.newInstance("News", url);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.fragmentHolder, blogsFragment);
					ft.commit();
				}
			} else if ("tpu".equals(topic)) {
				if (url.length() > 0) {
					toggle.toggleButton.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);

					findViewById(R.id.fragmentHolder).setVisibility(View.VISIBLE);
					BlogsFragment blogsFragment = BlogsFragment.newInstance("Tools for Parents Updates", url);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.fragmentHolder, blogsFragment);
					ft.commit();
				}
			}
		} catch (Exception e) {
			// A failure anywhere while routing is printed and otherwise ignored, and by then the
			// intent has already been replaced.
			e.printStackTrace();
		}
	}

	public void setTitle(String title) {
		// A String argument resolves to this overload rather than to
		// Activity.setTitle(CharSequence). The text goes into the separate toolbar_title view, the
		// toolbar's own title stays empty, and the logo shrinks to 70 px. showLanding undoes all
		// three.
		toolbar.setTitle("");
		LinearLayout.LayoutParams param =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70);
		findViewById(R.id.toolbar_image).setLayoutParams(param);
		findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
		TextView view = ((TextView) findViewById(R.id.toolbar_title));
		view.setText(title);
	}

	public void showPrivacyPolicy() {
		// Adds on top of whatever the container holds and records a back-stack entry, so back pops
		// it and shows the fragment beneath.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		PrivacyPolicyFragment fragment = PrivacyPolicyFragment.newInstance("Privacy Policy");
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	void addFragment(Fragment fragment, boolean back, int transaction) {
		// With back true the fragment is added on top and a back-stack entry is pushed, so back
		// pops it. With back false the stack is emptied first and the container content is
		// replaced, which leaves nothing to go back to.
		if (!back) {
			getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (back) {
			ft.add(R.id.fragment_container, fragment);
		} else {
			ft.replace(R.id.fragment_container, fragment);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		if (back) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	void showLanding() {
		// Hides the tabs and container without removing their fragments, so a landing button can
		// show the container again as it was. It also restores the 100 px logo, clears the text
		// title and hides the up arrow.
		findViewById(R.id.my_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.tabs).setVisibility(View.GONE);
		findViewById(R.id.fragment_container).setVisibility(View.GONE);
		
		toolbar.setTitle("");
		LinearLayout.LayoutParams param =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100);
		findViewById(R.id.toolbar_image).setLayoutParams(param);
		findViewById(R.id.toolbar_title).setVisibility(View.GONE);
		TextView view = ((TextView) findViewById(R.id.toolbar_title));
		view.setText("");

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	void showHome(boolean deselectTab) {
		// Always builds a new HomeFragment and empties the back stack first. deselectTab true also
		// resets the shared search state: an empty games list, page 1, no search in progress, a
		// zero total and cleared image-search fields. false leaves those values as they were.
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		navigationView.setCheckedItem(R.id.nav_home);
		HomeFragment homeFragment = HomeFragment.newInstance("Ratings Search", this);
		setTitle("Ratings Search");
		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, homeFragment);
		ft.commit();

		bottomBar.setVisibility(View.GONE);
		if (deselectTab) {
			games = new ArrayList<Game>();
			this.page = 1;
			this.isSearching = false;
			totalNumberOfResults = 0;
			imageSearchTerms = "";
			imageSearchResults = null;
		}
	}

	
	@Override
	public void onBackPressed() {
		// Checks in this order: an open drawer closes first. Next, if the overlay is hidden, the
		// fragment in fragment_container decides. Otherwise the overlay page is handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		if (drawer.isDrawerOpen(Gravity.END)) {
			drawer.closeDrawer(Gravity.END);
		} else if (findViewById(R.id.fragmentHolder).getVisibility() == View.GONE) {
			Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);

			if (fr instanceof HomeFragment) {
				HomeFragment fragment = (HomeFragment) fr;

				// In a list state, back leaves for the landing layout while app content is
				// showing. If the landing layout is already visible, the default back handling
				// runs.
				if (fragment.state == HomeFragment.STATE_MOSTVIEWED || fragment.state == HomeFragment.STATE_RECENTLYRATED) {
					if (findViewById(R.id.my_layout).getVisibility() == View.GONE) {
						showLanding();
					} else {
						super.onBackPressed();
					}
				} else if (fragment.state == HomeFragment.STATE_FILTERS) {
					// From filters, back returns to the list recorded in prevState. If no list was
					// recorded, it goes to most-viewed and asks for fresh data.
					if (fragment.prevState == HomeFragment.STATE_MOSTVIEWED) {
						setHomeState(HomeFragment.STATE_MOSTVIEWED, false);
					} else if (fragment.prevState == HomeFragment.STATE_RECENTLYRATED) {
						setHomeState(HomeFragment.STATE_RECENTLYRATED, false);
					} else {
						setHomeState(HomeFragment.STATE_MOSTVIEWED, true);
					}

					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				} else if (fragment.state == HomeFragment.STATE_RATINGINFO) {
					// From rating info, back returns to the list recorded in prevState. Otherwise
					// the info came from a search, so it goes back to the search results and keeps
					// the up arrow.
					if (fragment.prevState == HomeFragment.STATE_MOSTVIEWED) {
						setHomeState(HomeFragment.STATE_MOSTVIEWED, false);
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					} else if (fragment.prevState == HomeFragment.STATE_RECENTLYRATED) {
						setHomeState(HomeFragment.STATE_RECENTLYRATED, false);
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					} else {
						setHomeState(HomeFragment.STATE_SEARCH_RESULT, false);
						mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					}
				} else if (fragment.state == HomeFragment.STATE_SEARCH_RESULT) {
					// Search results step back to the filters.
					setHomeState(HomeFragment.STATE_FILTERS, false);
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				}
			} else if (fr instanceof PrivacyPolicyFragment) {
				// Privacy policy and feedback pop their stack entry if one exists, and otherwise
				// return to the landing layout.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					showLanding();
				}
			} else if (fr instanceof PrivacyPolicyDetailFragment) {
				// Pages shown in a WebView step back through their own history before leaving the
				// page.
				final WebView webView = ((PrivacyPolicyDetailFragment) fr).webView;

				if(webView.canGoBack()){
					webView.goBack();
				} else {
					setTitle("Privacy Policy");
					getFragmentManager().popBackStack();
				}
			} else if (fr instanceof AboutDetailFragment) {
				final WebView webView = ((AboutDetailFragment) fr).webView;

				if(webView.canGoBack()){
					webView.goBack();
				} else {
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack();
					} else {
						showLanding();
					}
				}
			} else if (fr instanceof FeedbackFragment) {
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					showLanding();
				}
			} else if (fr instanceof BlogsFragment) {
				final WebView webView = ((BlogsFragment) fr).webView;

				if(webView.canGoBack()){
					webView.goBack();
				} else {
					if (findViewById(R.id.my_layout).getVisibility() == View.GONE) {
						showLanding();
					} else {
						super.onBackPressed();
					}
				}
			} else {
				super.onBackPressed();
			}
		} else {
			// With the overlay visible, back first steps through the overlay page's history, then
			// closes the overlay the same way closeButton does.
			Fragment fr = getFragmentManager().findFragmentById(R.id.fragmentHolder);

			if (fr instanceof BlogsFragment) {
				final WebView webView = ((BlogsFragment) fr).webView;

				if(webView.canGoBack()){
					webView.goBack();
				} else {
					toggle.toggleButton.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.GONE);
					findViewById(R.id.fragmentHolder).setVisibility(View.GONE);
					showLanding();
				}
			} else {
				toggle.toggleButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				findViewById(R.id.fragmentHolder).setVisibility(View.GONE);
				showLanding();
			}
		}

	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		
		Resources res = getResources();
		
		// Home returns to the landing layout. Each other item hides the landing layout, shows the
		// tabs and container, hides the bottom bar and pushes its page through addFragment with
		// back true, so the system back key pops it. The drawer closes after any item.
		if (id == R.id.nav_home) {
			showLanding();
		} else if (id == R.id.nav_rating_categories) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

			bottomBar.setVisibility(View.GONE);
			addFragment(
					AboutDetailFragment.newInstance(res.getString(R.string.rating_categories_screen_title), R.raw.ratingsymbols),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		} else if (id == R.id.nav_content_descriptors) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

			bottomBar.setVisibility(View.GONE);
			addFragment(
					AboutDetailFragment.newInstance(res.getString(R.string.content_descriptors_screen_title), R.raw.contentdescriptors),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		} else if (id == R.id.nav_interactive_elements) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.GONE);
			addFragment(
					AboutDetailFragment.newInstance(res.getString(R.string.interactive_elements_screen_title), R.raw.interactiveelements),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		} else if (id == R.id.nav_nongame_apps) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.GONE);
			addFragment(
					AboutDetailFragment.newInstance(res.getString(R.string.nongame_apps_screen_title), R.raw.nongameapps),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		} else if (id == R.id.nav_rating_summaries) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.GONE);
			addFragment(
					AboutDetailFragment.newInstance(res.getString(R.string.rating_summaries_screen_title), R.raw.ratingsummaries),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
			
		} else if (id == R.id.nav_privacy_policy) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.GONE);
			setTitle("Privacy Policy");
			addFragment(
					PrivacyPolicyFragment.newInstance("Privacy Policy"),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		} else if (id == R.id.nav_terms_of_service) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.GONE);
			// Unlike the pages above, which come from raw resource ids, this page is loaded from a
			// bundled asset url.
			addFragment(
					AboutDetailFragment.newInstance(res.getString(R.string.tos_screen_title), "file:///android_asset/terms.html"),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		} else if (id == R.id.nav_settings) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

			bottomBar.setVisibility(View.GONE);
			setTitle("Notifications Settings");
			addFragment(
					SettingsFragment.newInstance(),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);} else if (id == R.id.nav_feedback) {
			findViewById(R.id.my_layout).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

			bottomBar.setVisibility(View.GONE);
			addFragment(
					FeedbackFragment.newInstance("Feedback"),
					true,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN
			);
		}
		
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.END);
		navigationView.setCheckedItem(-1);
		return true;
	}

    /**
     * The View parameter gives this method the shape that android:onClick handlers need. It opens
     * the link with ACTION_VIEW in whatever app handles it, and startActivity throws
     * ActivityNotFoundException if no app does. The handlers below work the same way.
     */
    public void onBtnFB(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW
		    , Uri.parse("https://www.facebook.com/ExampleRatings")));
    }

    public void onBtnINST(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW
		    , Uri.parse("https://www.instagram.com/exampleratings/?hl+en")));
    }

    public void onBtnLNKD(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW
		    , Uri.parse("https://www.linkedin.com/company/example-ratings/")));
    }

    public void onBtnTHRD(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW
		    , Uri.parse("https://www.threads.net/@exampleratings/")));
    }

    public void onBtnTWTR(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW
		    , Uri.parse("https://twitter.com/ExampleRatings")));
    }

    public void onBtnYOUT(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW
		    , Uri.parse("https://www.youtube.com/user/ExampleRatings")));
    }

	/**
	 * A single OK button whose listener does nothing, because tapping a dialog button dismisses
	 * the dialog anyway. The context must be able to show a window, such as an activity.
	 */
	public static void showSimpleDialog(final Context context, String title, String message) {
		Log.d("EXAMPLERATING", "Displaying Dialog");
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		dialog.show();
	}

	/**
	 * Returns true if any network reported by getAllNetworkInfo is in the CONNECTED state. With no
	 * networks listed it returns false.
	 */
	public static boolean isConnected(Context context) {
		final ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

		boolean isConnected = false;

		for (NetworkInfo info : netInfo) {
			if (NetworkInfo.State.CONNECTED == info.getState()) {
				isConnected = true;
			}
		}

		return isConnected;
	}	

	public void doSearch(boolean refresh, boolean mostViewed, boolean latestRatings) {
		// Cleared at the start so a flag left by an earlier search cannot discard this search's
		// result.
		this.canceled = false;
		this.mostViewed = mostViewed;
		this.latestRating = latestRatings;
		if (refresh) {
			games = new ArrayList<Game>();
		}

		Resources res = getResources();

		if (!LandingActivity.isConnected(this)) {
			// With no network, nothing is fetched and the list is left untouched.
			showSimpleDialog(this, res.getString(R.string.no_network_title), res.getString(R.string.no_network));
			this.isSearching = false;
			// A further page that is not loaded is asked for again by the next "more" tap.
			if (!refresh) this.page--;
			return;
		} else {
			// The dialog cannot be cancelled and stays up until a result or the timeout. The
			// timeout thread also reads its visibility to tell whether the search is still
			// running.
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(res.getString(R.string.search_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

			final AsyncTask<String, Void, SearchResults> task = new AsyncTask<String, Void, SearchResults>() {

				@Override
				protected void onPostExecute(SearchResults searchResults) {
					dialog.dismiss();

					if (LandingActivity.this.canceled) {
						LandingActivity.this.canceled = false;
						LandingActivity.this.isSearching = false;
						return;
					}

					// This is the same list as the field, so changes here show up in the adapter
					// already bound to it.
					ArrayList<Game> games = LandingActivity.this.games;

					int numResults = searchResults.getNumberOfResults();
					LandingActivity.this.isSearching = false;

					if (numResults > 0) {
						// Page 1 replaces the list's contents even on a call that is not a
						// refresh.
						if (1 == LandingActivity.this.page) {
							games.clear();
						}

						// drop the trailing "more" row before appending the next page
						if (LandingActivity.this.games.size() > 0) {
							if (LandingActivity.this.games.get(LandingActivity.this.games.size() - 1).moreButton) {
								games.remove(LandingActivity.this.games.size() - 1);
							}
						}

						games.addAll(searchResults.getGames());

						// For example, with a total of 45 and pages of 20: page 1 leaves 20 games,
						// and since 20 is not 45 a more row is added. Page 2 drops that row and
						// adds 20, giving 40 plus a more row. Page 3 adds 5, giving 45, which
						// equals the total, so no more row is added.
						if (games.size() != numResults) {
							Game moreButton = new Game();
							moreButton.moreButton = true;
							games.add(moreButton);
						}

						Log.d("EXAMPLERATING", "Retrieved " + searchResults.getGames().size() + " games");
						Log.d("EXAMPLERATING", searchResults.getGames().toString());
						Log.d("EXAMPLERATING", "Setting last page to '" + LandingActivity.this.page + "'");

						totalNumberOfResults = numResults;

					} else if (searchResults.getResultCode() == SearchResults.RETURN_HTTP_ERROR || searchResults.getResultCode() == SearchResults.RETURN_NOT_OK) {
						if (!refresh) LandingActivity.this.page--;
						showSimpleDialog(context, "No Games Found", "No games were found for the search");
						return;
					}

					ResultsFragment resultsFragment = LandingActivity.this.resultsFragment;
					if (mostViewed) {
						resultsFragment = mostViewedResultFragment;
					} else if (latestRatings) {
						resultsFragment = latestRatingsResultFragment;
					}

					// A refresh binds the new list. A further page only notifies the adapter that
					// is already bound.
					if (refresh) {
						resultsFragment.setAdapter(games);
					} else {
						resultsFragment.gameAdapter.notifyDataSetChanged();
					}

					resultsFragment.refreshScreens();
					
					Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);
					
					// Keeps the HomeFragment's search summary text in step with the new results.
					if (fr instanceof HomeFragment) {
						((HomeFragment) fr).refreshSearchInfoText();
					}
				}

				@Override
				protected SearchResults doInBackground(String... searchTerm) {
					SearchResults searchResults;

					try {
						// execute search now that we have everything
						Log.d("EXAMPLERATING", "Content parameter: " + LandingActivity.this.content);

						// For example, page 3 is sent as "2".
						String pageParam = String.format("%d", (LandingActivity.this.page - 1));

						// Most-viewed and latest-ratings searches take only the page and ignore
						// the keyword and filters. The keyword search passes every filter and
						// includes content unless hasExcludeContent is set.
						if (mostViewed || latestRatings) {
							if (mostViewed) {
								searchResults = ESRBWebService.searchMostViewed(pageParam);
							} else if (latestRatings) {
								searchResults = ESRBWebService.searchLatestRatings(pageParam);
							} else {
								searchResults = null;
							}
						} else {
							searchResults = ESRBWebService.searchWithPlatformPageAndRating(context, searchTerm[0],
									LandingActivity.this.platform, pageParam, LandingActivity.this.rating,
									LandingActivity.this.content, LandingActivity.this.element, !LandingActivity.this.hasExcludeContent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						searchResults = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);
					}

					return searchResults;
				}
			};

			// On refresh, an empty adapter mapping "title" and "platforms" to the row views is
			// installed before the task starts, so old rows disappear while loading. onPostExecute
			// later binds the real list through setAdapter.
			if (refresh) {
				String[] from = new String[] {"title", "platforms"};
				int[] to = new int[] {R.id.title, R.id.platform};
				ResultsFragment resultsFragment = LandingActivity.this.resultsFragment;
				if (mostViewed) {
					resultsFragment = mostViewedResultFragment;
				} else if (latestRatings) {
					resultsFragment = latestRatingsResultFragment;
				}
				resultsFragment.setListAdapter(
						new SimpleAdapter(this, new ArrayList<Game>(), R.layout.game_row, from, to));
			}

			task.execute(this.searchTerms);

			// new Handler() binds to the calling thread's looper, so doSearch must run on the main
			// thread for the posted dialog to reach the UI.
			final Handler handler = new Handler();

			// gives up on the search if the dialog is still showing after the timeout
			Thread timeoutThread = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(SEARCH_TIMEOUT);

						// If the dialog is already gone, the search has finished and the thread
						// just ends. Otherwise cancel(true) interrupts doInBackground and keeps
						// onPostExecute from running, the page step is undone for a further page,
						// and the message dialog is posted to the handler's thread.
						if (dialog.isShowing()) {
							task.cancel(true);
							LandingActivity.this.isSearching = false;
							if (!refresh) LandingActivity.this.page--;
							dialog.dismiss();

							handler.post(new Runnable() {
								@Override
								public void run() {
									showSimpleDialog(context, "No Connectivity",
											"Your device could not establish a data connection. Please try again.");
								}
							});
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});

			timeoutThread.start();
		}
	}

	/**
	 * Reads a JSON array string from the default preferences. A missing key gives an empty list,
	 * and so does unparsable JSON, because the JSONArray constructor throws before anything is
	 * added.
	 */
	public static ArrayList<String> getStringArrayPref(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String json = prefs.getString(key, null);
		ArrayList<String> stringArr = new ArrayList<String>();
		if (json != null) {
			try {
				JSONArray a = new JSONArray(json);
				for (int i = 0; i < a.length(); i++) {
					stringArr.add(a.optString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stringArr;
	}

	/**
	 * Stores the values as one JSON array string. An empty list puts null, which SharedPreferences
	 * treats as removing the key, so getStringArrayPref then returns an empty list. commit writes
	 * synchronously on the calling thread.
	 */
	public static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		JSONArray a = new JSONArray();
		for (int i = 0; i < values.size(); i++) {
			a.put(values.get(i));
		}
		if (!values.isEmpty()) {
			editor.putString(key, a.toString());
		} else {
			editor.putString(key, null);
		}
		editor.commit();
	}

	public void setBottomBarState(boolean visible) {
		bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setHomeState(int state, boolean refreshData) {
		// Forwards to the HomeFragment only when it is the fragment in the container, and
		// otherwise does nothing.
		Fragment fr = getFragmentManager().findFragmentById(R.id.fragment_container);
		
		if (fr instanceof HomeFragment) {
			HomeFragment fragment = (HomeFragment) fr;
			
			fragment.setHomeState(state, refreshData);
		}
	}

	public boolean isTabletDevice() {
		// Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits. LARGE and XLARGE count as
		// a tablet, and SMALL, NORMAL and undefined do not.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
				screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
