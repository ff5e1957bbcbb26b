/*
 * Builds the benchmark tab with three test buttons, sizes their icons from the display height and
 * locks orientation by device type. Each resume wires click and long-click listeners to the
 * buttons, and the first resume may read a TEST extra from the host intent and schedule a delayed
 * click for automation. The UX and all-tests listeners call isScrollPerfMissing first, which opens
 * the store page when the scroll-perf package is absent.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalteria.R;

public class BenchmarkTabFragment extends Fragment {

    /**
     * Package-visible so the listeners and auto-start runnables in this package can reach the
     * buttons; they stay null until onCreateView runs.
     */
    Button uxTestsButton;
    Button mediaTestsButton;
    Button allTestsButton;
    /**
     * Set by the first onResume that reads a non-empty TEST extra and never reset, so automation
     * runs at most once per fragment instance.
     */
    private boolean automationStarted = false;
    private String scrollPerfPackage = "com.jalteria.scrollperf";

    /**
     * Returns false when the package manager finds scrollPerfPackage; on NameNotFoundException it
     * opens the store page and returns true, so callers abandon their action.
     */
    final boolean isScrollPerfMissing() {

        boolean response = true;
        PackageManager pm = this.getActivity().getPackageManager();
        try {
            pm.getPackageInfo(scrollPerfPackage,
                    PackageManager.GET_ACTIVITIES);
            response = false;
        } catch (PackageManager.NameNotFoundException e) {
            openScrollPerfMarket();
        }

        return response;
    }

    /**
     * Returns true for any non-empty TEST extra, even one matching none of UX, Performance or All,
     * in which case nothing is scheduled; a null or empty extra returns false so a later resume
     * checks again.
     */
    private boolean runAutomation () {
        boolean automationRan = false;
        android.util.Log.i("JalteRia", "Automation mode");
        Intent intent = getActivity().getIntent ();
        String testName = intent.getStringExtra("TEST");
        if (testName != null && !testName.isEmpty()) {
            if (testName.equals("UX")) {
                // The 2000 ms delay lets the button listeners set in onResume be in place before
                // performClick runs.
                new Handler().postDelayed(new UxAutoStartRunnable(this), 2000);
            } else if (testName.equals("Performance")) {
                new Handler().postDelayed(new MediaAutoStartRunnable(this), 2000);
            } else if (testName.equals("All")) {
                new Handler().postDelayed(new AllAutoStartRunnable(this), 2000);
            }

            automationRan = true;
        } else {
            android.util.Log.i("JalteRia", "Automation mode disabled");
        }
        return automationRan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.xprt_benchmark_tab, container, false);
        /* Retrieve the controls */
        uxTestsButton = (Button) v.findViewById(R.id.button_ux_tests);
        mediaTestsButton = (Button) v.findViewById(R.id.button_media_tests);
        allTestsButton = (Button) v.findViewById(R.id.button_all_tests);

        /* Retrieve the icons for each button */
        Drawable uxDrawable = getResources().getDrawable(R.drawable.ux_tests_button);
        Drawable mediaDrawable = getResources().getDrawable(R.drawable.media_tests_button);
        Drawable allDrawable = getResources().getDrawable(R.drawable.all_tests_button);

        /* Retrieve the width and height of the display */
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int screenHeight = displaySize.y;

        System.out.println("view h = " + screenHeight + " display.y = " + displaySize.y);

        // Icon side is screenHeight times scale: 2400 px gives 0.28 and 672 px, 1920 px gives 0.25
        // and 480 px, 480 px gives 0.2 and 96 px. The two checks cannot both hold.
        double scale = 0.25;
        if (screenHeight > 2000) {
            scale = 0.28;
        }

        if (screenHeight < 500) // Phone
        {
            scale = 0.2;
        }


        // Devices without the isTablet boolean resource set are forced to portrait, tablets to
        // landscape.
        if (!this.getResources().getBoolean(R.bool.isTablet))
        {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /* Scale the icons to size of screen */
        uxDrawable.setBounds(0, 0, (int)(screenHeight*scale), (int)(screenHeight*scale));
        mediaDrawable.setBounds(0, 0, (int)(screenHeight*scale), (int)(screenHeight*scale));
        allDrawable.setBounds(0, 0, (int)(screenHeight*scale), (int)(screenHeight*scale));

        // The UX icon goes to the right of its text and the other two to the left;
        // setCompoundDrawables uses the bounds set above, which is why those are set first.
        uxTestsButton.setCompoundDrawables(null, null, uxDrawable, null);
        mediaTestsButton.setCompoundDrawables(mediaDrawable, null, null, null);
        allTestsButton.setCompoundDrawables(allDrawable, null, null, null);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag stops repeated calls to onResume from scheduling the automatic start again.
        if (!automationStarted) {
            automationStarted = runAutomation ();
        }

        // Listeners are set on every call to onResume, each time replacing the earlier instances.
        uxTestsButton.setOnClickListener(new UxTestsClickListener(this));
        uxTestsButton.setOnLongClickListener(new UxTestsLongClickListener(this));
        mediaTestsButton.setOnClickListener(new MediaTestsClickListener(this));
        mediaTestsButton.setOnLongClickListener(new MediaTestsLongClickListener(this));
        allTestsButton.setOnClickListener(new AllTestsClickListener(this));
    }
    
    /* Opens the play store */
    public void openScrollPerfMarket() {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("market://details?id=" + scrollPerfPackage));
    	startActivity(intent);
    }

}
