/*
 * Downloads a fixed set of zip archives from a base URL into the app's external storage folder,
 * then extracts them into content subfolders, reporting byte counts to an optional progress
 * dialog. DownloadFiles fetches each archive in array order through DownloadFile, which skips a
 * file already on disk whose length equals its expected size. unPackFiles must run after the
 * downloads, because it reads those same archive paths. zipFiles and zipSizes are parallel arrays
 * that are copied into the shared static map sizeForZip, keyed by file name.
 */
package com.jalteria.util;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownLoadUtil {
	/**
	 * Read once at class load from the "jalteria.contentUrl" system property, with a fixed
	 * default. Every archive URL is this value followed directly by a file name, so it must end in
	 * a slash.
	 */
	public static String sURLBase = System.getProperty("jalteria.contentUrl", "http://downloads.example/v1.0/");

	/**
	 * Index order matters: DownloadFiles and unPackFiles address archives by position, and
	 * zipSizes is matched to this array index by index.
	 */
	public static final String[] zipFiles = {"XPRTContentfaces.zip", "XPRTContentAlbum.zip",
			"XPRTContentPersonalMedia.zip", "XPRTContentfilesforvideo.zip",  "XPRTContentfiles.zip"};

	/**
	 * A local file whose length equals the entry here is treated as already downloaded. A 0 entry
	 * therefore matches only an empty file.
	 */
	public static final long[] zipSizes = {
										                        2276942,                //"XPRTContentfaces.zip"
										                        60743597,   //"XPRTContentAlbum.zip"
										                        173557797,  //"XPRTContentPersonalMedia.zip"
										                        0, 	//"XPRTContentfilesforvideo.zip"
										                        327801      //"XPRTContentfiles.zip"
	                                     };
	/**
	 * Refilled from the two arrays on every DownloadFile call; it is static, so all instances
	 * share it.
	 */
	public static Map<String, Long> sizeForZip = new HashMap<>();
	
	/**
	 * Root for all downloaded and unpacked files, computed when each instance is constructed.
	 */
	private String externalStorageDir = Environment.getExternalStorageDirectory().getPath() +"/Android/data/com.jalteria/";
	
	public DownLoadUtil() {
	}
	/**
	 * Running total of bytes read over the network by this instance; archives that are skipped as
	 * already present add nothing.
	 */
	int bytesDownloaded = 0;
	
	/**
	 * Rejects entry names such as "../x" that resolve outside dir. Both paths are made canonical,
	 * and a separator is appended to the base so that a sibling such as "/data/content2" fails the
	 * prefix test for "/data/content".
	 */
	private static boolean isInsideDir(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = new File(dir, name).getCanonicalPath();
		return target.startsWith(base);
	}

	/**
	 * Returns false on any IOException and true otherwise. outdir must end with a separator,
	 * because entry names are joined to it by plain concatenation. Progress advances by
	 * decompressed bytes written, not by compressed size.
	 */
	private boolean unpackFromZipFile(ProgressDialog dlg, String outdir, String pathToZipFolder) {
        InputStream is;
        ZipInputStream zis;

		try {
			String filename;
			is = new FileInputStream(pathToZipFolder);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			File outfilepath = new File(outdir);
			
			// mkdir creates only the last level, so the parent of outdir must already exist.
			if (!outfilepath.isDirectory()) {
				outfilepath.mkdir(); // create the directory if it does not exist
			}
			Log.i("unpackFromZipFile", "Inside unpackZip");

			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1048576];
				int count;
				filename = ze.getName();
				// The check runs before any file is created for this entry. A rejected entry ends
				// the whole archive with false, and earlier entries stay on disk.
				if (!isInsideDir(outfilepath, filename)) {
					zis.close();
					throw new IOException("Zip entry outside target directory: " + filename);
				}

				File outfile = new File(outdir + filename);
				if (ze.isDirectory()) {
					outfile.mkdirs();
					continue;
				}
				// A file entry can arrive without a preceding directory entry, so the parent chain
				// is created for every file.
				outfile.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(outfile);
				Log.i("unpackFromZipFile", "Inside unpackZip " + outdir +filename);

				// reading and writing
				while ((count = zis.read(buffer)) != -1) {
					// baos is reset after each write, so the file receives exactly count bytes per
					// read.
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
					if (dlg != null)
						dlg.incrementProgressBy(count);
				}

				fout.close();
				zis.closeEntry();
			}
			Log.i("unpackFromZipFile", "outside unpackZip");
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/* DownloadFiles - entry point to perform download of zip files
	 * input - ProgressDialog object dlg, that is updated with file download
	 * 		 - param in the caller routine	
	 */
	public boolean DownloadFiles(ProgressDialog dlg) {
		// The archives are fetched in order, and the first exception stops the rest; the caller
		// then gets false.
		try {	
			DownloadFile(dlg, sURLBase+zipFiles[0], externalStorageDir+"/JalteRia/"+zipFiles[0]);
			DownloadFile(dlg, sURLBase+zipFiles[1], externalStorageDir +"/JalteRia/"+zipFiles[1]);
			DownloadFile(dlg, sURLBase+zipFiles[2], externalStorageDir+"/JalteRia/"+zipFiles[2]);
			DownloadFile(dlg, sURLBase+zipFiles[3], externalStorageDir+"/JalteRia/"+zipFiles[3]);
			DownloadFile(dlg, sURLBase+zipFiles[4], externalStorageDir+"/JalteRia/"+zipFiles[4]);
		} catch (Exception except) {
			except.printStackTrace();
			System.out.println(sURLBase + " URL cannot be connected");
			return false;
		}
		return true;
	}
	
	/* DownloadFile - to Download the file and send status of data downloaded to ProgressDialog dlg
	 * input - ProgressDialog object dlg, that is updated with file download
	 * 		 - param in the caller routine	
	 */
	private boolean DownloadFile(ProgressDialog dlg, String sURL, String sFile) throws IOException {
		System.out.println("inside downloadfiles");
		 for (int i = 0; i < zipFiles.length; i++) {
			 sizeForZip.put(zipFiles[i], zipSizes[i]);
		 }
			
		 // The map key is the text after the last slash. For example,
		 // ".../JalteRia/XPRTContentAlbum.zip" gives "XPRTContentAlbum.zip", with an expected size
		 // of 60743597.
		 String fileName = sFile.substring(sFile.lastIndexOf("/") + 1);
		 Long size = sizeForZip.get(fileName);
		 System.out.println("from map, fileName = " + fileName + " size = " + size);
		 
		 if ((new File(sFile)).exists()) {
			// Length is the only completeness check. A file of any other length is fetched again
			// and overwritten from the start.
			if (size != null && (new File(sFile)).length() == size) {
		 		//already downloaded, so only increment the progress bar with the size of the file
		 		if (dlg != null)
		 			dlg.incrementProgressBy(size.intValue());
		 		return true;
		 	}
		 }
		 
		 System.out.println("starting download for "+fileName);
		 URL url;
		 HttpURLConnection urlConnection = null;
		 byte[] bBuffer = new byte[1048576];
		 int nBufferLength;
		 BufferedInputStream fIn;
		 FileOutputStream fOut;
		 try {
			 url = new URL(sURL);
			 urlConnection = (HttpURLConnection) url.openConnection();		 
			 fIn = new BufferedInputStream(urlConnection.getInputStream());	
			 fOut = new FileOutputStream(sFile);
			 // Copies the response body in chunks of up to 1048576 bytes and advances progress by
			 // each chunk's length.
			 while (true) {
				 nBufferLength = fIn.read(bBuffer);
				 if (nBufferLength <= 0)
					 break;
				 fOut.write(bBuffer,0,nBufferLength);
				 bytesDownloaded += nBufferLength;
				 if (dlg != null)
					dlg.incrementProgressBy(nBufferLength);
			 }
			 fOut.close();
		 } catch (MalformedURLException exception) {
			 return true;
		 } finally {
		     urlConnection.disconnect();
		 }
		 return true;
	}
	/* unPackFiles - to unpack downloaded zipped content
	 * input - ProgressDialog object dlg, that is updated with unpack progress
	 * 		 - param in the caller routine	
	 */
	public void unPackFiles(ProgressDialog dlg) {
		// This call runs first and creates content/, which the later calls need, because their
		// single-level mkdir cannot create it.
		unpackFromZipFile(dlg, externalStorageDir+ "/JalteRia/content/", externalStorageDir+ "/JalteRia/"+zipFiles[4]);
		unpackFromZipFile(dlg, externalStorageDir+ "/JalteRia/content/faces/", externalStorageDir+ "/JalteRia/"+zipFiles[0]);
		unpackFromZipFile(dlg, externalStorageDir+ "/JalteRia/content/Album/", externalStorageDir+ "/JalteRia/"+zipFiles[1]);
		unpackFromZipFile(dlg, externalStorageDir+ "/JalteRia/content/PersonalMedia/", externalStorageDir+ "/JalteRia/"+zipFiles[2]);
		// Unpacking the same archive a second time leaves two independent copies of its files.
		unpackFromZipFile(dlg, externalStorageDir+ "/JalteRia/content/PersonalMediaOrig/", externalStorageDir+ "/JalteRia/"+zipFiles[2]);
	}
	
}
