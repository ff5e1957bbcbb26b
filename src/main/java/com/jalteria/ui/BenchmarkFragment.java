/*
 * Builds the benchmark tab, which sizes the three button icons from the display height, locks
 * orientation by a tablet resource flag, and wires the button handlers on each onResume. The UX
 * and All click handlers, and the UX long click, first call promptInstall, which looks for the
 * scroll-perf package and, when it is missing, opens its store page and skips the action. On a
 * resume while automationMode is false, automatedTestSelect reads a "TEST" extra from the host
 * activity's intent and posts a button click 2 seconds later. By that time onResume has already
 * attached the listeners that the posted click triggers.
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalteria.JalteRia;
import com.jalteria.R;
import com.jalteria.core.WorkloadController;

/**
 * First tab of the pager. Each button enables use cases by type in the shared
 * JalteRia.jalteriaUseCaseList and starts WorkloadController with a TEST_TYPE extra: "USX" for
 * UX, "MED" for performance, "ALL" for everything.
 */
public class BenchmarkFragment extends Fragment {

  private Button uxTests;
  private Button mediaTests;
  private Button allTests;
  /**
   * Once a resume finds a non-empty "TEST" extra this stays true, so later resumes of this
   * instance never schedule another automated click.
   */
  private boolean automationMode = false;
  /**
   * Package that promptInstall looks up and that AlertToInstall puts in the store URI.
   */
  private String scrollPerfPackage = "com.jalteria.scrollperf";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View ret = inflater.inflate(R.layout.xprt_benchmark_tab, container, false);

    uxTests = (Button) ret.findViewById(R.id.button_ux_tests);
    mediaTests = (Button) ret.findViewById(R.id.button_media_tests);
    allTests = (Button) ret.findViewById(R.id.button_all_tests);

    Drawable uxImg = getResources().getDrawable(R.drawable.ux_tests_button);
    Drawable mediaImg = getResources().getDrawable(R.drawable.media_tests_button);
    Drawable allImg = getResources().getDrawable(R.drawable.all_tests_button);

    // The icon size comes from the full display height in pixels, not from this fragment's view.
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int h = size.y;
    System.out.println("view h = " + h + " display.y = " + size.y);

    // Icon side is h * ratio, truncated: h=1920 keeps 0.25 and gives 480 px, h=2560 gives 0.28 and
    // 716 px, h=480 gives 0.20 and 96 px.
    double ratio=0.25;
    if(h > 2000) {
      ratio = 0.28;
    }

    if(h < 500) {
        ratio = 0.20;
    }
    
    // The isTablet resource picks the orientation: portrait when it is false, landscape when it is
    // true.
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
    if(isTablet==false) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    else {
    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // setCompoundDrawables uses the drawables' bounds as given, so these bounds must be set first
    // or the icons get no size.
    uxImg.setBounds(0, 0, (int) (h * ratio), (int) (h * ratio));
    mediaImg.setBounds(0, 0, (int) (h * ratio), (int) (h * ratio));
    allImg.setBounds(0, 0, (int) (h * ratio), (int) (h * ratio));


    // The UX icon sits to the right of its text, while the other two sit to the left.
    uxTests.setCompoundDrawables(null, null, uxImg, null);
    mediaTests.setCompoundDrawables(mediaImg, null, null, null);
    allTests.setCompoundDrawables(allImg, null, null, null);

    return ret;
  }

