/*
 * Shows the privacy policy summary screen: a title, links that open sections of the bundled
 * privacy.html, an email link and four collapsible panels. onCreate reads the title argument,
 * caches the host as a LandingActivity and enables its up arrow. refreshTitle then uses that
 * cached activity, so it must run after onCreate. onCreateView inflates the layout and wires every
 * click handler. Each "more" link adds a PrivacyPolicyDetailFragment over this one in
 * fragment_container with its own anchor. Each panel header toggles its panel and swaps its
 * plus/minus icon.
 */
package com.symetra.esrb;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PrivacyPolicyFragment extends Fragment {

    /**
     * Set in onCreate only when the host is a LandingActivity; refreshTitle and the up-arrow call
     * both read it.
     */
    private LandingActivity mainActivity;
    View rootView;
    private static final String TITLE = "title";
    private String title;

    /**
     * Keeps the title in the arguments bundle, which the framework restores when it recreates the
     * fragment through the empty constructor.
     */
    public static PrivacyPolicyFragment newInstance(String title) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }
    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }

    public void refreshTitle() {

        mainActivity.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
        if (getActivity() instanceof LandingActivity) {
            mainActivity = ((LandingActivity) getActivity());
        }
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs on every view creation, so the title is set again whenever this view is rebuilt.
        refreshTitle();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        rootView.findViewById(R.id.moreQ1TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using add rather than replace stacks the detail page on top of this fragment in
                // fragment_container. addToBackStack(null) lets Back pop the detail page and show
                // this screen again.
                FragmentTransaction t = PrivacyPolicyFragment.this.getFragmentManager().beginTransaction();
                Fragment newFragment = PrivacyPolicyDetailFragment.newInstance("file:///android_asset/privacy.html", "q4");
                t.add(R.id.fragment_container, newFragment);
                t.setTransition(FragmentTransaction.TRANSIT_NONE);
                t.addToBackStack(null);
                t.commit();
            }
        });
        rootView.findViewById(R.id.moreQ2TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction t = PrivacyPolicyFragment.this.getFragmentManager().beginTransaction();
                // Same as the first link, but opens the page at anchor q5.
                Fragment newFragment = PrivacyPolicyDetailFragment.newInstance("file:///android_asset/privacy.html", "q5");
                t.add(R.id.fragment_container, newFragment);
                t.setTransition(FragmentTransaction.TRANSIT_NONE);
                t.addToBackStack(null);
                t.commit();
            }
        });
        rootView.findViewById(R.id.moreQ3TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction t = PrivacyPolicyFragment.this.getFragmentManager().beginTransaction();
                // Same as the first link, but opens the page at anchor q6.
                Fragment newFragment = PrivacyPolicyDetailFragment.newInstance("file:///android_asset/privacy.html", "q6");
                t.add(R.id.fragment_container, newFragment);
                t.setTransition(FragmentTransaction.TRANSIT_NONE);
                t.addToBackStack(null);
                t.commit();
            }
        });
        rootView.findViewById(R.id.moreContactUsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction t = PrivacyPolicyFragment.this.getFragmentManager().beginTransaction();
                // Same as the first link, but opens the page at anchor q11.
                Fragment newFragment = PrivacyPolicyDetailFragment.newInstance("file:///android_asset/privacy.html", "q11");
                t.add(R.id.fragment_container, newFragment);
                t.setTransition(FragmentTransaction.TRANSIT_NONE);
                t.addToBackStack(null);
                t.commit();
            }
        });
        rootView.findViewById(R.id.morePPTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction t = PrivacyPolicyFragment.this.getFragmentManager().beginTransaction();
                // An empty anchor yields a URL ending in a bare #, so the page opens at its top.
                Fragment newFragment = PrivacyPolicyDetailFragment.newInstance("file:///android_asset/privacy.html", "");
                t.add(R.id.fragment_container, newFragment);
                t.setTransition(FragmentTransaction.TRANSIT_NONE);
                t.addToBackStack(null);
                t.commit();
            }
        });

        // email and make clickable
        TextView mailTextView = (TextView) rootView.findViewById(R.id.mailTextView);
        // Underlined so the plain TextView reads as a link; the click listener below supplies the
        // actual link behaviour.
        mailTextView.setText(Html.fromHtml("<u>contact@site-mail.example</u>"));
        rootView.findViewById(R.id.mailTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a mailto: URI limits the choices to apps that handle email.
                // The subject is prefilled, and the chooser asks which app to use each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@site-mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile Privacy Policy");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        // Start with all panels retracted
        rootView.findViewById(R.id.pp1Panel).setVisibility(View.GONE);
        // Uses GONE rather than INVISIBLE, so hidden panels take up no space in the layout.
        rootView.findViewById(R.id.pp2Panel).setVisibility(View.GONE);
        rootView.findViewById(R.id.pp3Panel).setVisibility(View.GONE);
        rootView.findViewById(R.id.pp4Panel).setVisibility(View.GONE);

        // setCompoundDrawables draws with the drawable's own bounds, so both icons get their
        // intrinsic size here; without this they would not show.
        final Drawable iconMinus = getResources().getDrawable(R.drawable.icon_minus);
        iconMinus.setBounds(0, 0, iconMinus.getIntrinsicWidth(), iconMinus.getIntrinsicHeight());

        final Drawable iconPlus = getResources().getDrawable(R.drawable.icon_plus);
        iconPlus.setBounds(0, 0, iconPlus.getIntrinsicWidth(), iconPlus.getIntrinsicHeight());

        // Toggle previously hidden panels
        rootView.findViewById(R.id.pp1TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the panel between VISIBLE and GONE, then reads the new state to pick the
                // icon. A closed panel opens and shows minus; an open one closes and shows plus.
                rootView.findViewById(R.id.pp1Panel).setVisibility(rootView.findViewById(R.id.pp1Panel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.pp1TextView)).setCompoundDrawables(null, null, rootView.findViewById(R.id.pp1Panel).getVisibility() == View.VISIBLE ? iconMinus : iconPlus, null);
            }
        });
        rootView.findViewById(R.id.pp2TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the second panel and its header.
                rootView.findViewById(R.id.pp2Panel).setVisibility(rootView.findViewById(R.id.pp2Panel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.pp2TextView)).setCompoundDrawables(null, null, rootView.findViewById(R.id.pp2Panel).getVisibility() == View.VISIBLE ? iconMinus : iconPlus, null);
            }
        });
        rootView.findViewById(R.id.pp3TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the third panel and its header.
                rootView.findViewById(R.id.pp3Panel).setVisibility(rootView.findViewById(R.id.pp3Panel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.pp3TextView)).setCompoundDrawables(null, null, rootView.findViewById(R.id.pp3Panel).getVisibility() == View.VISIBLE ? iconMinus : iconPlus, null);
            }
        });
        rootView.findViewById(R.id.pp4TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the fourth panel and its header.
                rootView.findViewById(R.id.pp4Panel).setVisibility(rootView.findViewById(R.id.pp4Panel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.pp4TextView)).setCompoundDrawables(null, null, rootView.findViewById(R.id.pp4Panel).getVisibility() == View.VISIBLE ? iconMinus : iconPlus, null);
            }
        });

        return rootView;
    }
}
