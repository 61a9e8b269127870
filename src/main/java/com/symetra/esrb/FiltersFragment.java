/*
 * Builds a four-page filter screen for platforms, ratings, content descriptors and interactive
 * elements. Each page is a multiple-choice ListView, and its header row at position 0 checks or
 * clears the whole category. Every click copies the lists' checked positions into the checked*
 * arrays. calculateSearchValue then turns those arrays into quoted, comma-separated search strings
 * and display labels on the host LandingActivity, and refreshBottomText renders the labels into
 * the bottom info bar. A RadioGroup and the ViewPager mirror each other so either one can switch
 * pages.
 */
package com.symetra.esrb;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate has to set mainActivity before onCreateView runs, because calculateSearchValue and
 * refreshBottomText read and write that activity's fields.
 */
public class FiltersFragment extends Fragment {

    /**
     * One page per category, each inflated from the same filter_list_layout and handed to the
     * pager in the order platform, rating, content, element.
     */
    private LinearLayout optionsRatingView;
    private LinearLayout optionsPlatformView;
    private LinearLayout optionsContentView;
    private LinearLayout optionsElementView;

    /**
     * Whether the bottom info text is collapsed to two lines; each click on the bottom bar flips
     * it.
     */
    private boolean singleLine;

    private ListView optionsIncludePlatformListView;
    private ListView optionsIncludeRatingListView;
    private ListView optionsIncludeContentListView;
    private ListView optionsIncludeElementListView;

    /**
     * Host activity that receives every computed search string and label; it stays null if the
     * host is not a LandingActivity.
     */
    private LandingActivity mainActivity;

    private ElementAdapter platformsAdapter;
    private ElementAdapter ratingsAdapter;
    private ElementAdapter contentsAdapter;
    private ElementAdapter elementsAdapter;

    /**
     * Each of these rows is added to its list as position 0, so adapter item i is shown at list
     * position i+1.
     */
    private View platformsHeader;
    private View ratingsHeader;
    private View contentsHeader;
    private View elementsHeader;

    private RadioGroup advancedRadioGroup;
    private InputMethodManager inputManager;

    /**
     * Adapter type tags; only OPTIONS_RATING changes how rows are drawn. Their values also match
     * the pager page and radio button index of each category.
     */
    private int OPTIONS_PLATFORM = 0;
    private int OPTIONS_RATING = 1;
    private int OPTIONS_CONTENT = 2;
    private int OPTIONS_ELEMENT = 3;

    /**
     * Checked list positions per category, rebuilt by saveCheckedOptions. Only true entries are
     * stored, and a key of 0 means the header All row is checked.
     */
    private SparseBooleanArray checkedPlatforms = new SparseBooleanArray();
    private SparseBooleanArray checkedRatings = new SparseBooleanArray();
    private SparseBooleanArray checkedContents = new SparseBooleanArray();
    private SparseBooleanArray checkedElements = new SparseBooleanArray();

    private static final String TITLE = "title";
    private String title;

    /**
     * Set at the end of calculateSearchValue: true when any row of that category, the header
     * included, is checked.
     */
    public boolean hasRatings = false;
    public boolean hasPlatforms = false;

    public ViewPager pager;
    private View bottomBar;
    private EllipsizingTextView bottomInfoTextView;
    /**
     * Badge drawable per rating key, keyed by the RATINGS_LIST spellings.
     */
    private static Map<String, Integer> RATING_MAP;

    /**
     * Search codes for ratings, indexed like the ratings display names. RATINGS_LIST holds the
     * same ratings in the key spelling RATING_MAP uses, so E10+ is looked up as E10plus.
     */
    private String[] RATINGS = new String[] {"E", "E10+", "T", "M", "AO"};
    private String[] RATINGS_LIST = new String[] {"E", "E10plus", "T", "M", "AO"};
    /**
     * Per-category lists of search terms, filled in onCreateView so that index i belongs to the
     * i-th display name of the matching array below.
     */
    private ArrayList<ArrayList<String>> platformsSubs = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<String>> contentSubs = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<String>> elementsSubs = new ArrayList<ArrayList<String>>();

    /**
     * Display names shown as list rows and in the bottom summary; their order fixes the list
     * positions (name index + 1) held in the checked arrays.
     */
    private String[] platforms = new String[] {"Nintendo Switch", "Nintendo 3DS", "Wii U", "PlayStation 5", "PlayStation 4", "PlayStation 3", "Xbox Series", "Xbox One", "Xbox 360", "PC", "Other"};
    private String[] ratings = new String[] {"Everyone", "Everyone 10+", "Teen", "Mature", "Adults Only"};
    private String[] contents = new String[] {"Violence", "Blood/Gore", "Sexuality", "Nudity", "Language", "Substances", "Gambling", "Humor"};
    private String[] elements = new String[] {"Users Interact", "In-Game Purchases", "In-Game Purchases (Includes Random Items)"};

