/*
 * Lets the user pick performance use cases before a run, using the shared
 * JalteRia.jalteriaUseCaseList as the selection store. onCreate builds the adapter, which lists
 * the "performance" entries, and then clears every enabled flag and records which array index each
 * row shows. Tapping a row flips that entry's flag and its highlight. The run button starts
 * WorkloadController with "MED" only if some performance entry is enabled, and otherwise shows a
 * toast. The Up arrow returns to JalteRia.
 */
package com.jalteria.ui;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalteria.JalteRia;
import com.jalteria.R;
import com.jalteria.core.WorkloadController;

import java.util.ArrayList;

public class ConfigureMediaTests extends ListActivity {
  ConfigureMediaTestsAdapter adapter;
  Button runSelected;
  /**
   * Maps list row to index in jalteriaUseCaseList. It is filled in array order with the same
   * "performance" filter the adapter uses, so row n here and in the adapter refer to the same use
   * case.
   */
  ArrayList<Integer> xmlPosition = new ArrayList<Integer>();
  /**
   * This must equal the "performance" literal in ConfigureMediaTestsAdapter, or the rows and
   * xmlPosition would list different entries.
   */
  static String perfLabel = "performance";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    ActionBar actionBar = getActionBar();
    // Shows the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
    actionBar.setDisplayHomeAsUpEnabled(true);

    PackageManager manager = getPackageManager();
    try {
      // The title carries the version name; if the package lookup fails, it falls back to the bare
      // app name.
      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
      this.setTitle(getString(R.string.app_name) + " "
          + info.versionName + " | Select Performance Tests");
    } catch (PackageManager.NameNotFoundException e) {
      this.setTitle(getString(R.string.app_name));
    }
    setContentView(R.layout.xprt_configure_tests);

    adapter = new ConfigureMediaTestsAdapter(this);
    setListAdapter(adapter);
    runSelected = (Button) findViewById(R.id.customize_screen_start_tests);

    runSelected.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Checks only the performance entries, so an enabled entry of another type never allows a
        // run.
        boolean canTestBeRun = false;
        for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
          if (JalteRia.jalteriaUseCaseList[i].type.equals(perfLabel)) {
            if (JalteRia.jalteriaUseCaseList[i].useCaseEnabled) {
              canTestBeRun = true;
            }
          }
        }
        if (canTestBeRun) {
          Intent startWorkloadController = new Intent();
          startWorkloadController.setClass(ConfigureMediaTests.this,
              WorkloadController.class);
          startWorkloadController.putExtra("TEST_TYPE", "MED");
          startActivity(startWorkloadController);
        } else {
          Toast.makeText(ConfigureMediaTests.this,
              "Select a workload to run", Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Every flag ends up false, so the screen opens with nothing selected. Example: types [ux,
    // performance, ux, performance] give xmlPosition [1, 3], so row 1 maps to array index 3.
    for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
      if (JalteRia.jalteriaUseCaseList[i].type.equals(perfLabel)) {

        JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
        xmlPosition.add(i);

      } else {
        JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
      }
    }

  }
    
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Flips the flag of the tapped row's entry; two taps on the same row restore its original
    // state.
    if (!JalteRia.jalteriaUseCaseList[xmlPosition.get(position)].useCaseEnabled) {
      JalteRia.jalteriaUseCaseList[xmlPosition.get(position)].useCaseEnabled = true;
      // Gray marks a selected row, the same color getView uses for enabled entries.
      v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    } else {
      JalteRia.jalteriaUseCaseList[xmlPosition.get(position)].useCaseEnabled = false;
      v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent intent = new Intent(this, JalteRia.class);
        // CLEAR_TOP returns to an existing JalteRia in the task and finishes the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
}
