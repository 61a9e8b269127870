/*
 * Hosts the home screen of a ratings search UI: a search box, a two-page pager of "most viewed"
 * and "recently rated" result lists, a filters panel and a search-results panel. It builds one
 * filters fragment and three results fragments, stores the results fragments on the hosting
 * LandingActivity, and uses setHomeState as the single switch that shows and hides the panels for
 * each of five screen states. The search button, the keyboard search action, the text box click,
 * the pager swipes and the radio tabs all lead into setHomeState. That method reads and writes
 * shared activity fields (searchTerms, page, the static result counters) and starts searches
 * through the activity. It also keeps prevState, so a later rating-detail view knows which results
 * list it came from.
 */
package com.symetra.esrb;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * Screen states handled by setHomeState; 0 and 1 also equal the pager positions of the
     * most-viewed and recently-rated pages.
     */
    public static final int STATE_MOSTVIEWED = 0;
    public static final int STATE_RECENTLYRATED = 1;
    public static final int STATE_FILTERS = 2;
    public static final int STATE_SEARCH_RESULT = 3;
    public static final int STATE_RATINGINFO = 4;
    /**
     * state holds the current screen, and prevState holds the last home-tab state (or search
     * result) left behind, which decides where the rating detail panel opens.
     */
    public int state = STATE_MOSTVIEWED;
    public int prevState = STATE_MOSTVIEWED;
    private static final String TITLE = "title";
    /**
     * Static, so it is shared by every instance; it is set both by newInstance and by onCreate,
     * and nearly every handler below dereferences it.
     */
    private static LandingActivity mainActivity;
    public View filtersHolder;
    public View resultsHolder;
    public FiltersFragment filtersFragment;

    private View headerTabs;
    private View slidingTabs;
    public View headerSearchTextPanel;

    public AutoCompleteTextView headerSearchText;

    private TextView searchResultInfoTextView;
    private View searchResultInfoPanel;

    public RadioGroup advancedRadioGroup;

    private View rootView;

    private String title;
    private InputMethodManager inputManager;

    private float lastX;
    public ViewPager pager;

    /**
     * Set after a search that reloaded data, so the next return to a home tab reloads its list
     * even when the caller passes refreshData false.
     */
    public boolean needHomeRefresh=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a LandingActivity host replaces the static reference; any other host keeps whatever
        // newInstance stored.
        if (getActivity() instanceof LandingActivity)
            mainActivity = (LandingActivity) getActivity();

        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }

        // The home screen starts without an up arrow; the filters, search and detail states turn
        // it on later.
        if (mainActivity != null && mainActivity.getSupportActionBar()!=null)
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for hideKeyboard, which needs the system input service.
        inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        filtersHolder = rootView.findViewById(R.id.filtersFragment);

        resultsHolder = rootView.findViewById(R.id.resultFragment);

        headerTabs = rootView.findViewById(R.id.headerTabs);

        slidingTabs=rootView.findViewById(R.id.sliding_tabs);

        searchResultInfoPanel=rootView.findViewById(R.id.searchResultInfoPanel);

        searchResultInfoTextView=(TextView) rootView.findViewById(R.id.searchResultInfoTextView);

        advancedRadioGroup=(RadioGroup) rootView.findViewById(R.id.advancedRadioGroup);

        // Each child fragment is put in place with its own committed transaction, and the new
        // fragments are stored on the activity so setHomeState can reach them later.
        final FragmentManager fm = getFragmentManager();
        filtersFragment = new FiltersFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.filtersFragment, filtersFragment);
        ft.commit();

        if (mainActivity!=null) {
            mainActivity.setTitle(title);

            // resultsFragment backs the free-text search panel, while the other two fill the pager
            // pages.
            mainActivity.resultsFragment = new ResultsFragment();
            FragmentTransaction ft2 = fm.beginTransaction();
            ft2.replace(R.id.resultFragment, mainActivity.resultsFragment);
            ft2.commit();


            mainActivity.mostViewedResultFragment = new ResultsFragment();
            ft2 = fm.beginTransaction();
            ft2.replace(R.id.mostViewedResultFragment, mainActivity.mostViewedResultFragment);
            ft2.commit();

            mainActivity.latestRatingsResultFragment = new ResultsFragment();
            ft2 = fm.beginTransaction();
            ft2.replace(R.id.latestRatingsResultFragment, mainActivity.latestRatingsResultFragment);
            ft2.commit();

        }

        headerSearchTextPanel=rootView.findViewById(R.id.headerSearchTextPanel);

        headerSearchText=(AutoCompleteTextView)headerSearchTextPanel.findViewById(R.id.headerSerchText);


        Button searchButton = (Button) rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The state switch runs first because it trims the box text into
                // mainActivity.searchTerms, so the logged term is the trimmed one.
                setHomeState(STATE_SEARCH_RESULT, true);

                Bundle options = new Bundle();
                // A blank or whitespace-only term is logged as "(not set)" instead of an empty
                // string.
                options.putString(FirebaseAnalytics.Param.SEARCH_TERM, (mainActivity.searchTerms.trim().length() == 0) ? "(not set)" : mainActivity.searchTerms);
                options.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Title Search");

                LandingActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, options);
            }
        });

        final View mostViewedView = rootView.findViewById(R.id.mostViewedResultFragment);
        final View latestRatingsView = rootView.findViewById(R.id.latestRatingsResultFragment);

        // Serves the two result views already inflated in the layout rather than creating new
        // ones, so position 0 is most viewed and 1 is latest ratings, and any other position would
        // yield null.
        class MyPagerAdapter extends PagerAdapter {
            public Object instantiateItem(View collection, int position) {
                View returnView = null;

                switch (position) {
                    case 0:
                        returnView = mostViewedView;

                        break;
                    case 1:
                        returnView = latestRatingsView;
                        break;
                }
                return returnView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity check works because instantiateItem returns the page view itself as its
                // key object.
                return view == object;
            }

            @Override
            public int getCount() {
                return 2;
            }
        }

        pager=(ViewPager)rootView.findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio tabs in step with swipes and switches state with a data refresh,
                // so each swipe reloads the newly selected list.
                switch (position) {
                    case 0:
                        advancedRadioGroup.check(R.id.mostViewedRadioButton);
                        setHomeState(STATE_MOSTVIEWED, true);
                        break;
                    case 1:
                        advancedRadioGroup.check(R.id.latestRatingsRadioButton);
                        setHomeState(STATE_RECENTLYRATED, true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setCompoundDrawables only draws drawables whose bounds were set, so both are sized to
        // their intrinsic dimensions here; the pixel always fills the left slot.
        final Drawable pixel = getResources().getDrawable(R.drawable.pixel);
        pixel.setBounds(0, 0, pixel.getIntrinsicWidth(), pixel.getIntrinsicHeight());

        final Drawable clearButton = getResources().getDrawable(R.drawable.btn_text_clear);
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());

        String recentSearchHistoryKey = "ESRB_search";
        // Recent searches saved under this preference key become the autocomplete suggestions;
        // setHomeState appends new terms and rebuilds the adapter.
        ArrayList<String> recentSearchHistory = LandingActivity.getStringArrayPref(getActivity(), recentSearchHistoryKey);

        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), recentSearchHistory);

        headerSearchText.setAdapter(adapter);

        // The cursor stays hidden on the home tabs, and tapping the box there opens the filters
        // panel without reloading data; in other states a tap does nothing extra.
        headerSearchText.setCursorVisible(false);
        headerSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_MOSTVIEWED || state == STATE_RECENTLYRATED)
                    setHomeState(STATE_FILTERS, false);
            }
        });




        TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed and returns true; other actions
                // return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    setHomeState(STATE_SEARCH_RESULT, true);

                    Bundle options = new Bundle();
                    options.putString(FirebaseAnalytics.Param.SEARCH_TERM, (mainActivity.searchTerms.trim().length()==0) ? "(not set)" : mainActivity.searchTerms);
                    options.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Title Search");

                    LandingActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, options);

                    return true;
                }
                return false;
            }
        };
        headerSearchText.setOnEditorActionListener(searchListener);

        // The clear button shows at the right only when the box already has text.
        headerSearchText.setCompoundDrawables(pixel, null, (headerSearchText.getText().toString().length()>0) ? clearButton : null, null);
        headerSearchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int DRAWABLE_RIGHT = 2;

                // Index 2 is the right slot in the left, top, right, bottom order; with no clear
                // button shown, touches pass through untouched.
                if (headerSearchText.getCompoundDrawables()[DRAWABLE_RIGHT] == null)
                    return false;

                // Acts on finger release only, so a press or drag does not clear the box.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;


                // Touch landed on the clear button at the right edge
                if (event.getX() > headerSearchText.getWidth() - headerSearchText.getPaddingRight() - clearButton.getIntrinsicWidth()) {
                    // Hit zone is the clear icon's width inside the right padding, e.g. width 400,
                    // padding 10 and icon 40 means any x above 350 clears the text and removes the
                    // icon.
                    headerSearchText.setText("");
                    headerSearchText.setCompoundDrawables(pixel, null, null, null);
                    // Returning false lets the view's normal touch handling, including its click
                    // listener, still run.
                    return false;
                }

                return false;
            }
        });


        headerSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit toggles the clear icon and copies the raw, untrimmed text into the
                // shared search terms; trimming happens only on entering the search-result state.
                headerSearchText.setCompoundDrawables(pixel, null, headerSearchText.getText().toString().equals("") ? null : clearButton, null);
                mainActivity.searchTerms =  headerSearchText.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Initial layout before the first setHomeState call: filters and results hidden, pager
        // tabs shown.
        filtersHolder.setVisibility(View.GONE);
        resultsHolder.setVisibility(View.GONE);
        slidingTabs.setVisibility(View.VISIBLE);

        advancedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // On phones a tab change also dismisses the keyboard; tablets keep it.
                if (!mainActivity.isTabletDevice()) {
                    hideKeyboard(headerSearchText);
                }

                // Child 0 maps to pager page 0 and child 1 to page 1, so the radio group drives
                // the pager in the same way the pager drives the radio group.
                View radioButton = radioGroup.getChildAt(0);
                if(radioButton.getId() == checkedId) {
                    pager.setCurrentItem(0);
                }

                radioButton = radioGroup.getChildAt(1);
                if(radioButton.getId() == checkedId) {
                    pager.setCurrentItem(1);
                }

            }

        });

        // Enters the most-viewed state with a refresh, which also loads its first list.
        setHomeState(STATE_MOSTVIEWED, true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        RadioButton radioButton;

        // Each start resets the tabs to most viewed, whatever was checked before.
        radioButton=(RadioButton) rootView.findViewById(R.id.mostViewedRadioButton);
        radioButton.setChecked(true);
        radioButton=(RadioButton) rootView.findViewById(R.id.latestRatingsRadioButton);
        radioButton.setChecked(false);
    }

    /**
     * Applies one screen state by setting visibility of every panel, the up arrow, the bottom bar
     * and the analytics screen name, and optionally starts a search; state is assigned only at the
     * end, so the switch below still sees the old state.
     */
    public void setHomeState(int newState, boolean refreshData) {

        // Only leaving a home tab records prevState, e.g. most viewed to rating info sets
        // prevState to STATE_MOSTVIEWED, so the detail panel opens in the most-viewed list.
        if (state == STATE_MOSTVIEWED || state == STATE_RECENTLYRATED) {
            prevState = state;
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        switch (newState) {
            case STATE_MOSTVIEWED: {

                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                // The analytics screen name for this state is sent on a later turn of the main
                // thread's message loop, unlike the other states, which send it directly.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        LandingActivity.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Most Viewed Page", null /* class override */);
                    }
                });

                // Returning to a home tab clears the box and closes any open detail panel in that
                // list.
                headerSearchText.setText("");
                headerSearchText.setCursorVisible(false);

                if (mainActivity.mostViewedResultFragment!=null)
                    mainActivity.mostViewedResultFragment.setGameDetailPanelVisible(false);

                headerSearchTextPanel.setVisibility(View.VISIBLE);

                headerTabs.setVisibility(View.VISIBLE);
                slidingTabs.setVisibility(View.VISIBLE);

                searchResultInfoPanel.setVisibility(View.GONE);

                //Filters
                filtersHolder.setVisibility(View.GONE);

                //Search results
                resultsHolder.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);

                RadioButton radioButton;

                radioButton=(RadioButton) advancedRadioGroup.getChildAt(0);
                radioButton.setChecked(true);

                // Resets paging to 1 and clears the static result counters before searching, so
                // the list starts over instead of appending.
                if (refreshData || needHomeRefresh) {
                    //Most viewed results data
                    mainActivity.searchTerms = "";
                    LandingActivity.totalNumberOfResults=0;
                    LandingActivity.imageSearchTerms = "";
                    LandingActivity.imageSearchResults = null;
                    mainActivity.page = 1;
                    // The three doSearch calls in this method differ only in their flags: this one
                    // for most viewed, the next for recently rated, and a third for the free-text
                    // search.
                    mainActivity.doSearch(true, true, false);

                    needHomeRefresh=false;
                }

                headerSearchText.requestFocus();

                mainActivity.setBottomBarState(false);

                mainActivity.navigationView.setCheckedItem(-1);

                // Keeps the pager on the page that matches the state when the state was set
                // directly rather than by a swipe.
                pager.setCurrentItem(0);

                break;
            }
            case STATE_RECENTLYRATED: {

                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                LandingActivity.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Recently Rated Page", null /* class override */);

                headerSearchText.setText("");
                headerSearchText.setCursorVisible(false);

                // Unlike the most-viewed case, this dereferences the fragment with no null check.
                mainActivity.latestRatingsResultFragment.setGameDetailPanelVisible(false);

                headerSearchTextPanel.setVisibility(View.VISIBLE);

                headerTabs.setVisibility(View.VISIBLE);
                slidingTabs.setVisibility(View.VISIBLE);

                searchResultInfoPanel.setVisibility(View.GONE);

                //Filters
                filtersHolder.setVisibility(View.GONE);

                //Search results
                resultsHolder.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);

                RadioButton radioButton;

                radioButton=(RadioButton) advancedRadioGroup.getChildAt(1);
                radioButton.setChecked(true);

                // Same reset as most viewed, then a search with the recently-rated flag pair.
                if (refreshData || needHomeRefresh) {
                    //Recently rated results data
                    mainActivity.searchTerms = "";
                    LandingActivity.totalNumberOfResults=0;
                    LandingActivity.imageSearchTerms = "";
                    LandingActivity.imageSearchResults = null;
                    mainActivity.page = 1;
                    mainActivity.doSearch(true, false, true);

                    needHomeRefresh=false;
                }

                headerSearchText.requestFocus();

                mainActivity.setBottomBarState(false);

                mainActivity.navigationView.setCheckedItem(-1);

                pager.setCurrentItem(1);

                break;
            }
            // Filters view: header tabs, sliding tabs, pager and results hidden, the cursor shown
            // for typing, and no search started.
            case STATE_FILTERS:
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                LandingActivity.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Filters Page", null /* class override */);

                headerSearchText.setCursorVisible(true);

                headerSearchTextPanel.setVisibility(View.VISIBLE);

                headerTabs.setVisibility(View.GONE);
                slidingTabs.setVisibility(View.GONE);

                searchResultInfoPanel.setVisibility(View.GONE);

                //Filters
                filtersHolder.setVisibility(View.VISIBLE);

                //Search results
                resultsHolder.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);

                mainActivity.setBottomBarState(false);

                mainActivity.navigationView.setCheckedItem(-1);
                break;
            // Search view: the results panel and the result-count line replace the pager, the
            // keyboard is closed, and the bottom bar is turned on.
            case STATE_SEARCH_RESULT:
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                headerSearchText.setCursorVisible(true);

                LandingActivity.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Search Result Page", null /* class override */);

                hideKeyboard(headerSearchText);

                headerSearchTextPanel.setVisibility(View.VISIBLE);

                headerTabs.setVisibility(View.VISIBLE);
                slidingTabs.setVisibility(View.GONE);


                searchResultInfoPanel.setVisibility(View.VISIBLE);

                //Filters
                filtersHolder.setVisibility(View.GONE);

                //Search results
                resultsHolder.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);


                mainActivity.resultsFragment.setGameDetailPanelVisible(false);


                // The trimmed box text becomes the search term, whether or not a search is
                // started.
                mainActivity.searchTerms = headerSearchText.getText().toString().trim();

                // Without refreshData the panel only reappears with its existing results, as when
                // coming back from a rating detail.
                if (refreshData) {
                    //Search results data
                    searchResultInfoTextView.setText("");
                    LandingActivity.totalNumberOfResults=0;
                    LandingActivity.imageSearchTerms = "";
                    LandingActivity.imageSearchResults = null;
                    mainActivity.page = 1;
                    mainActivity.doSearch(true, false, false);

                    String recentSearchHistoryKey = "ESRB_search";
                    ArrayList<String> recentSearchHistory = LandingActivity.getStringArrayPref(getActivity(), recentSearchHistoryKey);
                    // A term is stored only once, so repeating a search does not duplicate the
                    // suggestion.
                    if (!recentSearchHistory.contains(mainActivity.searchTerms)) {
                        recentSearchHistory.add(mainActivity.searchTerms);
                        LandingActivity.setStringArrayPref(getActivity(), recentSearchHistoryKey, recentSearchHistory);
                    }

                    // A fresh adapter is built so the term just saved shows up in the suggestions.
                    AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), recentSearchHistory);
                    headerSearchText.setAdapter(adapter);
                }

                // After a reloading search the home lists are marked stale, so the next home-tab
                // state reloads even without refreshData.
                needHomeRefresh=refreshData;

                headerSearchText.requestFocus();

                mainActivity.setBottomBarState(true);

                mainActivity.navigationView.setCheckedItem(-1);
                break;
            // Rating-detail view: opens the detail panel in the results list that prevState points
            // to and hides the search box and tabs.
            case STATE_RATINGINFO:
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Coming from search results is recorded here, because the check at the top
                // records only home-tab states.
                if (state == STATE_SEARCH_RESULT) {
                    prevState=STATE_SEARCH_RESULT;
                }

                hideKeyboard(headerSearchText);

                slidingTabs.setVisibility(View.GONE);

                headerSearchTextPanel.setVisibility(View.GONE);

                // Phones hide the header tabs and the count line; tablets keep the header tabs
                // only when the detail came from a search rather than a home tab.
                if (!mainActivity.isTabletDevice()) {
                    headerTabs.setVisibility(View.GONE);

                    searchResultInfoPanel.setVisibility(View.GONE);

                } else {
                    if (prevState == STATE_RECENTLYRATED || prevState == STATE_MOSTVIEWED)
                        headerTabs.setVisibility(View.GONE);
                    else
                        headerTabs.setVisibility(View.VISIBLE);
                }

                // E.g. prevState STATE_RECENTLYRATED opens the detail in the latest-ratings list,
                // while any other non-home value falls through to the search results list.
                if (prevState==STATE_MOSTVIEWED) {
                    resultsHolder.setVisibility(View.GONE);
                    mainActivity.mostViewedResultFragment.setGameDetailPanelVisible(true);
                } else if (prevState==STATE_RECENTLYRATED) {
                    resultsHolder.setVisibility(View.GONE);
                    mainActivity.latestRatingsResultFragment.setGameDetailPanelVisible(true);
                } else {
                    resultsHolder.setVisibility(View.VISIBLE);
                    mainActivity.resultsFragment.setGameDetailPanelVisible(true);
                }


                filtersHolder.setVisibility(View.GONE);

                mainActivity.setBottomBarState(false);

                mainActivity.navigationView.setCheckedItem(-1);

                break;
        }

        // Every transition replaces the activity title with this fixed text; refreshTitle restores
        // the argument title.
        mainActivity.setTitle("Ratings Search");

        state = newState;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stores the activity statically before the fragment exists and passes the title through
     * arguments, which onCreate reads back.
     */
    public static HomeFragment newInstance(String title, LandingActivity activity) {
        mainActivity = activity;

        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }


    public void refreshTitle() {
        mainActivity.setTitle(title);
    }

    /**
     * Shows the total only in the search and detail states, e.g. 12 becomes "Your search returned
     * 12 rating(s)" with the number in bold; in every other state the line is emptied.
     */
    public void refreshSearchInfoText() {
        switch (state) {
            case STATE_SEARCH_RESULT:
            case STATE_RATINGINFO:
                searchResultInfoTextView.setText(Html.fromHtml("Your search returned <b>"+LandingActivity.totalNumberOfResults + "</b> rating(s)"));
                break;
            default:
                searchResultInfoTextView.setText("");
                break;
        }
    }

    /**
     * Uses the given view's window token with no flags; inputManager is set in onCreateView, so
     * this must not run before that.
     */
    private void hideKeyboard(View view) {
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
