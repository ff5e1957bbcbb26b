/*
 * Runs the encryption of the static selection list off the UI thread and reports back to the
 * Encryption activity. doInBackground hands off to encryptFiles, which walks the list, posts a
 * preview of each file to the UI thread, streams it through an AES cipher and publishes its
 * position, which onProgressUpdate turns into a status line. onPreExecute shows the progress bar
 * first, and onPostExecute hides it, clears the selection and finishes the activity with both
 * timings as result extras. Timings add onto fields of the Encryption object rather than starting
 * from zero here.
 */
package com.jalteria.encrypt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.jalteria.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Encrypts each selected file into mediaDir as its name plus ".aes". Cipher time and I/O time are
 * summed, the sources that were encrypted are deleted, and both timings go back to the caller.
 */
public class EncryptTask extends AsyncTask<Integer, Integer, String> {
	/**
	 * Activity whose directory, password, views and timing counters this task reads and updates.
	 */
	final Encryption encryption;

	public EncryptTask (Encryption encryption) {
		this.encryption = encryption;
	}
	
	protected String encryptFiles(Integer... params) {
		File parent = new File(encryption.mediaDir);
		if (!parent.exists())
			parent.mkdirs();
		
		long start_t = System.currentTimeMillis();
		// The total shown in the status text counts every selected entry, including .aes files
		// skipped below.
		encryption.counter = EncryptMediaScreen.selectedFiles.size();
		String[] arr;
		int index = 0;
		Set<String> encrypted = new HashSet<String>();
		
		for (int i=0;i<EncryptMediaScreen.selectedFiles.size();i++) {
			
			if (this.isCancelled()) {
				encryption.finish();
			}
			
			String fileName = (String) EncryptMediaScreen.selectedFiles.get(i);
			File file = new File(fileName);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inSampleSize = 8;
			
			FileInputStream in = null;
			
			try {
				in = new FileInputStream(fileName);
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			
			// Matches ".aes" anywhere in the path, not only as the suffix; such files get no
			// preview and do not advance index.
			if (fileName.contains(".aes")) {
				System.out.println("skipping file " + fileName);
				continue;
			}
			
			System.out.println("encrypting file " + fileName);
			Bitmap bmp;
			
			// Video and audio files get a bundled icon as preview; anything else is decoded from
			// the open stream at one eighth of each dimension.
			if (fileName.contains(".mp4")) {
				bmp = BitmapFactory.decodeResource(encryption.getResources(), R.drawable.video);
			}
			else if (fileName.contains(".mp3")) {
				bmp = BitmapFactory.decodeResource(encryption.getResources(), R.drawable.audio);
			}
			else {
				bmp = BitmapFactory.decodeStream(in, null, options);
			}
			// The image view may only be touched on the UI thread, so the preview is handed over
			// as a Runnable.
			encryption.runOnUiThread(new PreviewRunnable(this, bmp));
			
			try {
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}			
			
			long encStart = 0;
			
			arr = fileName.split("/");
			// No separator is inserted: for /sdcard/DCIM/a.jpg the last segment a.jpg gives
			// mediaDir + "a.jpg.aes".
			File outputFile = new File(encryption.mediaDir + arr[arr.length-1] + ".aes");
			// index counts only files that reach this point, so the first encrypted file reports 0
			// and is shown as 1.
			publishProgress(index);
			
			try {
				AesPbeCipher cipher = new AesPbeCipher(encryption.password);

                // 768 KiB (786432 bytes) is read and enciphered per pass.
                int bufferSize = 1024 * 768;
				byte[] buffer = new byte[bufferSize];
				byte[] outputBytes = null;
				
				long io_start = System.currentTimeMillis();
				BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outputFile));
				
				while (true) {
					int len = fis.read(buffer, 0, bufferSize);
					
					// At end of stream doFinal emits the last block with padding; encryptTime adds
					// only cipher calls, while encryptIoTime spans from opening the streams to
					// closing them.
					if (len == -1) {
						encStart = System.currentTimeMillis();
						outputBytes = cipher.encryptCipher.doFinal();
						encryption.encryptTime = encryption.encryptTime + (System.currentTimeMillis() - encStart);
						fos.write(outputBytes);
						
						fis.close();
						fos.close();
						
						encryption.encryptIoTime += (System.currentTimeMillis() - io_start);
						// Recorded only after both streams are closed; an exception before this
						// keeps the source from being deleted.
						encrypted.add(fileName);
						
						Thread.sleep(1000);
						break;
					}
					
					encStart = System.currentTimeMillis();
					outputBytes = cipher.encryptCipher.update(buffer, 0, len);
					encryption.encryptTime = encryption.encryptTime + (System.currentTimeMillis() - encStart);
					fos.write(outputBytes);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			} 
			
			index++;
		}
		
		// Deletes the selected entries that were encrypted; skipped .aes files and files whose
		// encryption threw stay.
		for (int i=0;i<EncryptMediaScreen.selectedFiles.size();i++) {
	        try
	        {
	        	File file = new File((String) EncryptMediaScreen.selectedFiles.get(i));
	        	if (encrypted.contains(EncryptMediaScreen.selectedFiles.get(i)))
	        		file.delete();
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
		}
		
		return "success";
	}

	protected void onEncryptionFinished(String result) {
		super.onPostExecute(result);
		
		encryption.progressBar.setVisibility(View.GONE);
		// The selection list is static, so it is emptied here to keep it from carrying over.
		EncryptMediaScreen.selectedFiles.clear();
		
		Intent data = new Intent();
		data.putExtra("ENCRYPTION_TIME", encryption.encryptTime);
		data.putExtra("ENCRYPTION_TIME_IO", encryption.encryptIoTime);
		
		encryption.setResult(Activity.RESULT_OK, data);
		encryption.finish();
	}

	protected void updateProgressText(Integer... values) {
		super.onProgressUpdate(values);
		// Example: progress value 0 with counter 3 shows "Encrypting 1 of 3 files".
		String status = "Encrypting " + (values[0]+1)  + " of " + encryption.counter + " files";
		encryption.statusView.setText(status);
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		return encryptFiles(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onEncryptionFinished(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		encryption.titleView.setText("JalteRia | Encrypt Personal Content");
		encryption.progressBar.setVisibility(View.VISIBLE);
	}	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgressText(values);
	}
}
