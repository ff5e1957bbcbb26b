/*
 * Decrypts every file listed in EncryptMediaScreen.inputMediaFiles on a background AsyncTask and
 * writes the plain output into the result folder. onCreate reads the intent extras, gets the
 * install key from Crypto.passKey, sizes images to the screen and then starts RunDecryption. For
 * each file, the task shows a lock image, streams the file through the Crypto decryption cipher
 * and then shows a preview. When it finishes, it clears the shared input list and returns the
 * summed timings to the caller as result extras.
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

public class Decryption extends Activity {

	/**
	 * Collects one "Error: " line for each file whose decryption throws.
	 */
	String              out                = "";
	String              xmlResults         = "";
	String              PASSKEY; // this install's own, see Crypto.passKey

	private String      imageFolder        = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/content/PersonalMedia/";
	private String      resultFolder       = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/content/PersonalMedia/";

	boolean             runByHarness       = false;
	RunDecryption       workerTask         = null;

	private int         scaledWidth        = 0;
	private int         scaledHeight       = 0;

	/**
	 * Millisecond totals summed over all files; only the two decryption totals are filled in here
	 * and sent back.
	 */
	long                encryptionTime     = 0;
	long                decryptionTime     = 0;
	long                encryptionTimeFileIO = 0;
	long                decryptionTimeFileIO = 0;
	/**
	 * 256 * 3 * 1024 = 786432 bytes are read and handed to the cipher per chunk.
	 */
	final int           bufferLength    = 256 * 3 * 1024;
	int                 encryptTestMode    = 0;
	int                 totalFileCount     = 0;

	private ImageView   media              = null;
	private ImageView   arrow              = null;
	private ImageView   encrypt            = null;
	private ProgressBar bar                = null;
	private TextView    appTitle           = null;
	private TextView    appStatus          = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		encryptTestMode = getIntent().getIntExtra("encryptTestMode", 0);
		runByHarness    = this.getIntent().getBooleanExtra("RUN_BY_HARNESS", false);
		PASSKEY         = Crypto.passKey(this);
		media           = (ImageView) findViewById(R.id.media);
		arrow           = (ImageView) findViewById(R.id.arrow);
		encrypt         = (ImageView) findViewById(R.id.encryption);
		bar             = (ProgressBar) findViewById(R.id.progressBar);
		appTitle        = (TextView) findViewById(R.id.app_title);
		appStatus       = (TextView) findViewById(R.id.app_status);

		Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	
	    scaledWidth = size.x;
	    scaledHeight = size.y;
	    
		Bitmap image    = BitmapFactory.decodeResource(getResources(), R.drawable.encryption);

		// Drawn at half the screen width and full screen height without filtering; the previews
		// later use the same size.
		encrypt.setImageBitmap(Bitmap.createScaledBitmap(image, scaledWidth/2, scaledHeight, false));
		
		image = BitmapFactory.decodeResource(getResources(), R.drawable.left);
		arrow.setImageBitmap(image);
		
		workerTask = new RunDecryption();
		workerTask.execute();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Nulling the views makes the worker's UI runnables skip their updates once the screen is
	 * gone. cancel(true) is seen by the isCancelled check at the top of each loop pass.
	 */
	protected void onDestroy() {
		media   = null;
		arrow   = null;
		encrypt = null;

		System.gc();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if( workerTask != null )
			workerTask.cancel(true);
		super.onDestroy();
	}

	public class RunDecryption extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			appTitle.setText("JalteRia | Encrypt Personal Content");
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// imageFolder and resultFolder hold the same path, so decrypted files land beside the
			// encrypted ones.
			File rootFolder = new File(resultFolder);
			if( !rootFolder.exists() ) {
				rootFolder.mkdirs();
			}

			final Bitmap lock = BitmapFactory.decodeResource(getResources(), R.drawable.lock);

			// Kept in a field so onProgressUpdate can show the total.
			totalFileCount = EncryptMediaScreen.inputMediaFiles.size();
			for(int i = 0; i < totalFileCount; i++) {
				if( this.isCancelled() ) {
					finish();
					return null;
				}

				String inputFileName = EncryptMediaScreen.inputMediaFiles.get(i);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				// A sample size of 8 decodes previews at one eighth of each dimension, e.g. a
				// 4000x3000 photo becomes 500x375.
				opt.inSampleSize = 8;

				runOnUiThread(new Runnable() {
				    @Override  
				    public void run() {
						if( media != null ) // null once the screen is destroyed
							media.setImageBitmap(Bitmap.createScaledBitmap(lock, scaledWidth/2, scaledHeight, false));
				    }
				});
				
				File encFile = new File(inputFileName);
				// Drops the 4-character ".aes" suffix and keeps the last path segment, e.g.
				// ".../clip.mp4.aes" gives "clip.mp4" in resultFolder.
				String[] fileName = inputFileName.substring(0, inputFileName.length()-".aes".length()).split("/");
				String decFileName = resultFolder + "/" + fileName[fileName.length-1];
				File decFile = new File(decFileName);

				// Sends the zero-based index; onProgressUpdate shows it plus one.
				publishProgress(i);
				boolean decrypted = false;
				try {
					// A fresh Crypto is built per file, so its cipher state never carries over
					// from the previous file.
					Crypto crypto = new Crypto(PASSKEY);
					byte[] buffer = new byte[bufferLength];
					int  read;
					long fileTime = System.currentTimeMillis();
					BufferedInputStream  istream = new BufferedInputStream(new FileInputStream(encFile));
					BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(decFile));

					// Read in the encrypted bytes and write out the decrypted result
					while ((read = istream.read(buffer, 0, bufferLength)) != -1) {
						long time = System.currentTimeMillis();
						// Only the cipher calls count toward decryptionTime. The output of update
						// may lag the input, and the remaining bytes come from doFinal after the
						// loop.
						byte[] decBytes = crypto.dcipher.update(buffer, 0, read);
						decryptionTime += (System.currentTimeMillis() -time);
						ostream.write(decBytes);
					}
					long time = System.currentTimeMillis();
					byte[] decBytes = crypto.dcipher.doFinal();
					decryptionTime += (System.currentTimeMillis() -time);
					
					ostream.write(decBytes);					
					istream.close();
					ostream.close();
					// fileTime spans from opening the streams to closing them, so this total
					// includes the cipher time as well.
					decryptionTimeFileIO += (System.currentTimeMillis() - fileTime);
					// Set only after doFinal and both closes succeed; any exception leaves it
					// false and the encrypted file stays.
					decrypted = true;
					System.gc();
					Thread.sleep(1000);
				}
				catch (Exception e) {
					out += "Error: " + e.getMessage() + "\n";
					e.printStackTrace();
				}
				Bitmap preview;
				// contains matches the extension anywhere in the name, not only at its end.
				if( decFileName.contains(".mp4") )
					preview = BitmapFactory.decodeResource(getResources(), R.drawable.video);
				else if( decFileName.contains(".mp3") )
					preview = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
				else {
					InputStream is = null;
					try {
						is = new FileInputStream(decFileName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// If the file could not be opened, is stays null and decodeStream returns
					// null, which the runnable below skips.
					preview = BitmapFactory.decodeStream(is, null, opt);
				}

				// Copied into a final local so the anonymous runnable can capture it.
				final Bitmap bitmap = preview;

				runOnUiThread(new Runnable() {
				    @Override  
				    public void run() {
				        // bitmap is null when the output is no image, e.g. after a failed decryption
				        if( media != null && bitmap != null )
				            media.setImageBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth/2, scaledHeight, false));
				    }
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// the encrypted file goes only once it is decrypted
				File delfile = new File(inputFileName);
				if( decrypted )
					delfile.delete();
			}
			// The same result is returned whether or not individual files failed; failures show up
			// only in out.
			return "success";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clearing the shared list keeps already-handled files from being processed again.
			// This runs on the UI thread after the loop ends, but not after a cancel.
			EncryptMediaScreen.inputMediaFiles.clear();
			bar.setVisibility(View.GONE);
			Intent i = new Intent();
			i.putExtra("DECRYPTION_TIME", decryptionTime);
			i.putExtra("DECRYPTION_TIME_IO", decryptionTimeFileIO);
			setResult(RESULT_OK, i);
			finish();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Builds "Decrypting N of M files" from the published index, e.g. index 0 with 3 files
			// gives "Decrypting 1 of 3 files".
			int value = values[0];

			String msg = "Decrypting " + (value + 1) + " of " + totalFileCount + " files";
			appStatus.setText(msg);
		}
	}

}
