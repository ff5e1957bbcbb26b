/*
 * Lets the user pick UX use cases, using the shared JalteRia.jalteriaUseCaseList flags as the
 * selection. onCreate sets the layout and the adapter, which lists the "ux" entries, then builds
 * the title and wires the run button. Last, it clears every flag and fills xmlPosition with each
 * row's array index. Row taps toggle flags, and the run button starts WorkloadController with
 * "USX" once at least one UX entry is enabled.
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

public class ConfigureUXTests extends ListActivity {

  /**
   * Both fields are assigned in onCreate before any listener can use them.
   */
  ConfigureUXTestsAdapter adapter = null;
  Button runSelected = null;
  /**
   * Maps list row to index in jalteriaUseCaseList. It is built in array order with the same "ux"
   * filter as the adapter, so row n in both refers to the same use case.
   */
  ArrayList<Integer> xmlPosition = new ArrayList<Integer>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.xprt_configure_tests);

    // The adapter constructor already clears every flag before the loop at the end of onCreate
    // clears them again.
    adapter = new ConfigureUXTestsAdapter(this);

    setListAdapter(adapter);

    PackageManager manager = getPackageManager();
    try {
      // The version name goes into the title; if the lookup fails, the title is the bare app name.
      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
      this.setTitle(getString(R.string.app_name) + " "
	  + info.versionName + " | Select UX Tests");
    } catch (PackageManager.NameNotFoundException e) {
      this.setTitle(getString(R.string.app_name));
    }

    runSelected = (Button) findViewById(R.id.customize_screen_start_tests);

    runSelected.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
	// Becomes true only if some "ux" entry is enabled; entries of other types are ignored.
	boolean canTestBeRun = false;
        for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
          if (JalteRia.jalteriaUseCaseList[i].type.equals("ux")) {
            if (JalteRia.jalteriaUseCaseList[i].useCaseEnabled) {
              canTestBeRun = true;
            }
          }
        }
        if (canTestBeRun) {
          Intent startWorkloadController = new Intent();
          startWorkloadController.setClass(ConfigureUXTests.this,
              WorkloadController.class);
          // "USX" is the same type code that BenchmarkFragment sends for its UX button.
          startWorkloadController.putExtra("TEST_TYPE", "USX");
          startActivity(startWorkloadController);
        } else {
          Toast.makeText(ConfigureUXTests.this,
              "Select a workload to run", Toast.LENGTH_SHORT).show();
        }

      }
    });

    // The "ux" filter and array order must match ConfigureUXTestsAdapter so that row n and
    // xmlPosition n refer to the same entry. For example, types [performance, ux, ux] give
    // xmlPosition [1, 2].
    for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
      if (JalteRia.jalteriaUseCaseList[i].type.equals("ux")) {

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
    // Each tap flips the flag of the entry at xmlPosition.get(position) and sets the row color to
    // match.
    if (!JalteRia.jalteriaUseCaseList[xmlPosition.get(position)].useCaseEnabled) {
      JalteRia.jalteriaUseCaseList[xmlPosition.get(position)].useCaseEnabled = true;
      // Gray marks an enabled entry and transparent a cleared one, the same colors the adapter
      // uses when it rebinds a row.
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
        // CLEAR_TOP brings back the existing JalteRia and finishes what sits above it in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  

}
