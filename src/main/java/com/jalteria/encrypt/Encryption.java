/*
 * Encrypts the media paths listed in EncryptMediaScreen.inputMediaFiles on an AsyncTask and
 * reports the timings back to the caller. onCreate binds the views, reads the key and starts the
 * task. doInBackground shows a preview of each file, streams the file through a Crypto cipher into
 * resultFolder, and then deletes only the originals it finished. onPostExecute then clears the
 * shared list and finishes the activity with RESULT_OK. The timing fields are instance state that
 * the worker thread adds to for every file in one run.
 */
package com.jalteria.encrypt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteria.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Encrypts every path in EncryptMediaScreen.inputMediaFiles into resultFolder as "<name>.aes",
 * deletes the originals that were encrypted, then returns the timings to the caller.
 */
public class Encryption extends Activity {
	String PASSKEY; // this install's own, see Crypto.passKey
	private String resultFolder = Environment.getExternalStorageDirectory()
		      + "/Android/data/com.jalteria/JalteRia/" + "content/PersonalMedia/";
	boolean runByHarness = false;
	RunEncryption workerTask = null;	
	/**
	 * Set from the display size in onCreate. Previews are scaled to half the width and the full
	 * height without keeping aspect ratio, e.g. a 1080x1920 display gives 540x1920 bitmaps.
	 */
	private int scaledWidth = 0, scaledHeight = 0;
		/**
		 * Milliseconds spent only inside cipher calls, summed over all files.
		 */
		long encryptionTime = 0;
		/**
		 * Milliseconds from opening a file's streams to closing them, so it includes
		 * encryptionTime but not the one-second sleeps.
		 */
		long encryptionTimeFileIO = 0;
		long decryptionTime = 0;	
		long decryptionTimeFileIO = 0;
		
		/**
		 * Each read takes at most 768 KiB, so memory per chunk stays bounded however large the
		 * file is.
		 */
		final int bufferLength = 768 * 1024;
		int encryptTestMode = 0;
		/**
		 * Set before the loop and used as the denominator in onProgressUpdate. It includes files
		 * that are later skipped.
		 */
		int totalFileCount = 0;
		
		private ImageView media = null;
		private ImageView arrow = null;
		private ImageView encrypt = null;
		
		private String resultsFile = null;
	
	private ProgressBar bar = null;
	private TextView appTitle = null;
	private TextView appStatus = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Both default to 0 and false when the launching intent lacks the extra.
		encryptTestMode = getIntent().getIntExtra("encryptTestMode", 0);
		runByHarness = getIntent().getBooleanExtra("RUN_BY_HARNESS", false);
		PASSKEY = Crypto.passKey(this);
		media = (ImageView) findViewById(R.id.media);
		arrow = (ImageView) findViewById(R.id.arrow);
		encrypt = (ImageView) findViewById(R.id.encryption);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		appTitle = (TextView) findViewById(R.id.app_title);
		appStatus = (TextView) findViewById(R.id.app_status);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		scaledWidth = size.x;
		scaledHeight = size.y;
		
