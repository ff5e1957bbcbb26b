/*
 * Opens an action dialog when a result row is long-pressed and passes the row's position on to
 * DeleteResultListener.
 */
package com.jalteria.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.jalteria.R;

class ResultLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

	final ResultsListFragment fragment;	
	
	ResultLongClickListener(ResultsListFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long arg3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle("Pick an Action");
		builder.setItems(R.array.results_long_click,
				new DeleteResultListener(this, position)).show();
		
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