    // This shows the ESRB Rating icons
    static {
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        aMap.put("E", R.drawable.rating_large_e);
        aMap.put("E10plus", R.drawable.rating_large_e10);
        aMap.put("T", R.drawable.rating_large_t);
        aMap.put("M", R.drawable.rating_large_m);
        aMap.put("AO", R.drawable.rating_large_ao);
        // Wrapping the map blocks later changes to this shared static map.
        RATING_MAP = Collections.unmodifiableMap(aMap);
    }

    // List adapter for the filter options; rating rows also show the rating badge
    public class ElementAdapter extends ArrayAdapter<String> {
        /**
         * Backing array used both for row text and for getCount.
         */
        private String[] items = null;
        private LayoutInflater li;
        /**
         * Category tag; rows get a rating badge only when it equals OPTIONS_RATING.
         */
        public int type;

        /**
         * Passes 0 as the layout resource because getView inflates list_row itself rather than
         * using ArrayAdapter's default row creation.
         */
        public ElementAdapter(Context context, String[] items, int type) {
            super(context, 0, items);
            this.items = items;
            this.type = type;
            this.li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Leaves type at its default 0, the same value as OPTIONS_PLATFORM, so rows from this
         * adapter get no badge.
         */
        public ElementAdapter(Context context, String[] items) {
            super(context, 0, items);
            this.items = items;
            this.li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // default listing items
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list supplies one; only a missing row is inflated
            // fresh.
            View v = convertView;
            if (v == null) {
                v = li.inflate(R.layout.list_row, null);
            }

            CheckedTextView ct = (CheckedTextView)v.findViewById(R.id.itemCheckBox);
            // TYPE_NULL marks the row text as not editable.
            ct.setInputType(InputType.TYPE_NULL);
            if (ct != null) {
                ct.setText(items[position]);
            }

            ImageView iv = (ImageView) v.findViewById(R.id.rowImage);
            // inflating the rating badges with resources
            if (type == OPTIONS_RATING) {
                // position is the adapter position with the header excluded, so position 0 is
                // Everyone and looks up key E. A key missing from the map leaves the image as it
                // was.
                if (RATING_MAP.get(RATINGS_LIST[position]) != null) {
                    final int ratingMapI = RATING_MAP.get(RATINGS_LIST[position]);
                    iv.setImageDrawable(getResources().getDrawable(ratingMapI));
                }


            }
            return v;
        }

        /**
         * The count comes from the array given to the constructor, so the list shows exactly those
         * names.
         */
        public int getCount() {
            return items.length;
        }

        /**
         * ArrayAdapter uses the position as the item id, and the arrays never change here, so the
         * ids are reported as stable.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mainActivity is set only for a LandingActivity host; the rest of the fragment reads and
        // writes its fields.
        if(getActivity() instanceof LandingActivity) {
            mainActivity=(LandingActivity) getActivity();
        }
        if (getArguments() != null) {
            // title comes from the TITLE argument and is shown on the activity toolbar in
            // onCreateView; without arguments it stays null.
            title = getArguments().getString(TITLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar belongs to the activity window, not to this fragment's layout, so it is
        // found through the decor view.
        Toolbar toolbar = (Toolbar) getActivity().getWindow().getDecorView().findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        // creates the sub platforms listings to for conversion to the appropriate string
        platformsSubs.add(new ArrayList<String>() {
            {
                // Each platform maps to a one-element list holding its own name, so the platform
                // search string uses the display names unchanged.
                add("Nintendo Switch");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("Nintendo 3DS");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("Wii U");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("PlayStation 5");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("PlayStation 4");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("PlayStation 3");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("Xbox Series");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("Xbox One");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("Xbox 360");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("PC");
            }
        });
        platformsSubs.add(new ArrayList<String>() {
            {
                add("Other");
            }
        });
        // creates the sub contents listings to for conversion to the appropriate string
        contentSubs.add(new ArrayList<String>() {
            {
                // Index 0 of contentSubs pairs with contents[0] (Violence). These eight adds must
                // follow the order of the contents array, because calculateSearchValue picks a sub
                // list by the same index.
                add("Intense Violence");
                add("Mild Cartoon Violence");
                add("Mild Fantasy Violence");
                add("Mild Realistic Violence");
                add("Animated Violence");
                add("Realistic Violence");
                add("Mild Violence");
                add("Graphic Violence");
                add("Mild Animated Violence");
                add("Mild Violence");
                add("Cartoon Violence");
                add("Fantasy Violence");
                add("Sexual Violence");
                add("Violence");
                add("Violent References");
            }
        });
        contentSubs.add(new ArrayList<String>() {
            {
                add("Animated Blood");
                add("Realistic Blood");
                add("Animated Blood and Gore");
                add("Realistic Blood and Gore");
                add("Mild Animated Blood");
                add("Blood and Gore");
                add("Mild Blood");
                add("Blood");
            }
        });
        contentSubs.add(new ArrayList<String>() {
            {
                add("Mild Sexual Content");
                add("Mild Sexual Themes");
                add("Mature Sexual Themes");
                add("Mild Suggestive Themes");
                add("Strong Sexual Content");
                add("Suggestive Themes");
                add("Sexual Content");
                add("Sexual Themes");
            }
        });

        contentSubs.add(new ArrayList<String>() {
            {
                add("Partial Nudity");
                add("Nudity");
            }
        });

        contentSubs.add(new ArrayList<String>() {
            {
                add("Mild Language");
                add("Mild Lyrics");
                add("Strong Language");
                add("Strong Lyrics");
                add("Language");
                add("Lyrics");
                add("Hate Speech");
            }
        });

        contentSubs.add(new ArrayList<String>() {
            {
                add("Alcohol Reference");
                add("Alcohol and Tobacco Reference");
                add("Drug and Alcohol Reference");
                add("Drug Reference");
                add("Drug and Alcohol Reference");
                add("Tobacco Reference");
                add("Alcohol and Tobacco Reference");
                add("Use of Alcohol");
                add("Use of Alcohol and Tobacco");
                add("Use of Drugs and Alcohol");
                add("Use of Drugs");
                add("Use of Drugs and Alcohol");
                add("Use of Tobacco");
                add("Use of Alcohol and Tobacco");
            }
        });

        contentSubs.add(new ArrayList<String>() {
            {
                add("Real Gambling");
                add("Simulated Gambling");
                add("Gambling");
                add("Gaming");
                add("Gambling Themes");
            }
        });

        contentSubs.add(new ArrayList<String>() {
            {
                add("Comic Mischief");
                add("Crude Humor");
                add("Mature Humor");
            }
        });
        // creates the sub elements listings to for conversion to the appropriate string
        elementsSubs.add(new ArrayList<String>() {
            {
                // Elements map to short codes rather than display names, in the same order as the
                // elements array.
                add("UIN");
            }
        });

        elementsSubs.add(new ArrayList<String>() {
            {
                add("IGP");
            }
        });

        elementsSubs.add(new ArrayList<String>() {
            {
                add("IGPR");
            }
        });
        // Inflated without attaching to container; the framework attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_filters, container, false);

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard on any touch of a list and returns false, so the list still
        // handles the touch as a click or scroll.
        View.OnTouchListener otl = new View.OnTouchListener() {
            public boolean onTouch (View v, MotionEvent event) {
                hideKeyboard(getView()); return false;
            }
        };
        // start mapping the filters
        // mapping for the advanced options
        // creates the layouts
        optionsRatingView = (LinearLayout) inflater.inflate(R.layout.filter_list_layout, null);
        optionsPlatformView = (LinearLayout) inflater.inflate(R.layout.filter_list_layout, null);
        optionsContentView = (LinearLayout) inflater.inflate(R.layout.filter_list_layout, null);
        optionsElementView = (LinearLayout) inflater.inflate(R.layout.filter_list_layout, null);

        // created the listviews for the layouts
        optionsIncludePlatformListView = (ListView) optionsPlatformView.findViewById(R.id.optionsIncludeListView);
        optionsIncludeRatingListView = (ListView) optionsRatingView.findViewById(R.id.optionsIncludeListView);
        optionsIncludeContentListView = (ListView) optionsContentView.findViewById(R.id.optionsIncludeListView);
        optionsIncludeElementListView = (ListView) optionsElementView.findViewById(R.id.optionsIncludeListView);

        // Adapters to inflate the content of the listview
        platformsAdapter = new ElementAdapter(getActivity(), platforms, OPTIONS_CONTENT);
        // Only the ratings adapter carries OPTIONS_RATING, so only its rows get badges; the
        // platforms adapter passes OPTIONS_CONTENT, which draws plain rows.
        ratingsAdapter = new ElementAdapter(getActivity(), ratings, OPTIONS_RATING);
        contentsAdapter = new ElementAdapter(getActivity(), contents,OPTIONS_CONTENT);
        elementsAdapter = new ElementAdapter(getActivity(), elements,OPTIONS_ELEMENT);

        // adapter headers for each category
        platformsHeader = getActivity().getLayoutInflater().inflate(R.layout.list_row, null);
        ratingsHeader = getActivity().getLayoutInflater().inflate(R.layout.list_row, null);
        contentsHeader = getActivity().getLayoutInflater().inflate(R.layout.list_row, null);
        elementsHeader = getActivity().getLayoutInflater().inflate(R.layout.list_row, null);

        // populate the header text
        TextView ctPlatforms = (TextView)platformsHeader.findViewById(R.id.itemCheckBox);
        TextView ctRatings = (TextView)ratingsHeader.findViewById(R.id.itemCheckBox);
        TextView ctContents = (TextView)contentsHeader.findViewById(R.id.itemCheckBox);
        TextView ctElements = (TextView)elementsHeader.findViewById(R.id.itemCheckBox);

        // Header text is set once here; the header rows are not drawn by the adapter, so getView
        // never overwrites them.
        ctPlatforms.setText("All Platforms");
        ctRatings.setText("All Rating Categories");
        ctContents.setText("All Content");
        ctElements.setText("All Interactive Elements");

        // adding the header to the listview
        optionsIncludePlatformListView.addHeaderView(platformsHeader);
        optionsIncludePlatformListView.setItemsCanFocus(false);
        // Multiple choice lets each row keep its own checked state. Turning off item focus lets
        // row clicks reach onItemClick.
        optionsIncludePlatformListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The header is added before setAdapter, so the ListView wraps the adapter, and
        // getAdapter().getCount() then includes the header row.
        optionsIncludePlatformListView.setAdapter(platformsAdapter);
        // Position 0 is the header, so this checks All Platforms.
        optionsIncludePlatformListView.setItemChecked(0, true);
        // adding the header to the listview
        optionsIncludeRatingListView.addHeaderView(ratingsHeader);
        optionsIncludeRatingListView.setItemsCanFocus(false);
        optionsIncludeRatingListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        optionsIncludeRatingListView.setAdapter(ratingsAdapter);
        optionsIncludeRatingListView.setItemChecked(0, true);
        // adding the header to the listview
        optionsIncludeContentListView.addHeaderView(contentsHeader);
        optionsIncludeContentListView.setItemsCanFocus(false);
        optionsIncludeContentListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        optionsIncludeContentListView.setAdapter(contentsAdapter);
        optionsIncludeContentListView.setItemChecked(0, true);
        // adding the header to the listview
        optionsIncludeElementListView.addHeaderView(elementsHeader);
        optionsIncludeElementListView.setItemsCanFocus(false);
        optionsIncludeElementListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        optionsIncludeElementListView.setAdapter(elementsAdapter);
        optionsIncludeElementListView.setItemChecked(0, true);

        // Starts with every row checked. getAdapter() is the header-wrapping adapter, so with 11
        // platforms getCount() is 12 and positions 1 to 11 are checked.
        for (int i=1; i < optionsIncludePlatformListView.getAdapter().getCount(); i++) {
            optionsIncludePlatformListView.setItemChecked(i, true);
        }
        for (int i=1; i < optionsIncludeRatingListView.getAdapter().getCount(); i++) {
            optionsIncludeRatingListView.setItemChecked(i, true);
        }
        for (int i=1; i < optionsIncludeContentListView.getAdapter().getCount(); i++) {
            optionsIncludeContentListView.setItemChecked(i, true);
        }
        for (int i=1; i < optionsIncludeElementListView.getAdapter().getCount(); i++) {
            optionsIncludeElementListView.setItemChecked(i, true);
        }
        // Copies the initial all-checked state into the checked arrays before the first
        // calculateSearchValue reads them.
        saveCheckedOptions();


        // One listener serves all four lists; it works only through the parent ListView, so it
        // needs no category of its own.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) { // this handles the item header item
                    ListView listView = (ListView) parent;
                    // By the time onItemClick runs, the ListView has already toggled position 0,
                    // so the header's new state is copied to every item.
                    if (listView.isItemChecked(0)) {
                        for (int i=1; i < listView.getAdapter().getCount(); i++) {
                            listView.setItemChecked(i, true);
                        }
                    } else {
                        for (int i = 1; i < listView.getAdapter().getCount(); i++) {
                            listView.setItemChecked(i, false);
                        }
                    }
                } else { // a regular item: the header is checked only when every item is checked
                    boolean selectAllState;
                    ListView listView = (ListView) parent;
                    selectAllState = true;
                    // Example with three elements: unchecking position 2 leaves the header
                    // unchecked; checking it again makes all three checked, so the header is
                    // checked again.
                    for (int i = 1; i < listView.getAdapter().getCount(); i++) {
                        if (!listView.isItemChecked(i)) {
                            selectAllState = false;
                        }
                    }

                    listView.setItemChecked(0, selectAllState);
                }
                // Order matters: the checked arrays must be refreshed before calculateSearchValue
                // reads them, and refreshBottomText shows the labels that call has just written.
                saveCheckedOptions();
                calculateSearchValue();
                refreshBottomText();
            }
        };

        optionsIncludePlatformListView.setOnTouchListener(otl);
        optionsIncludeRatingListView.setOnTouchListener(otl);
        optionsIncludeContentListView.setOnTouchListener(otl);
        optionsIncludeElementListView.setOnTouchListener(otl);

        optionsIncludePlatformListView.setOnItemClickListener(itemClickListener);
        optionsIncludeRatingListView.setOnItemClickListener(itemClickListener);
        optionsIncludeContentListView.setOnItemClickListener(itemClickListener);
        optionsIncludeElementListView.setOnItemClickListener(itemClickListener);


        // Begin the view pagers
        pager = (ViewPager) v.findViewById(R.id.pager);

        // Setup the pager slider
        v.findViewById(R.id.headersView).setVisibility(View.GONE);
        // Only the tab strip and the pager are shown; the headersView and listsView containers
        // stay hidden while the pager holds the four lists.
        v.findViewById(R.id.listsView).setVisibility(View.GONE);
        v.findViewById(R.id.sliding_tabs).setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

        // this sets the actions for the advanced view
        advancedRadioGroup = (RadioGroup) v.findViewById(R.id.advancedRadioGroup);
        advancedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId) {

                // The keyboard is hidden on radio changes except when isTabletDevice reports true.
                if(!mainActivity.isTabletDevice()){
                    hideKeyboard(getView());
                }
                // Radio child i selects page i, so the button order must match the page order of
                // platforms, ratings, contents, elements. An id that matches none of the first
                // four children leaves the page unchanged.
                if (group.getChildAt(0).getId() == checkedId) {
                    pager.setCurrentItem(0);
                } else if (group.getChildAt(1).getId() == checkedId) {
                    pager.setCurrentItem(1);
                } else if (group.getChildAt(2).getId() == checkedId) {
                    pager.setCurrentItem(2);
                } else if (group.getChildAt(3).getId() == checkedId) {
                    pager.setCurrentItem(3);
                }
            }
        });

        // the pager to associate the views
        class ViewGroupPagerAdapter extends PagerAdapter {

            /**
             * Pages are the four prebuilt list layouts; the adapter only attaches and detaches
             * them and never creates views.
             */
            private List<View> views = new ArrayList<View>();

            public ViewGroupPagerAdapter(ViewGroup viewPagerContainer) {
                // pages: platforms, ratings, contents, elements
                views.add(optionsPlatformView);
                views.add(optionsRatingView);
                views.add(optionsContentView);
                views.add(optionsElementView);

            }

            /**
             * Adds the prebuilt page at full size and returns the view itself as the page key,
             * which isViewFromObject compares by identity.
             */
            public Object instantiateItem(ViewGroup collection, int position) {
                View view = views.get(position);
                ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(lp);
                collection.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
                // Only detaches the view; it stays in views and is reattached by instantiateItem,
                // so the ListView keeps its checked rows.
                collection.removeView((View) view);
            }

            @Override
            public int getCount() {
                // Four pages, as added in the constructor.
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }

        }


