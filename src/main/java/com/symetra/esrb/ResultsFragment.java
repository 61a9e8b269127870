/*
 * Shows search results as a list of games and fills a detail panel for the game the user picks.
 * onCreateView inflates the layout, binds the games list through setAdapter, sizes the detail
 * panel by device type, and hides both the panel and the empty-results layout. refreshScreens
 * later shows that empty layout, echoing the host activity's search filters, when the total result
 * count is zero. A row click either loads the next page (for the trailing "more" entry) or calls
 * showRatingInfo, which fills the detail views, wires links and a share action, and logs the view.
 * The host is expected to be a LandingActivity: mainActivity is set only in that case, and most
 * methods use it without a check.
 */
package com.symetra.esrb;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultsFragment extends ListFragment {
    /**
     * Argument key under which newInstance stores the toolbar title and onCreate reads it back.
     */
    private static final String TITLE = "title";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Index of the highlighted row, or -1 for none. Row clicks set it, and both the "more" entry
     * and hiding the panel reset it; the adapter reads it when drawing tablet rows.
     */
    public int selectedPosition = -1;
    /**
     * Stop flag for the share polling thread. It is volatile because the main thread writes it
     * (click handler, onActivityResult) while the loop reads it on another thread.
     */
    private volatile boolean shared;

    private LandingActivity mainActivity;


    /**
     * Maps rating codes to large rating drawables. The static block builds it once and wraps it
     * unmodifiable. List rows and the detail panel both look up images here.
     */
    private static final Map<String, Integer> RATING_MAP;
    static {
        Map<String, Integer> imageMap = new HashMap<String, Integer>();
        imageMap.put("EC", R.drawable.rating_large_ec);
        imageMap.put("E", R.drawable.rating_large_e);
        imageMap.put("E10+", R.drawable.rating_large_e10);
        imageMap.put("T", R.drawable.rating_large_t);
        imageMap.put("M", R.drawable.rating_large_m);
        imageMap.put("AO", R.drawable.rating_large_ao);
        RATING_MAP = Collections.unmodifiableMap(imageMap);
    }
    /**
     * These fields hold the game shown in the detail panel. The share click handler reads
     * game_title and game_cert only when clicked, so it uses whatever the last showRatingInfo call
     * stored.
     */
    private String game_cert;
    private String game_title;
    private String game_platforms;
    private String game_rating;
    private String game_descriptors;
    private String game_synopsis;
    /**
     * Raw synopsis of the current game. It is copied into game_synopsis only when non-null and
     * non-empty; otherwise the default "no synopsis" text stays.
     */
    private String temp_synopsis = "";
    private String game_online_notice;

    private String title;

    private OnFragmentInteractionListener mListener;
    public android.widget.SimpleAdapter gameAdapter;
    /**
     * Backing list for the adapter. setAdapter replaces it, and onListItemClick paging clears and
     * refills it in place. When more results remain, its last entry has moreButton set.
     */
    ArrayList<Game> games = new ArrayList<Game>();

    private View rootView;
    private View gameDetailView;


    public ResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title the title shown in the toolbar.
     * @return A new instance of fragment ResultsFragment.
     */
    public static ResultsFragment newInstance(String title) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle activityArgs = new Bundle();
        activityArgs.putString(TITLE, title);
        fragment.setArguments(activityArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a LandingActivity host is kept. Otherwise mainActivity stays null.
        if (getActivity() instanceof LandingActivity) {
            mainActivity = (LandingActivity) getActivity();
        }
        // title stays null when the fragment was built without arguments.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }

    }

    /**
     * Puts this fragment's title back on the activity toolbar, which the detail-panel link
     * handlers overwrite with their own screen titles.
     */
    public void refreshTitle() {
        View decorView = this.getActivity().getWindow().getDecorView();
        Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setFocusableInTouchMode(true);
        // Single-choice mode lets the list keep one checked row, in line with the single
        // selectedPosition.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View decorView = this.getActivity().getWindow().getDecorView();
        Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
        // The toolbar belongs to the activity window rather than this layout, so it is found
        // through the decor view.
        toolbar.setTitle(title);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_results, container, false);
        // Binds the current games list, empty on first creation, so the list has an adapter before
        // the view is returned.
        setAdapter(games);

        View newSearch = rootView.findViewById(R.id.newEmptySearch);
        newSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The empty-results "new search" control goes back through the activity's back
               // handling rather than opening a new screen.
               mainActivity.onBackPressed();
            }
        });

        gameDetailView = rootView.findViewById(R.id.game_detail_view);
        // On tablets the panel gets a layout weight of 0.6666 inside its LinearLayout parent. On
        // phones it gets match_parent in both directions and no weight.
        if (mainActivity.isTabletDevice()) {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0.6666f);
            gameDetailView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            gameDetailView.setLayoutParams(lp);
        }

        // Starts with no game chosen: the panel is hidden and selectedPosition reset to -1.
        setGameDetailPanelVisible(false);

        View searchScreenEmpty = rootView.findViewById(R.id.searchScreenEmptyLayout);
        // The empty-results layout stays hidden until refreshScreens finds zero results.
        searchScreenEmpty.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Makes g the backing list (the same object, not a copy) and builds a SimpleAdapter that
     * copies each Game's "title" and "platforms" values into R.id.title and R.id.platform. Two
     * view types keep the "more" entry, which comes from its own layout, from being recycled as a
     * game row or the reverse.
     */
    public void setAdapter(ArrayList<Game> g) {
        games = g;
        String[] from = new String[] { "title", "platforms" };
        int[] to = new int[] { R.id.title, R.id.platform };
        gameAdapter = new SimpleAdapter(mainActivity, games, R.layout.game_row, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Game game = games.get(position);
                // The "more" entry is inflated fresh on every call, ignoring convertView, and gets
                // no title or rating bindings.
                if (game.moreButton) {
                    LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View more = inflater.inflate(R.layout.more_button, parent, false);
                    return more;
                }

                View row = super.getView(position, convertView, parent);

                ImageView rowImage = (ImageView) row.findViewById(R.id.rowImage);

                // Only ratings present in RATING_MAP set the row image; other rows show none.
                if (RATING_MAP.get(game.get("rating"))!= null) {
                    int image = RATING_MAP.get(game.get("rating"));
                    Drawable myDrawable = getResources().getDrawable(image);
                    rowImage.setImageDrawable(myDrawable);
                } else {
                    rowImage.setImageDrawable(null);
                }
                if (mainActivity.isTabletDevice()) {
                    TextView titleTV = (TextView) row.findViewById(R.id.title);
                    TextView platform = (TextView) row.findViewById(R.id.platform);

                    // On tablets the selected row gets a translucent 0xAAE0E9EF background and the
                    // others a fully transparent one. Both branches must set the background, or a
                    // recycled row would keep an old highlight. The text colours are the same
                    // either way.
                    if (position == selectedPosition) {
                        row.setBackgroundColor(0xAAE0E9EF);
                        titleTV.setTextColor(getResources().getColor(R.color.search_list_title_color));
                        platform.setTextColor(getResources().getColor(R.color.game_detail_platform_text_color));
                    } else {
                        row.setBackgroundColor(0x00FFFFFF);
                        titleTV.setTextColor(getResources().getColor(R.color.search_list_title_color));
                        platform.setTextColor(getResources().getColor(R.color.game_detail_platform_text_color));
                        rowImage.setVisibility(View.VISIBLE);
                    }
                }

                return row;
            }

            @Override
            public int getItemViewType(int position) {
                // Type 1 is the "more" entry and type 0 a game row, matching getViewTypeCount of
                // 2. An empty list returns 0 without indexing.
                if (games.size() > 0) {
                    return games.get(position).moreButton ? 1 : 0;
                } else {
                    return 0;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

        };
        setListAdapter(gameAdapter);
    }

    /**
     * Reads LandingActivity.totalNumberOfResults. Zero hides the activity's bottom bar and shows
     * the empty layout, with each search filter echoed. Any other count hides the empty layout. It
     * uses rootView, so it must run after onCreateView.
     */
    public void refreshScreens() {
        if (LandingActivity.totalNumberOfResults == 0) {

            View bottomBar = this.getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
            bottomBar.setVisibility(View.GONE);

            TextView emptyScreen1 = (TextView) rootView.findViewById(R.id.searchScreenEmptTextView1);
            emptyScreen1.setText(Html.fromHtml("<b>Title:</b> " + mainActivity.searchTerms));

            TextView emptyScreen2 = (TextView) rootView.findViewById(R.id.searchScreenEmptTextView2);
            // Each filter line adds an italic "exclude:" only when the exclude flag is set and the
            // filter text is non-empty, then shows the filter text, or "All" when it is empty. For
            // example, hasExcludePlatform true with platformParent "PC" renders a bold
            // "Platforms:", then "exclude:", then "PC".
            emptyScreen2.setText(Html.fromHtml("<b>Platforms:</b> " + (mainActivity.hasExcludePlatform && mainActivity.platformParent.length()>0 ? " <em>exclude:</em>" : " ") + " " + (mainActivity.platformParent.length() > 0 ? mainActivity.platformParent : "All" )));

            TextView emptyScreen3 = (TextView) rootView.findViewById(R.id.searchScreenEmptTextView3);
            emptyScreen3.setText(Html.fromHtml("<b>Rating:</b> " + (mainActivity.hasExcludeRating && mainActivity.ratingParent.length()>0 ? " <em>exclude:</em>" : " ") + " " + (mainActivity.ratingParent.length() > 0 ? mainActivity.ratingParent : "All" )));

            TextView emptyScreen4 = (TextView) rootView.findViewById(R.id.searchScreenEmptTextView4);
            emptyScreen4.setText(Html.fromHtml("<b>Content:</b>" + (mainActivity.hasExcludeContent && mainActivity.content.length()>0 ? " <em>exclude:</em>" : " ") + " " + (mainActivity.contentParent.length() > 0 ? mainActivity.contentParent : "All" )));

            TextView emptyScreen5 = (TextView) rootView.findViewById(R.id.searchScreenEmptTextView5);
            emptyScreen5.setText(Html.fromHtml("<b>Interactive Elements:</b>" + (mainActivity.hasExcludeElement && mainActivity.element.length()>0 ? " <em>exclude:</em>" : " ") + " " + (mainActivity.elementParent.length() > 0 ? mainActivity.elementParent : "All" )));

            View searchScreenEmpty = rootView.findViewById(R.id.searchScreenEmptyLayout);
            searchScreenEmpty.setVisibility(View.VISIBLE);
        } else {
            View searchScreenEmpty = rootView.findViewById(R.id.searchScreenEmptyLayout);
            searchScreenEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards uri to the listener and does nothing when none is set, as after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share chooser has closed, whether or not something was chosen: the polling ends.
        shared = true;
    }

    /**
     * Fills the detail panel from games.get(position). Fields first get resource defaults, then
     * take the game's values. The method then wires the panel's click handlers and starts a
     * background log of the certificate. Last, it records an analytics event and moves the
     * activity to STATE_RATINGINFO.
     */
    public void showRatingInfo(final int position, final ArrayList<Game> games) {
        final Resources res = getResources();
        game_cert = "";
        game_title = res.getString(R.string.game_detail_title_error);
        game_platforms = "";
        game_rating = "";
        game_descriptors = res.getString(R.string.game_detail_no_descriptors);
        game_synopsis = res.getString(R.string.game_detail_no_synopsis);
        game_online_notice = "";
        temp_synopsis = "";

            // These reads replace the defaults unconditionally. Only the synopsis goes through
            // temp_synopsis, so its default can survive a missing or empty value.
            game_cert = (games.get(position)).get("certificate");
            game_title = (games.get(position)).get("title");
            game_platforms = (games.get(position)).get("platforms");
            temp_synopsis = (games.get(position)).get("synopsis");
            game_descriptors = (games.get(position)).get("descriptors");
            game_rating = (games.get(position)).get("rating");
            game_online_notice = (games.get(position)).get("online_notice");



            System.out.println("=======");
            System.out.println(game_cert);
            System.out.println(game_title);
            System.out.println(game_synopsis);

            ((TextView) rootView.findViewById(R.id.detail_title)).setText(game_title.trim());
            ((TextView) rootView.findViewById(R.id.detail_platforms)).setText(game_platforms.trim());
            TextView descriptorsTextView = (TextView) rootView.findViewById(R.id.detail_descriptors);

            descriptorsTextView.setText(game_descriptors);

            //clear out the icons before we add them in again.
            LinearLayout lLayout = (LinearLayout) rootView.findViewById(R.id.interactiveElementsImagesLayout);
            lLayout.removeAllViews();
            // A non-empty notice is shown with its text. Otherwise the view is hidden and blanked,
            // so a previous game's notice does not linger.
            if (game_online_notice != null && !"".equals(game_online_notice)) {
                TextView onlineNoticeTextView = (TextView) rootView.findViewById(R.id.detail_online_notice);
                onlineNoticeTextView.setVisibility(View.VISIBLE);
                onlineNoticeTextView.setText(game_online_notice);
            } else {
                TextView onlineNoticeTextView = (TextView) rootView.findViewById(R.id.detail_online_notice);
                onlineNoticeTextView.setVisibility(View.GONE);
                onlineNoticeTextView.setText("");
            }
            if (temp_synopsis != null && !temp_synopsis.equalsIgnoreCase("")) {
                game_synopsis = temp_synopsis;
            }

            View ratingLayout = rootView.findViewById(R.id.game_detail_rating_layout);
            // Each detail section opens an explanatory AboutDetailFragment added over
            // fragment_container with a back-stack entry, so Back returns here. It also hides the
            // bottom bar, retitles the toolbar and checks the matching drawer item. Listeners are
            // set anew on every call, replacing earlier ones.
            ratingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container, AboutDetailFragment.newInstance(res.getString(R.string.rating_categories_screen_title), R.raw.ratingsymbols));
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    View bottomBar = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
                    bottomBar.setVisibility(View.GONE);

                    View decorView = getActivity().getWindow().getDecorView();
                    Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
                    toolbar.setTitle(res.getString(R.string.rating_categories_screen_title));
                    mainActivity.navigationView.setCheckedItem(R.id.nav_rating_categories);
                }
            });

            View contentLayout = rootView.findViewById(R.id.game_detail_content_layout);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container, AboutDetailFragment.newInstance(res.getString(R.string.content_descriptors_screen_title), R.raw.contentdescriptors));
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    View bottomBar = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
                    bottomBar.setVisibility(View.GONE);

                    View decorView = getActivity().getWindow().getDecorView();
                    Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
                    toolbar.setTitle(res.getString(R.string.content_descriptors_screen_title));
                    mainActivity.navigationView.setCheckedItem(R.id.nav_content_descriptors);
                }
            });

            View imagesLayout = rootView.findViewById(R.id.interactiveElementsImagesLayout);
            imagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container, AboutDetailFragment.newInstance(res.getString(R.string.interactive_elements_screen_title), R.raw.interactiveelements));
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    View bottomBar = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
                    bottomBar.setVisibility(View.GONE);

                    View decorView = getActivity().getWindow().getDecorView();
                    Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
                    toolbar.setTitle(res.getString(R.string.interactive_elements_screen_title));
                    mainActivity.navigationView.setCheckedItem(R.id.nav_interactive_elements);
                }
            });
            View onlineLayout = rootView.findViewById(R.id.detail_online_notice);
            // The online notice opens the same interactive-elements screen as the element icons.
            onlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container, AboutDetailFragment.newInstance(res.getString(R.string.interactive_elements_screen_title), R.raw.interactiveelements));
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    View bottomBar = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
                    bottomBar.setVisibility(View.GONE);

                    View decorView = getActivity().getWindow().getDecorView();
                    Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
                    toolbar.setTitle(res.getString(R.string.interactive_elements_screen_title));
                    mainActivity.navigationView.setCheckedItem(R.id.nav_interactive_elements);
                }
            });

            TextView synopsisTextView = (TextView) rootView.findViewById(R.id.detail_synopsis);
            synopsisTextView.setText(game_synopsis);

            ImageView ratingImageView = (ImageView) rootView.findViewById(R.id.game_detail_rating_image);
            // Same lookup as the list rows. An unmapped rating shows no image.
            if (RATING_MAP.get(game_rating)!=null) {
                int image = RATING_MAP.get(game_rating);
                Drawable  myDrawable = getResources().getDrawable(image);
                ratingImageView.setImageDrawable(myDrawable);
            } else {
                ratingImageView.setImageDrawable(null);
            }

            ImageView shareView = (ImageView) rootView.findViewById(R.id.ShareButton);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plain-text share with the title as subject and a link built from the
                    // certificate and the URL-encoded title. The charset name "utf-8" is one every
                    // Java runtime must support, so the catch should not run; if it did,
                    // EXTRA_TEXT would stay unset.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, game_title);
                    String shareBody = null;
                    try {
                        shareBody = "http://www.esrb.org/ratings/Synopsis.aspx?Certificate=" + game_cert + "&Title=" +  URLEncoder.encode(game_title,"utf-8");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Reset before the polling thread starts. The loop runs until this becomes
                    // true, when the chooser returns, or until a foreign top activity is found.
                    shared = false;

                    // Polls the top task until a non-system, non-app activity (the chosen sharer) comes up.
                    Thread processThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PackageManager packageManager = getActivity().getPackageManager();
                                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                                // Checks the flag every 500 ms; getRunningTasks(1) returns at most
                                // the topmost task. Packages whose names start with "android" or
                                // this app's package are skipped. On finding any other package,
                                // the loop reads its app label and ends the thread. Any exception,
                                // such as getActivity() returning null after detach, is printed
                                // and also ends the thread.
                                while (!shared) {
                                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                                    if (taskList.size() > 0) {
                                        ActivityManager.RunningTaskInfo rti = taskList.get(0);
                                        if (!rti.topActivity.getPackageName().startsWith("android") && !rti.topActivity.getPackageName().startsWith
                                                ("com.symetra.esrb")) {
                                            CharSequence sharerLabel = packageManager.getApplicationLabel(
                                                    packageManager.getApplicationInfo(rti.topActivity.getPackageName(), 0));
                                            String sharer = sharerLabel.toString();


                                            return;
                                        }
                                    }
                                    Thread.sleep(500);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                    processThread.start();

                    // Request code 0 makes onActivityResult fire when the chooser closes, setting
                    // shared and stopping the poll. The thread is started first, so it is already
                    // polling when the chooser appears.
                    ResultsFragment.this.startActivityForResult(Intent.createChooser(shareIntent, "Share..."), 0);

                }
            });


        // Logging runs on its own thread so the caller does not wait for it. Any failure is
        // printed and dropped.
        Thread processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ESRBWebService.logDetailsViewedForCertificate(mainActivity, games.get(position).get("certificate"));
                }
                catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        processThread.start();

        // Records the "Detail Page" screen and a SELECT_CONTENT event carrying the trimmed title.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, game_title.trim());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "View Rating Info Page");
        LandingActivity.mFirebaseAnalytics.setCurrentScreen(getActivity(),"Detail Page", null);
        LandingActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        mainActivity.setHomeState(HomeFragment.STATE_RATINGINFO, false);

    }


    /**
     * A game row records selectedPosition, fills the detail panel and invalidates the list so
     * getView redraws the highlight. The trailing "more" entry clears the selection and loads the
     * next page of 10.
     */
    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
       hideKeyboard();
        selectedPosition = position;
        if (games.get(position).moreButton) {
            selectedPosition = -1;
            // A new search is needed when nothing is cached, or when the total fits within the
            // pages already counted (total <= page*10). In that case isSearching blocks a second
            // request while one is running, and page is raised before doSearch. Otherwise the next
            // page comes from the cached image-search results.
            if (LandingActivity.imageSearchResults == null || (LandingActivity.totalNumberOfResults <= (mainActivity.page * 10))) {
                if (mainActivity.isSearching) {
                    return;
                }
                mainActivity.isSearching = true;
                mainActivity.page++;
                mainActivity.doSearch(false, mainActivity.mostViewed, mainActivity.latestRating);
            } else {
                mainActivity.page++;
                games.clear();
                // Rebuilds from the first page*10 cached games, or all of them when the cache is
                // smaller. For example, page going from 1 to 2 with 35 cached games gives 20 < 35,
                // so the first 20 are copied.
                if (mainActivity.page * 10 < LandingActivity.imageSearchResults.getGames().size()) {
                    int limit = mainActivity.page * 10;
                    for (int i = 0; i < limit; i++) {
                        games.add(LandingActivity.imageSearchResults.getGames().get(i));
                    }
                } else {
                    games.addAll(LandingActivity.imageSearchResults.getGames());
                }
                // Compares against the total result count, not the list size, so the "more" entry
                // stays until every result is listed. In the 20-of-35 example a new "more" entry
                // is appended.
                if (games.size() != LandingActivity.totalNumberOfResults) {
                    Game moreButtonGame = new Game();
                    moreButtonGame.moreButton = true;
                    games.add(moreButtonGame);
                }
                // games was refilled in place and is the list the adapter holds, so a change
                // notice is enough to redraw.
                gameAdapter.notifyDataSetChanged();
            }
        } else {
            selectedPosition = position;
            showRatingInfo(position, games);
            l.invalidateViews();
        }
    }

    private void hideKeyboard() {

        }


    /**
     * Valid only after onCreateView has set gameDetailView.
     */
    public boolean isGameDetailPanelVisible() {
        return gameDetailView.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing hides the bottom bar on phones only, sets the toolbar to "RATING INFO" and shows the
     * panel. Hiding clears selectedPosition, refreshes the list so the highlight goes, sets the
     * activity title and hides the panel.
     */
    public void setGameDetailPanelVisible(boolean visible) {
        if (visible) {
            if (!mainActivity.isTabletDevice()) {
                View bottomBar = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
                bottomBar.setVisibility(View.GONE);
            }
            if (mainActivity != null) {
                View decorView = mainActivity.getWindow().getDecorView();
                Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
                toolbar.setTitle("RATING INFO");
            }
            if (gameDetailView != null) {
                gameDetailView.setVisibility(View.VISIBLE);
            }
        }
        else {
            selectedPosition = -1;
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
            if (mainActivity != null) {
                mainActivity.setTitle("Ratings Search");
            }
            if (gameDetailView != null) {
                gameDetailView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Callback a host can implement to receive URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
