/*
 * Robolectric tests of the feedback survey, which is opened from the drawer item on the landing
 * screen while the fake ratings service runs. The fields are answered through the picker activity
 * with a real request and result round trip, and the radio groups are clicked directly. Whether a
 * survey went out is judged by counting "SurveyV1Response" events in the service log before and
 * after Submit. One test also checks that a large picker selection survives Java serialization.
 */
package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import stubs.AppHost;
import stubs.RatingsService;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private LandingActivity landing;
    private RatingsService service;
    private View form;

    @Before
    public void setUp() throws Exception {
        landing = AppHost.landing();
        service = RatingsService.start();
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        AppHost.waitFor(() -> true);
        // The fragment's view is read only after the drawer action has been run, and every helper
        // and test finds its fields in this view.
        form = landing.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Opens the picker behind the field, chooses the labels and returns with Done. */
    @SuppressWarnings("unchecked")
    private void pick(int field, String... labels) {
        form.findViewById(field).performClick();
        // The picker is built from the very intent the field started, so its "type" and "options"
        // extras choose the list and the rows checked on opening.
        Intent request = shadowOf(landing).getNextStartedActivityForResult().intent;
        SelectPlatformsActivity picker = Robolectric.buildActivity(SelectPlatformsActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.optionsListView);
        for (String label : labels) {
            // Rows are clicked by their position in the adapter, so labels must match the resource
            // strings exactly.
            int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(label);
            list.performItemClick(null, position, position);
        }
        picker.findViewById(R.id.doneButton).performClick();
        // Passes the picker's result code and data back to the landing activity, as the system
        // would on return.
        shadowOf(landing).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Fills every answer but the city. */
    private void fill(String age) {
        // The order of the radio children matters: child 1 of the gender group and child 0 of the
        // other two groups give "female", "yes" and "yes" in the sent XML.
        pick(R.id.ageTextView, age);
        pick(R.id.stateTextView, "Ohio");
        pick(R.id.platformsTextView, "PC", "Wii U");
        ((RadioGroup) form.findViewById(R.id.genderRadioGroup)).getChildAt(1).performClick();
        ((RadioGroup) form.findViewById(R.id.parentRadioGroup)).getChildAt(0).performClick();
        ((RadioGroup) form.findViewById(R.id.useRadioGroup)).getChildAt(0).performClick();
    }

    private int surveys() {
        int count = 0;
        // Loops over the array copy made by toArray, so events logged while counting don't disturb
        // the loop.
        for (Map<String, String> event : service.events.toArray(new Map[0])) {
            count += "SurveyV1Response".equals(event.get("event")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void completeSurveyIsSentAndClosesWithThanks() {
        assertEquals(View.VISIBLE, landing.findViewById(R.id.fragment_container).getVisibility());
        assertEquals("Feedback", ((TextView) landing.findViewById(R.id.toolbar_title)).getText().toString());
        // The service log may already hold surveys, so each test compares against this baseline
        // instead of zero.
        int sent = surveys();
        fill("25 - 34");
        ((EditText) form.findViewById(R.id.cityTextView)).setText("Springfield");
        // The picks were "PC" then "Wii U", but done() collects labels by ascending list position,
        // so the text follows the array order and shows Wii U first.
        assertEquals("Wii U, PC", ((TextView) form.findViewById(R.id.platformsTextView)).getText().toString());
        form.findViewById(R.id.submitButton).performClick();

        // Both conditions are needed: the survey must be logged and the feedback fragment must
        // have been replaced.
        AppHost.waitFor(() -> surveys() > sent && !(landing.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FeedbackFragment));
        // The survey XML travels in the event's "other" field, in a fixed element order, and the
        // untouched suggestions give an empty element.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><feedback><age>25 - 34</age><city>Springfield</city>"
                        + "<state>Ohio</state><gender>female</gender><parent>yes</parent><platforms><platform>Wii U</platform>"
                        + "<platform>PC</platform></platforms><useMoreThanOnce>yes</useMoreThanOnce><suggestions></suggestions></feedback>",
                service.events.get(service.events.size() - 1).get("other"));
        assertEquals("Thank you for completing the survey", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.my_layout).getVisibility());
    }

    @Test
    public void surveyLeftWhileSendingIsStillSentAndThanked() {
        int sent = surveys();
        fill("25 - 34");
        ((EditText) form.findViewById(R.id.cityTextView)).setText("Springfield");
        form.findViewById(R.id.submitButton).performClick();
        // Leaving the form right after Submit must neither drop the survey nor lose the thanks
        // toast, and Back must not finish the activity.
        landing.onBackPressed();
        landing.getFragmentManager().executePendingTransactions();

        AppHost.waitFor(() -> surveys() > sent && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for completing the survey", ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());
    }

    @Test
    public void pickedOptionsOfAnyNumberSurviveSerialization() throws Exception {
        SparseBooleanArray options = new SparseBooleanArray();
        // With 300 entries alternating true and false, 298 (even) must read back true and 299
        // (odd) false.
        for (int i = 0; i < 300; i++) {
            options.put(i, i % 2 == 0);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableSparseBooleanArrayContainer(options));
        }
        SparseBooleanArray read = ((SerializableSparseBooleanArrayContainer) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject()).getSparseArray();
        assertEquals(300, read.size());
        assertTrue(read.get(298) && !read.get(299));
    }

    @Test
    public void surveyWithoutACityIsNotSent() {
        int sent = surveys();
        fill("1 - 15");
        // With the youngest age group picked, the suggestions field stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.suggestionsEditText).getVisibility());
        form.findViewById(R.id.submitButton).performClick();

        assertEquals("To submit feedback, please fill in the required information.", ShadowToast.getTextOfLatestToast());
        // Only the city is left empty, so its required-field star turns red while star6, for an
        // answered field, stays black.
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.star2)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) form.findViewById(R.id.star6)).getCurrentTextColor());
        assertEquals(sent, surveys());
    }

    @Test
    public void surveyOfflineShowsTheDialogAndKeepsTheForm() {
        int sent = surveys();
        fill("18 - 24");
        ((EditText) form.findViewById(R.id.cityTextView)).setText("Dayton");
        // The network is cut after the form is filled, so only Submit meets it; the dialog
        // appears, the form stays and nothing is logged.
        AppHost.offline(landing);
        form.findViewById(R.id.submitButton).performClick();

        assertEquals(landing.getString(R.string.no_network_feedback), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FeedbackFragment);
        assertEquals(sent, surveys());
    }
}