		encrypt.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.encryption), scaledWidth / 2, scaledHeight, false));
		arrow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.right));
		// Started only after the views are bound, because onPreExecute touches appTitle and bar.
		workerTask = new RunEncryption();
		workerTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {	
		// Nulling media makes the worker's pending UI runnables skip setting a preview.
		media = null;
		arrow = null;
		encrypt = null;
		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// cancel(true) interrupts the worker's sleeps, which are caught and logged, and makes
		// isCancelled true at the next file.
		if (workerTask != null)
			workerTask.cancel(true);
		super.onDestroy();
	}
	
	public class RunEncryption extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			appTitle.setText("JalteRia | Encrypt Personal Content");
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The folder is created up front so the FileOutputStream for each result has a parent
			// directory.
			File folder = new File(resultFolder);
			if (!folder.exists())
				folder.mkdirs();		
			
			final long startTime = System.currentTimeMillis();
			int imageFileIndex = 0;
			// Holds only the input paths whose whole stream was written and closed without an
			// exception; the deletion pass consults it.
			Set<String> encrypted = new HashSet<String>();
			totalFileCount = EncryptMediaScreen.inputMediaFiles.size(); 
			
			for (int i = 0; i < EncryptMediaScreen.inputMediaFiles.size(); i++) {
				// Cancellation is checked only between files, so a file in progress completes.
				// Returning here never reaches the deletion pass. A cancelled AsyncTask calls
				// onCancelled instead of onPostExecute, so no result is set and the list is not
				// cleared.
				if (isCancelled()) {
					finish();
					return null;
				}
				
				String inputFile = EncryptMediaScreen.inputMediaFiles.get(i);
				File file = new File(inputFile);
				final Bitmap bitmap;
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inSampleSize = 8;
				InputStream is = null;
				try {
					is = new FileInputStream(inputFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				
				// Any path containing ".aes" is skipped before encryption. It is never added to
				// encrypted, so it is never deleted, and it does not advance imageFileIndex.
				if (inputFile.contains(".aes")) {
					System.out.println ("skipping file " + inputFile);
					continue;
				}
				
				System.out.println ("encrypting file " + inputFile);
				// The preview type is chosen by substring match. Other files are decoded at 1/8
				// scale per side, e.g. 4000x3000 becomes 500x375.
				if (inputFile.contains(".mp4"))
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video);			
				else if (inputFile.contains(".mp3"))
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
				else
					bitmap = BitmapFactory.decodeStream(is, null ,opt);
				
				// The view may only be changed on the UI thread, so the decoded bitmap is captured
				// as a final local and posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Display display = getWindowManager().getDefaultDisplay(); 
						Point size = new Point();
						display.getSize(size);
						// media is null once the screen is destroyed; bitmap is null for a file that is no image
						if (media != null && bitmap != null)
							media.setImageBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth / 2, scaledHeight, false));
					}
				});
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// The output name is the last path segment plus ".aes", e.g. "/sdcard/DCIM/a.jpg"
				// becomes resultFolder + "a.jpg.aes".
				String[] fileName = inputFile.split("/");
				File encFile = new File(resultFolder + fileName[fileName.length - 1] + ".aes");
				
				// do encryption
				publishProgress(imageFileIndex);

				try {
					Crypto crypto = new Crypto(PASSKEY);
					byte[] buffer = new byte[bufferLength];
					byte[] cipher_bytes;
					int readCount;
					long startTimeFileIO;
					long startTimeMillis;

					startTimeFileIO = System.currentTimeMillis();
					BufferedInputStream istream = new BufferedInputStream(new FileInputStream(file));
					BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(encFile));

					// Each chunk goes through update and its output is written at once; only the
					// update call itself is timed.
					while ((readCount = istream.read(buffer, 0, bufferLength)) != -1) {
					    startTimeMillis = System.currentTimeMillis();
					        cipher_bytes = crypto.ecipher.update(buffer, 0, readCount);
					    encryptionTime += (System.currentTimeMillis() - startTimeMillis);
					    ostream.write(cipher_bytes);
					}
					startTimeMillis = System.currentTimeMillis();
					    // doFinal ends the cipher stream, and its output is written as the last
					    // bytes of encFile.
					    cipher_bytes = crypto.ecipher.doFinal();
					encryptionTime += (System.currentTimeMillis() - startTimeMillis);

					ostream.write(cipher_bytes);

					istream.close();
					ostream.close();
					encryptionTimeFileIO += (System.currentTimeMillis() - startTimeFileIO);
					// Reached only after both streams are closed, so any exception above leaves
					// the original out of the deletion pass.
					encrypted.add(inputFile);
					
					Thread.sleep(1000);
				}
				catch (Exception e) {
					// A failed file is only logged, and the loop goes on to the next one.
					e.printStackTrace();
				}	

				// The index advances for failed files as well as encrypted ones.
				imageFileIndex++;
			}
			
			// delete original files, but not those whose encryption failed
			for (int i = 0; i < EncryptMediaScreen.inputMediaFiles.size(); i++) {
				try {
					File file = new File(EncryptMediaScreen.inputMediaFiles.get(i));
					if (encrypted.contains(EncryptMediaScreen.inputMediaFiles.get(i)))
						file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			// onPostExecute ignores this value; being non-null only marks completion.
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			bar.setVisibility(View.GONE);
			// The static list is cleared so the next launch starts empty, and this happens on the
			// UI thread after the worker has stopped reading it.
			EncryptMediaScreen.inputMediaFiles.clear();
			Intent output = new Intent();
			// Both extras are in milliseconds.
			output.putExtra("ENCRYPTION_TIME", encryptionTime);
			output.putExtra("ENCRYPTION_TIME_IO", encryptionTimeFileIO);
			setResult(RESULT_OK, output);
			finish();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int index = values[0];
			// For example, index 2 with totalFileCount 5 shows "Encrypting 3 of 5 files".
			String message = "Encrypting " + (index + 1) + " of "
					+ totalFileCount + " files";
			appStatus.setText(message);
		}		
	}
}
