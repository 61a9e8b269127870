/*
 * Shows a feedback survey form, marks which required answers are still missing, and sends the
 * answers as an XML document. Age, state and platforms are chosen in SelectPlatformsActivity,
 * started with request codes 1, 2 and 3. onActivityResult stores the returned selections in the
 * fragment's SparseBooleanArray fields and platform list, and both checkFields and the submit
 * handler read them. checkFields recolours the required-field markers after every city keystroke,
 * radio choice and picker result. On submit the same completeness test gates a connectivity check;
 * the XML is then built on the UI thread and posted by an AsyncTask, and a successful post closes
 * the screen.
 */
package com.symetra.esrb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FeedbackFragment extends Fragment {

    /**
     * Read only by onButtonPressed and cleared in onDetach, so no call reaches an activity that
     * has gone.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Argument key under which newInstance stores the title and onCreate reads it back.
     */
    private static final String TITLE = "title";
    private String title;
    private View rootView;
    /**
     * The age, state and platform text views act as buttons that open the picker, and they then
     * show the picker's summary text.
     */
    private TextView ageTextView, stateTextView, platformsTextView, suggestionsEditHeader;
    private EditText cityTextView, suggestionsEditText;
    private RadioGroup genderRadioGroup, parentRadioGroup, useRadioGroup;
    private InputMethodManager inputManager;
    private Context context;

    /**
     * Selections returned by the picker for request codes 1, 2 and 3. An empty array counts as
     * unanswered in checkFields and on submit. Each array is sent back to the picker when its
     * field is tapped again.
     */
    SparseBooleanArray optionsAges = new SparseBooleanArray();
    SparseBooleanArray optionsStates = new SparseBooleanArray();
    SparseBooleanArray optionsPlatforms = new SparseBooleanArray();
    /**
     * Platform names from request code 3. Its size alone decides whether platforms count as
     * answered, and each entry becomes one platform element.
     */
    private ArrayList<String> platformsArray = new ArrayList<>();

    /**
     * The title is stored upper-cased, so "Feedback" becomes "FEEDBACK". A null title throws
     * NullPointerException at toUpperCase.
     */
    public static FeedbackFragment newInstance(String title) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title.toUpperCase());
        fragment.setArguments(args);
        return fragment;
    }

    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Finds the toolbar through the activity's decor view, so it needs an attached activity whose
     * layout has R.id.toolbar. It is called from onCreateView, so the title is set again whenever
     * the view is rebuilt.
     */
    public void refreshTitle () {
        Toolbar actionBarToolbar = (Toolbar) getActivity().getWindow().getDecorView().findViewById(R.id.toolbar);
        actionBarToolbar.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as when the public constructor is used directly, title stays null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept after the view is built; the send task later uses it for its toast even if the
        // fragment has been left.
        context = getActivity();

        refreshTitle();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        ageTextView = (TextView) rootView.findViewById(R.id.ageTextView);
        cityTextView = (EditText) rootView.findViewById(R.id.cityTextView);
        stateTextView = (TextView) rootView.findViewById(R.id.stateTextView);
        platformsTextView = (TextView) rootView.findViewById(R.id.platformsTextView);

        suggestionsEditText = (EditText) rootView.findViewById(R.id.suggestionsEditText);
        suggestionsEditHeader = (TextView) rootView.findViewById(R.id.suggestionsEditHeader);

        genderRadioGroup = (RadioGroup) rootView.findViewById(R.id.genderRadioGroup);
        parentRadioGroup = (RadioGroup) rootView.findViewById(R.id.parentRadioGroup);
        useRadioGroup = (RadioGroup) rootView.findViewById(R.id.useRadioGroup);

        // Only onTextChanged reacts, so the city marker turns black or red on each keystroke.
        cityTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                checkFields();
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // One listener is shared by all three radio groups, so any answer refreshes every marker.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkFields();

                // Choosing an answer dismisses the keyboard left open by the text fields.
                if (getActivity().getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        genderRadioGroup.setOnCheckedChangeListener(radioListener);
        parentRadioGroup.setOnCheckedChangeListener(radioListener);
        useRadioGroup.setOnCheckedChangeListener(radioListener);

        // Tapping empty space in the panel hides the keyboard.
        rootView.findViewById(R.id.feedbackPanel).setOnClickListener(new  View.OnClickListener() {
            public void onClick(View view) {
                if (getActivity().getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // The request code matches the "type" extra, and onActivityResult uses that code to know
        // which field to update. The current selection is sent along with the request.
        ageTextView.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SelectPlatformsActivity.class);
                i.putExtra("type", 1);
                i.putExtra("title", "Select Age");
                i.putExtra("options", new SerializableSparseBooleanArrayContainer(optionsAges));
                startActivityForResult(i, 1);
            }
        });

        // Same as age but with request code 2, whose result fills optionsStates and the state
        // label.
        stateTextView.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SelectPlatformsActivity.class);
                i.putExtra("type", 2);
                i.putExtra("title", "Select State");
                i.putExtra("options", new SerializableSparseBooleanArrayContainer(optionsStates));
                startActivityForResult(i, 2);
            }
        });

        // Request code 3 also returns the list of platform names kept in platformsArray.
        platformsTextView.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SelectPlatformsActivity.class);
                i.putExtra("type", 3);
                i.putExtra("title", "Select Platforms");
                i.putExtra("options", new SerializableSparseBooleanArrayContainer(optionsPlatforms));
                startActivityForResult(i, 3);
            }
        });

        Button submitButton = (Button) rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Recolours the markers first, so an incomplete form shows what blocks it.
                checkFields();

                final Resources resources = getResources();

                // Same test as the one in checkFields. Each radio group's first two children are
                // cast to RadioButton, so each group must begin with two RadioButtons. If fields
                // change, both copies must change together.
                if (optionsAges.size() != 0 &&
                        cityTextView.getText().toString().trim().length() != 0 &&
                        optionsStates.size() != 0 &&
                        platformsArray.size() != 0 &&
                        (((RadioButton) genderRadioGroup.getChildAt(0)).isChecked() || ((RadioButton) genderRadioGroup.getChildAt(1)).isChecked()) &&
                        (((RadioButton) parentRadioGroup.getChildAt(0)).isChecked() || ((RadioButton) parentRadioGroup.getChildAt(1)).isChecked()) &&
                        (((RadioButton) useRadioGroup.getChildAt(0)).isChecked() || ((RadioButton) useRadioGroup.getChildAt(1)).isChecked())) {
                    if (isConnected(context)) {
                        // The document is built by plain concatenation, so only values passed
                        // through escapeXml are escaped.
                        StringBuffer sb = new StringBuffer("");
                        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><feedback>");
                        // The gate above already required a non-empty selection, so this writes
                        // the label text the picker set.
                        sb.append("<age>" + (optionsAges.size() > 0 ? ageTextView.getText().toString() : "") + "</age>");
                        sb.append("<city>" + escapeXml(cityTextView.getText().toString().trim()) + "</city>");
                        sb.append("<state>" + (optionsStates.size() > 0 ? stateTextView.getText().toString() : "") + "</state>");
                        // The first child checked gives "male". Anything else gives "female",
                        // which the gate limits to the second child. Parent and use answers map in
                        // the same way to "yes" or "no".
                        sb.append("<gender>" + (((genderRadioGroup.getChildAt(0)).getId() == genderRadioGroup.getCheckedRadioButtonId()) ? "male" : "female") + "</gender>");
                        sb.append("<parent>" + ((parentRadioGroup.getChildAt(0)).getId() == parentRadioGroup.getCheckedRadioButtonId() ? "yes" : "no") + "</parent>");

                        sb.append("<platforms>");
                        for (int i = 0; i < platformsArray.size(); i++) {
                            sb.append("<platform>" + platformsArray.get(i) + "</platform>");
                        }
                        sb.append("</platforms>");

                        sb.append("<useMoreThanOnce>" + ((useRadioGroup.getChildAt(0)).getId() == useRadioGroup.getCheckedRadioButtonId() ? "yes" : "no" ) + "</useMoreThanOnce>");

                        // Suggestions may be empty, for example after the "1 - 15" age choice has
                        // hidden and cleared the box; this gives an empty element.
                        sb.append("<suggestions>" + escapeXml(suggestionsEditText.getText().toString().trim()) + "</suggestions>");

                        sb.append("</feedback>");

                        // The web call runs off the UI thread. The XML is captured in sb, which is
                        // final and built before execution.
                        AsyncTask<Void, Void, Boolean> sendSurveyTask = new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                try {
                                    // An UnsupportedEncodingException becomes false. Other
                                    // exceptions from the call are not caught here.
                                    ESRBWebService.logSurveyV1Response(context, new String(sb.toString().getBytes(), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    return false;
                                }
                                return true;
                            }

                            protected void onPostExecute(Boolean result) {
                                // On success the screen is closed by a back press and then
                                // thanked; a screen already left is not closed again. On false
                                // nothing is shown and the form stays filled.
                                if (result) {
                                    if (getActivity() != null) getActivity().onBackPressed();
                                    // Uses the context saved in onCreateView, so the toast still
                                    // shows after the fragment has been left.
                                    Toast.makeText(context, "Thank you for completing the survey", Toast.LENGTH_LONG).show();
                                }
                                super.onPostExecute(result);
                            }
                        };
                        sendSurveyTask.execute();
                    } else {
                        // With no connected network, a dialog is shown and the form keeps its
                        // answers.
                        showSimpleDialog(context, resources.getString(R.string.no_network_title), resources.getString(R.string.no_network_feedback));
                    }
                } else {
                    Toast.makeText(context, "To submit feedback, please fill in the required information.", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

    // Escapes user-typed text so it cannot alter the structure of the feedback XML
    private static String escapeXml(String text) {
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped again. For example "A & B <3" becomes "A &amp; B &lt;3".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Markers map to fields as follows: star1 age, star2 city, star3 state, star6 platforms, star4
     * gender, star5 parent, star7 repeat use. Red means missing and black means answered. The req
     * label turns black only when all are answered.
     */
    private void checkFields () {
        ((TextView) rootView.findViewById(R.id.star1)).setTextColor(optionsAges.size() != 0 ?  Color.BLACK : Color.RED);
        ((TextView) rootView.findViewById(R.id.star2)).setTextColor(cityTextView.getText().toString().trim().length() != 0 ?  Color.BLACK : Color.RED);
        ((TextView) rootView.findViewById(R.id.star3)).setTextColor(optionsStates.size() != 0 ?  Color.BLACK : Color.RED);
        ((TextView) rootView.findViewById(R.id.star6)).setTextColor(platformsArray.size() != 0 ?  Color.BLACK : Color.RED);
        ((TextView) rootView.findViewById(R.id.star4)).setTextColor(((RadioButton) genderRadioGroup.getChildAt(0)).isChecked() ||
                ((RadioButton) genderRadioGroup.getChildAt(1)).isChecked() ?  Color.BLACK : Color.RED);
        ((TextView) rootView.findViewById(R.id.star5)).setTextColor(((RadioButton) parentRadioGroup.getChildAt(0)).isChecked() ||
                ((RadioButton) parentRadioGroup.getChildAt(1)).isChecked() ?  Color.BLACK : Color.RED);
        ((TextView) rootView.findViewById(R.id.star7)).setTextColor(((RadioButton) useRadioGroup.getChildAt(0)).isChecked() ||
                ((RadioButton) useRadioGroup.getChildAt(1)).isChecked() ?  Color.BLACK : Color.RED);

        // Must stay identical to the gate in the submit handler, or the label and submission will
        // disagree.
        if (optionsAges.size() != 0 &&
                cityTextView.getText().toString().trim().length() != 0 &&
                optionsStates.size() != 0 &&
                platformsArray.size() != 0 &&
                (((RadioButton) genderRadioGroup.getChildAt(0)).isChecked() || ((RadioButton) genderRadioGroup.getChildAt(1)).isChecked()) &&
                (((RadioButton) parentRadioGroup.getChildAt(0)).isChecked() || ((RadioButton) parentRadioGroup.getChildAt(1)).isChecked()) &&
                (((RadioButton) useRadioGroup.getChildAt(0)).isChecked() || ((RadioButton) useRadioGroup.getChildAt(1)).isChecked())) {
            ((TextView) rootView.findViewById(R.id.req)).setTextColor(Color.BLACK);
        } else {
            ((TextView) rootView.findViewById(R.id.req)).setTextColor(Color.RED);
        }
    }

    /**
     * The OK handler does nothing itself; the dialog closes through the default button behaviour.
     */
    public static void showSimpleDialog(Context context, String title, String message) {
        Log.d("ESRBRATING", "Displaying Dialog");
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. An empty array returns false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the listener no longer reaches the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the selections as they were, but checkFields below still runs.
        if (resultCode == Activity.RESULT_OK) {
            // The picker's summary label. An empty label puts the placeholder text back.
            String options_text = data.getStringExtra("options_text");
            if (requestCode == 1) {
                optionsAges = ((SerializableSparseBooleanArrayContainer) data.getSerializableExtra("options")).getSparseArray();
                if (options_text.length() > 0) {
                    ageTextView.setText(options_text);
                    // The "1 - 15" age choice clears and hides the suggestions box and its header.
                    // Any other choice shows them again, but text that was cleared stays cleared.
                    if (options_text.equalsIgnoreCase("1 - 15")) {
                        suggestionsEditText.setText("");
                        suggestionsEditText.setVisibility(View.GONE);
                        suggestionsEditHeader.setVisibility(View.GONE);
                    } else {
                        suggestionsEditText.setVisibility(View.VISIBLE);
                        suggestionsEditHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    ageTextView.setText("Select One");
                }
            } else if (requestCode == 2) {
                optionsStates = ((SerializableSparseBooleanArrayContainer) data.getSerializableExtra("options")).getSparseArray();
                if (options_text.length() > 0) {
                    stateTextView.setText(options_text);
                } else {
                    stateTextView.setText("Select One");
                }
            } else if (requestCode == 3) {
                optionsPlatforms = ((SerializableSparseBooleanArrayContainer) data.getSerializableExtra("options")).getSparseArray();
                // Replaces the whole list. This list, not optionsPlatforms, is what validation
                // counts and what gets sent.
                platformsArray = data.getStringArrayListExtra("options_platforms");
                if (options_text.length() > 0) {
                    platformsTextView.setText(options_text);
                } else {
                    platformsTextView.setText("Platform");
                }
            }
        }
        // Runs for every result code, so the markers reflect the current state after every picker
        // visit.
        checkFields();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