        pager.setAdapter(new ViewGroupPagerAdapter((ViewGroup) v.findViewById(R.id.pager)));
        // Swiping checks the radio button for the new page, the reverse of the radio listener
        // above; both map indexes 0 to 3 to the same categories.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // The keyboard is hidden on every page change, unlike the radio path, which skips
                // tablets.
                hideKeyboard(getView());
                switch(position){
                    case 0:
                        advancedRadioGroup.check(R.id.radiop0);
                        break;
                    case 1:
                        advancedRadioGroup.check(R.id.radiop1);
                        break;
                    case 2:
                        advancedRadioGroup.check(R.id.radiop2);
                        break;
                    case 3:
                        advancedRadioGroup.check(R.id.radiop3);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }});


        // this is the bottom toolbar to change the view
        // default is set first before click
        this.singleLine = true;
        // The bottom bar lives in the activity window and is hidden here, while its info text view
        // still receives the summary.
        bottomBar=getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        bottomInfoTextView=(EllipsizingTextView)getActivity().getWindow().getDecorView().findViewById(R.id.bottomInfoTextView);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                singleLine = !singleLine;
                // Clicks toggle between a 2-line and a 20-line summary.
                bottomInfoTextView.setMaxLines(singleLine ? 2 : 20);
            }
        });
        bottomInfoTextView.setMaxLines(2);

        // Computes the initial all-checked search values and summary, so the activity fields are
        // set before any click.
        calculateSearchValue();
        refreshBottomText();
        hideKeyboard(getView());
        return v;
    }

    /**
     * Rebuilds the search strings and labels on mainActivity from the four checked arrays. In each
     * category a checked header (key 0) leaves the defaults, which mean no filter. Otherwise each
     * checked key n picks entry n-1 of that category's names and sub lists. Platforms and ratings
     * build include lists; contents and elements build lists of the sub terms of their unchecked
     * categories.
     */
    private void calculateSearchValue() {
        // this code is to get the checked items
        StringBuffer includeString;
        int itemId;

        // Defaults mean no platform filter: an empty search string and the label All.
        mainActivity.platform="";
        mainActivity.platformParent="All";
        mainActivity.hasExcludePlatform=false;
        int excludePlatform=0;
        // Only key 0, the header row, matters here. putOptions stores only true entries, so the
        // presence of key 0 means All Platforms is checked.
        for (int i = 0; i < checkedPlatforms.size(); i++) {
            if(checkedPlatforms.keyAt(i)==0 && checkedPlatforms.valueAt(i)) {
                excludePlatform=1;
            }
        }
        if (excludePlatform==0) {
            includeString=new StringBuffer("");
            boolean platformOne = true;
            boolean platformSubOne = true;
            StringBuffer platformParent = new StringBuffer("");
            // Example: positions 1 and 4 checked give the platform string "Nintendo Switch",
            // "PlayStation 5" and the label Nintendo Switch, PlayStation 5. With nothing checked,
            // both come out empty.
            for (int i = 0; i < checkedPlatforms.size(); i++) {
                if (checkedPlatforms.valueAt(i)) {
                    if (!platformOne) {
                        platformParent.append(", ");
                    }
                    // keyAt(i)-1 turns the list position into an array index past the header.
                    // platformSubOne puts a comma before every sub term except the first, across
                    // all platforms.
                    for (int ii=0;ii<platformsSubs.get(checkedPlatforms.keyAt(i)-1).size();ii++) {
                        if (!platformSubOne) {
                            includeString.append(", ");
                        }
                        includeString.append("\""+platformsSubs.get(checkedPlatforms.keyAt(i)-1).get(ii)+"\"");
                        platformSubOne = false;
                    }
                    platformParent.append(platforms[checkedPlatforms.keyAt(i)-1]);
                    platformOne = false;
                }
            }
            mainActivity.platform=new String(includeString);
            mainActivity.platformParent=new String(platformParent);
        }
        Log.d("ESRBRATING", "Platform parameter: " + mainActivity.platform);

        // Ratings default to the search value All, unlike the empty string used for platforms.
        mainActivity.rating="All";
        mainActivity.ratingParent="All";
        mainActivity.hasExcludeRating = false;
        int excludeRating=0;
        for (int i = 0; i < checkedRatings.size(); i++) {
            if(checkedRatings.keyAt(i)==0 && checkedRatings.valueAt(i)) {
                excludeRating=1;
            }
        }
        if (excludeRating==0) {
            includeString=new StringBuffer("");
            boolean ratingOne = true;
            StringBuffer ratingParent = new StringBuffer("");
            // Example: positions 3 and 4 checked give the rating string "T", "M" and the label
            // Teen, Mature. With nothing checked, both are empty.
            for (int i = 0; i < checkedRatings.size(); i++) {

                if (checkedRatings.valueAt(i)) {
                    if (!ratingOne) {
                        includeString.append(", ");
                    }
                    includeString.append("\"" + RATINGS[checkedRatings.keyAt(i) - 1] + "\"");


                    if (!ratingOne) {
                        ratingParent.append(", ");
                    }
                    ratingParent.append(ratings[checkedRatings.keyAt(i) - 1]);

                    ratingOne = false;
                }
            }
            mainActivity.rating=new String(includeString);
            mainActivity.ratingParent=new String(ratingParent);
        }
        Log.d("ESRBRATING", "Rating parameter: " + mainActivity.rating);

        mainActivity.content="";
        mainActivity.contentParent="All";
        SparseBooleanArray contentIds = new SparseBooleanArray();
        // Starts true and is cleared only when some content row is checked, so it ends true both
        // when the header is checked and when nothing is checked.
        mainActivity.hasExcludeContent = true;
        int excludeContent=0;
        for (int i = 0; i < checkedContents.size(); i++) {
            if(checkedContents.keyAt(i)==0 && checkedContents.valueAt(i)) {
                excludeContent=1;
            }
        }
        if (excludeContent==0) {
            // nothing checked means every content descriptor is excluded
            for (int i=0; i < checkedContents.size(); i++) {
                if (checkedContents.valueAt(i)) {
                    mainActivity.hasExcludeContent = false;
                    break;
                }
            }
            // With nothing checked, contentIds holds array indexes 0 to 7, which is why base
            // becomes 0 below. Otherwise it holds list positions 1 to 8, and base stays 1.
            if (mainActivity.hasExcludeContent) {
                for (int i=0; i < contents.length; i++) {
                    contentIds.put(i, true);
                }
            } else {
                for (int i=0; i < checkedContents.size(); i++) {
                    int contentI = checkedContents.keyAt(i);
                    boolean itemVal = (checkedContents.valueAt(i) || mainActivity.hasExcludeContent);
                    if (itemVal) {
                        contentIds.put(contentI, true);
                    }
                }
            }
            includeString=new StringBuffer("");
            boolean contentOne = true;
            boolean contentSubOne = true;
            StringBuffer contentParent = new StringBuffer("");
            // The label names the chosen categories: all eight when nothing is checked, otherwise
            // only the checked ones.
            for (int i = 0; i < contentIds.size(); i++) {
                boolean itemVal = contentIds.valueAt(i);
                // list positions are shifted by the header row
                int base = 1;
                if (mainActivity.hasExcludeContent) {
                    base = 0;
                }
                if (itemVal) {
                    if (!contentOne) {
                        contentParent.append(", ");
                    }
                    itemId = contentIds.keyAt(i);
                    contentParent.append(contents[itemId-base]);
                    contentOne = false;
                }
            }
            // The search string instead lists every sub term of each category whose row is not
            // checked, since position i+1 is the row of contents[i]. Example: with Violence and
            // Language checked, the label reads Violence, Language, and the terms of the other six
            // categories are listed.
            for (int i=0;i<contents.length;i++) {
                if (!checkedContents.get(i+1, false)) {
                    for (int ii = 0; ii < contentSubs.get(i).size(); ii++) {
                        if (!contentSubOne) {
                            includeString.append(", ");
                        }
                        includeString.append("\"" + contentSubs.get(i).get(ii) + "\"");
                        contentSubOne = false;
                    }
                }
            }
            mainActivity.content=new String(includeString);
            mainActivity.contentParent=new String(contentParent);
        }
        // Same scheme as content. A checked header leaves element empty and the label All;
        // otherwise the label names the chosen elements and the search string lists the codes of
        // the unchecked ones. Example: with only In-Game Purchases (position 2) checked, the label
        // is In-Game Purchases and the string is "UIN", "IGPR".
        mainActivity.element="";
        mainActivity.elementParent="All";
        SparseBooleanArray elementIds = new SparseBooleanArray();
        mainActivity.hasExcludeElement = true;
        int excludeElement=0;
        for (int i = 0; i < checkedElements.size(); i++) {
            if(checkedElements.keyAt(i)==0 && checkedElements.valueAt(i)) {
                excludeElement=1;
            }
        }
        if (excludeElement==0) {
            // nothing checked means every interactive element is excluded
            for (int i=0; i < checkedElements.size(); i++) {
                if (checkedElements.valueAt(i)) {
                    mainActivity.hasExcludeElement = false;
                    break;
                }
            }
            if (mainActivity.hasExcludeElement) {
                for (int i=0; i < elements.length; i++) {
                    elementIds.put(i, true);
                }
            } else {
                for (int i=0; i < checkedElements.size(); i++) {
                    int elementI = checkedElements.keyAt(i);
                    boolean itemVal = (checkedElements.valueAt(i) || mainActivity.hasExcludeElement);
                    if (itemVal) {
                        elementIds.put(elementI, true);
                    }
                }
            }
            includeString=new StringBuffer("");
            boolean elementOne = true;
            boolean elementSubOne = true;
            StringBuffer elementParent = new StringBuffer("");
            for (int i = 0; i < elementIds.size(); i++) {
                boolean itemVal = elementIds.valueAt(i);
                // list positions are shifted by the header row
                int base = 1;
                if (mainActivity.hasExcludeElement) {
                    base = 0;
                }
                if (itemVal) {
                    if (!elementOne) {
                        elementParent.append(", ");
                    }
                    itemId = elementIds.keyAt(i);
                    elementParent.append(elements[itemId-base]);
                    elementOne = false;
                }
            }
            for (int i=0;i<elements.length;i++) {
                if (!checkedElements.get(i+1, false)) {
                    for (int ii = 0; ii < elementsSubs.get(i).size(); ii++) {
                        if (!elementSubOne) {
                            includeString.append(", ");
                        }
                        includeString.append("\"" + elementsSubs.get(i).get(ii) + "\"");
                        elementSubOne = false;
                    }
                }
            }
            mainActivity.element=new String(includeString);
            mainActivity.elementParent=new String(elementParent);
        }

        // Any stored key counts, so the header alone also makes these true; with nothing checked
        // they end false.
        hasPlatforms = false;
        hasRatings = false;
        for (int i = 0; i < checkedPlatforms.size(); i++) {
            if(checkedPlatforms.valueAt(i)) {
                hasPlatforms = true;
                break;
            }
        }
        for (int i = 0; i < checkedRatings.size(); i++) {
            if(checkedRatings.valueAt(i)) {
                hasRatings = true;
                break;
            }
        }
        Log.d("ESRBRATING", "Content parameter: " + mainActivity.contentParent);
        Log.d("ESRBRATING", "Elements parameter: " + mainActivity.elementParent);

    }
    private void refreshBottomText(){
        // Builds one HTML line with a bold heading per category. An empty label prints All, and
        // exclude: appears only when the category's exclude flag is set and its string is
        // non-empty. Example: clearing every content row gives Content: exclude: followed by all
        // eight names. With the header checked, the content string is empty, so only All appears.
        // calculateSearchValue sets the platform and rating flags to false, so those two are shown
        // without exclude:.
        Spanned s=Html.fromHtml("<b>Platforms:</b>"+((mainActivity.hasExcludePlatform && mainActivity.platformParent.length() > 0) ? " <em>exclude:</em>" : "")+" "+(mainActivity.platformParent.length() > 0 ? mainActivity.platformParent : "All")+"  <b>Rating:</b>"+((mainActivity.hasExcludeRating && mainActivity.ratingParent.length() > 0) ? " <em>exclude:</em>" : "")+" "+(mainActivity.ratingParent.length() > 0 ? mainActivity.ratingParent : "All")+"  <b>Content:</b>"+((mainActivity.hasExcludeContent && mainActivity.content.length() > 0) ? " <em>exclude:</em>" : "")+" "+(mainActivity.contentParent.length() > 0 ? mainActivity.contentParent : "All")+"  <b>Interactive Elements:</b>"+((mainActivity.hasExcludeElement && mainActivity.element.length() > 0) ? " <em>exclude:</em>" : "")+" "+(mainActivity.elementParent.length() > 0 ? mainActivity.elementParent : "All"));
        bottomInfoTextView.setText(s);
    }

    /**
     * Replaces checkedOptions with the true entries of the list's checked positions. ListView
     * keeps false entries for rows that were unchecked, so copying only true values lets later
     * code treat any present key as checked.
     */
    private void putOptions(ListView listView, SparseBooleanArray checkedOptions) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int size = checked.size();
        checkedOptions.clear();
        for (int i = 0; i < size; i++) {
            int key = checked.keyAt(i);
            boolean value = checked.valueAt(i);
            if (value) {
                checkedOptions.put(key, true);
            }
        }
    }

    /**
     * Must run after any change to the lists' checked state and before calculateSearchValue, which
     * reads only these arrays.
     */
    protected void saveCheckedOptions() {
        // this will select the correct  keys
        putOptions(optionsIncludePlatformListView, checkedPlatforms);
        putOptions(optionsIncludeRatingListView, checkedRatings);
        putOptions(optionsIncludeContentListView, checkedContents);
        putOptions(optionsIncludeElementListView, checkedElements);
    }

    /**
     * getView() is null until onCreateView has returned, so a null view is skipped; flag 0 passes
     * no extra hide options.
     */
    private void hideKeyboard(View v) {
        if (v!=null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