  public void onResume() {
    super.onResume();

    if(automationMode == false) {
        automationMode = automatedTestSelect(); //Checks for UX, Performance, or All Tests intents in automation mode
    }

     // Listeners are set again on every resume, each replacing the one set before.
     uxTests.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        
          // promptInstall returns true when the package is missing, and then nothing is enabled or
          // started.
          if(!promptInstall()) {
          // Leaves exactly the "ux" entries enabled in the shared list, so no selection from an
          // earlier run carries over.
          for(int i=0; i<JalteRia.jalteriaUseCaseList.length; i++) {
            if(JalteRia.jalteriaUseCaseList[i].type.equals("ux")) {
              JalteRia.jalteriaUseCaseList[i].useCaseEnabled = true;
            } else {
                JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
              }
          }

            Intent startWorkloadController = new Intent();
            startWorkloadController.setClass(getActivity(),
                WorkloadController.class);
            startWorkloadController.putExtra("TEST_TYPE", "USX");

            startActivity(startWorkloadController);
        }
      }
    });


    // Returning true consumes the long press, so the plain click listener does not fire as well.
    uxTests.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        if(!promptInstall()) {
          Intent configureUXTests = new Intent();
          configureUXTests.setClass(getActivity(), ConfigureUXTests.class);

          startActivity(configureUXTests);
        }

        return true;
      }
    });

    // Unlike UX and All, this path runs without calling promptInstall.
    mediaTests.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        for(int i=0; i<JalteRia.jalteriaUseCaseList.length; i++) {
            if(JalteRia.jalteriaUseCaseList[i].type.equals("performance")) {
              JalteRia.jalteriaUseCaseList[i].useCaseEnabled = true;
            } else {
                JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
              }
        }

            Intent startWorkloadController = new Intent();
            startWorkloadController.setClass(getActivity(),
                WorkloadController.class);
            startWorkloadController.putExtra("TEST_TYPE", "MED");

            startActivity(startWorkloadController);
      }
    });

    mediaTests.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        Intent configureMediaTests = new Intent();
        configureMediaTests.setClass(getActivity(),
            ConfigureMediaTests.class);

        startActivity(configureMediaTests);

        return true;
      }
    });

    allTests.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        
        if(!promptInstall()) {
          // Enables every entry whatever its type.
          for(int i=0; i<JalteRia.jalteriaUseCaseList.length; i++) {
            JalteRia.jalteriaUseCaseList[i].useCaseEnabled = true;
          }
          
          Intent startWorkloadController = new Intent();
          startWorkloadController.setClass(getActivity(),
              WorkloadController.class);
          startWorkloadController.putExtra("TEST_TYPE", "ALL");

          startActivity(startWorkloadController);
        }
      }
    });
  }

  /**
   * Returns false only when getPackageInfo finds the package; NameNotFoundException opens the
   * store page and leaves the result true.
   */
  private boolean promptInstall() {
    boolean prompt = true;
    
    PackageManager manager = getActivity().getPackageManager();
      
    try {
	manager.getPackageInfo(
	    scrollPerfPackage, PackageManager.GET_ACTIVITIES);
	prompt = false;
    } catch (PackageManager.NameNotFoundException e) {
	AlertToInstall();
    }
    
    return prompt;
  }

    /**
     * Sends an ACTION_VIEW for a market: URI, which needs an installed app that handles that
     * scheme.
     */
    public void AlertToInstall()
    { 
        Intent startInstall= new Intent(Intent.ACTION_VIEW); 
        startInstall.setData(Uri.parse(
	    "market://details?id=" + scrollPerfPackage));
        startActivity(startInstall); 
    }
    
  /**
   * Maps the "TEST" extra "UX", "Performance" or "All" to a delayed click on the matching button.
   * Any other non-empty value schedules nothing but still returns true.
   */
  private boolean automatedTestSelect() {
      Log.i("JalteRia", "Automation mode");
      boolean automationMode;
      String test = getActivity().getIntent().getStringExtra("TEST");
      if (test != null && !test.isEmpty()) {
          if (test.equals("UX")) {
              // This Handler binds to the calling thread's looper, which is the main thread in
              // onResume, so performClick runs on the UI thread.
              new Handler().postDelayed(new Runnable() {
                  public void run() {
                      uxTests.performClick();
                  }
              }, 2000);
          }
          else if (test.equals("Performance")) {
              new Handler().postDelayed(new Runnable() {
                  public void run() {
                      mediaTests.performClick();
                  }
              }, 2000);
          }
          else if (test.equals("All")) {
              new Handler().postDelayed(new Runnable() {
                  public void run() {
                      allTests.performClick();
                  }
              }, 2000);
          }
          automationMode = true;
      } else {
          Log.i("JalteRia", "Automation mode disabled");
          automationMode = false;
      }
      return automationMode;
  }
}
