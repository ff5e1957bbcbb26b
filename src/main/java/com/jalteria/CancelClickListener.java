/*
 * Dialog button listener that keeps the JalteRia activity it is given; its click handler performs
 * no action.
 */
package com.jalteria;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener
{

	final JalteRia activity;

	CancelClickListener(JalteRia jalteria)
	{
		super();
		activity = jalteria; 
	}

	/**
	 * Runs when a dialog button is clicked and contains no statements.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		

	}

}
