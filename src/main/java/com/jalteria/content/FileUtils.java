/*
 * Recursive helpers over the file tree: total size, deletion, copying, and a check that two
 * folders hold the same file names. Each one walks directories with listFiles and treats a null
 * listing as empty. Failures are logged or ignored rather than thrown.
 */
package com.jalteria.content;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils
{

	static public long totalSize( File file )
	{
		// For example, a folder holding files of 10 and 20 bytes plus a subfolder with one 5-byte
		// file gives 35.
		long size = 0;
		if( file.isFile() )
		{
			size = file.length();
		}
		else
		{
			File[] files = file.listFiles();
			if( files != null )
			{
				for( File f : files )
				{
					size += totalSize( f );
				}
			}
		}
		return size;
	}
	
	
	public static void deleteRecursive(String filePath)
	{

		File file = new File(filePath);
		if( !file.exists() ) return;
		if( !file.isDirectory() )
		{
			file.delete();
		}
		else
		{
			// Children are removed first because File.delete does not remove a directory that
			// still has entries.
			File[] files = file.listFiles();
			if( files != null )
			{
				for( int i = 0; i < files.length; i++ )
				{
					deleteRecursive( files[i].getAbsolutePath() );
				}
			}
			if( file.exists() )  file.delete();
		}
	}

	
	public static void copyDirectory (String from, String to) {
		File fromFile, toFile;
		
		fromFile = new File (from);
		if (!fromFile.exists()) {
			System.out.println("file doesn't exist " + from);
		}
		File[] files = new File(from).listFiles();
		// A path counts as a directory only when it lists at least one child, so an empty folder
		// or a missing path falls through to copyFile.
		if (files != null && files.length != 0) {
			
			Log.i("tag", "to = " + to);
			toFile = new File(to);
			if (!toFile.exists()) {
				if (!toFile.mkdirs()) // if fails to make dir
				{
					Log.i("tag","could not create dir "+to);
				}
			} else {
				Log.i("tag","dir already exists");
			}
			
			for (int i = 0; i < files.length; i++) {
				 // Each child's target is built by name under to, so the tree shape is kept.
				 copyDirectory (files[i].getAbsolutePath(), to + "/" + files[i].getName());
			}
		} else {
			copyFile (from, to);
		}
	}
	
    public static void copyFile( String from, String to )
    {
        try
        {
            InputStream in = new FileInputStream( from );
            OutputStream out = new FileOutputStream( to );

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e)
        {
            Log.e("tag", "Exception in copyFile() of " + to);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }
    }
	
	public static boolean filesMatch(String goldenDirStr, String deviceDirStr)
	{
		boolean filesMatch = true;
		
		File goldenFileList[] = (new File( goldenDirStr)).listFiles();
		// A golden folder that cannot be listed counts as matching.
		if (goldenFileList == null) return filesMatch;
		for (int i=0; i < goldenFileList.length; i++)
		{
			String tempFileNameStr = goldenFileList[i].toString();
			String [] tempSplit = tempFileNameStr.split("/");
			// Golden entries are reduced to bare names, while device entries keep full paths; only
			// getName is compared later.
			goldenFileList[i] = new File(tempSplit[tempSplit.length -1]);
		}
		File deviceFileList[] = (new File( deviceDirStr)).listFiles();
		if (deviceFileList == null) return filesMatch;
		
		System.out.println("inside checkForCollateral, goldenFileList " + deviceFileList.length + " deviceFileList " + goldenFileList.length);
		FileNameComparator sorter = new FileNameComparator();
		Arrays.sort(goldenFileList, sorter);
		Arrays.sort(deviceFileList, sorter);
		
		System.out.println( "equals ? " + Arrays.equals(goldenFileList, deviceFileList));
		// After both lists are sorted by name, equal counts plus equal names at every index mean
		// the same set of names. For example, golden a.png, b.png and device b.png, a.png match.
		if (goldenFileList.length != deviceFileList.length) filesMatch = false;
		if (filesMatch == true)
		{
			for (int i=0; i < goldenFileList.length; i++)
			{
				if (goldenFileList[i].getName().equals(deviceFileList[i].getName()) == false)
				{
					filesMatch = false;
					break;
				}
			}
		}
		System.out.println("fileMatch ? " + filesMatch);
		
		return filesMatch;
	}

	
	
}
