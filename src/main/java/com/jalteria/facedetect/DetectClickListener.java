/*
 * Click handler that passes any click on its view to the page's startDetectActivity, whichever
 * view was clicked.
 */
package com.jalteria.facedetect;

import android.view.View;

class DetectClickListener implements View.OnClickListener {
		final ImageSelectPage page;
		
		@Override
		public void onClick(View arg0) {
			page.startDetectActivity();
	
		}
		
		DetectClickListener(ImageSelectPage page){
			this.page = page;
		}
	}
