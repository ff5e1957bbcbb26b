/*
 * Marks every image as selected, refreshes the thumbnail grid, waits three seconds, then clicks
 * the detect button so detection starts without user input.
 */
package com.jalteria.facedetect;

class AutoSelectRunnable implements Runnable
{
	final ImageSelectPage page;

	AutoSelectRunnable(ImageSelectPage page )
	{
		this.page = page;
	}

	@Override
	public void run() {
		for (int i = 0; i < ImageSelectPage.images.length; i++)
		{
			ImageSelectPage.thumbnailSelected[i] = true;
		}
		page.myImageAdapter.notifyDataSetChanged();
		

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		page.faceDetectButton.performClick();
	}

	
}
