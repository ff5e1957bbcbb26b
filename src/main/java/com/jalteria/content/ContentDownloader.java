/*
 * Fetches a fixed set of zip archives over HTTP into a folder on external storage, then extracts
 * them into content subfolders, advancing an optional ProgressDialog both by bytes downloaded and
 * by bytes extracted. downloadAll must run before unpackAll, because unpackAll reads the archives
 * from the same folder that downloadAll saves to. An archive already on disk whose length equals
 * its archiveSizes entry is not fetched again.
 */
package com.jalteria.content;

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

public class ContentDownloader
{
    /**
     * Archive URLs append a name directly to this prefix, so it must end with a slash.
     */
    public static String baseUrl = "http://downloads.content.example/v1.0/";
    
    /**
     * Index i pairs with index i of archiveSizes, and unpackAll maps fixed indexes to folders, so
     * reordering this array changes where each archive ends up.
     */
    public static final String[] archiveNames = {"XPRTContentfaces.zip", "XPRTContentAlbum.zip", "XPRTContentPersonalMedia.zip", "XPRTContentfilesforvideo.zip", "XPRTContentfiles.zip"};//All archive files Managed Here
    public static final long[] archiveSizes = {2276942, 60743597, 173557797, 0, 327801};//All archive file size Managed Here
    /**
     * Static and shared by all instances; it is refilled from the two arrays on every downloadFile
     * call.
     */
    public static Map<String, Long> sizeMap = new HashMap<>();
    private String contentDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.jalteria/";
    
    /**
     * Bytes written by downloadFile on this instance, summed across all archives; it is never
     * reset.
     */
    int downloadedBytes = 0;


    /**
     * Extracts every entry of the zip archive sZipPathFile into directory.
     */
    private boolean unpackZip(final ProgressDialog progress, String directory,
            String sZipPathFile)
    {
        // Returns false on any IOException, and files already written stay on disk.
        try
        {
            FileInputStream fis = new FileInputStream(sZipPathFile);
            ZipInputStream zipis = new ZipInputStream(
                    new BufferedInputStream(fis));
            ZipEntry entry;

            int BUFFER = 1048576;
            int count;
            byte data[] = new byte[BUFFER];
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

            File f = new File(directory);
            if (f.isDirectory() == false)
                f.mkdir();

            Log.i("unpackFromZipFile", "Inside unpackZip");
            while ((entry = zipis.getNextEntry()) != null)
            {
                byteOut = new ByteArrayOutputStream();

                String entryName = entry.getName();
                // The entry name is appended without a separator, so directory must end with one;
                // for example .../content/faces/ and a/b.png give .../content/faces/a/b.png.
                File outFile = new File(directory + entryName);
                // skip entries whose path would leave the target directory
                if (!outFile.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator))
                {
                    zipis.closeEntry();
                    continue;
                }
                if (entry.isDirectory())
                {
                    outFile.mkdirs();
                    continue;
                }
                // Creates any folders missing from the entry path, since a zip need not list them
                // before the files inside them.
                outFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(outFile);

                Log.i("unpackFromZipFile", "Inside unpackZip " + directory
                        + entryName);
                while ((count = zipis.read(data)) != -1)
                {
                    byteOut.write(data, 0, count);
                    
                    fos.write(byteOut.toByteArray());

                    byteOut.reset();
                    // This counts uncompressed bytes, while downloadFile counts archive bytes on
                    // the same dialog.
                    if(progress != null) progress.incrementProgressBy(count);
                }// while

                fos.close();
                zipis.closeEntry();
            }// while

            Log.i("unpackFromZipFile", "outside unpackZip");
            zipis.close();
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return false;

    }


    private boolean downloadFile(final ProgressDialog progress, String urls, String saveTo)
            throws IOException
    {
        System.out.println("inside downloadfiles");
        // map each archive to its file size, to verify integrity of existing archives
        for (int i = 0; i < archiveNames.length; i++)
        {
            sizeMap.put(archiveNames[i], archiveSizes[i]);
        }

        // The key is the text after the last slash, for example XPRTContentfiles.zip; a name that
        // is not in archiveNames gives null and is always downloaded.
        String fileName = saveTo.substring(saveTo.lastIndexOf("/") + 1);
        Long size = sizeMap.get(fileName);
        System.out.println("from map, fileName = " + fileName + " size = " + size);
        // Only an exact length match skips the download; a partial file is fetched again from the
        // start and overwritten.
        if (new File(saveTo).exists() && size != null
                && new File(saveTo).length() == size.longValue())
        {
            // Skipped bytes still advance the dialog, as if the archive had been fetched.
            if (progress != null)
                progress.incrementProgressBy(size.intValue());
            return true;
        }
        
        System.out.println("starting download for " + fileName);
        URL url = null;
        int BUFFER = 1024;
        HttpURLConnection httpConnection = null;
        byte data[] = new byte[BUFFER * BUFFER];
        int count;
        
        try
        {
            url = new URL(urls);
            httpConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = new BufferedInputStream(
                    httpConnection.getInputStream());
            FileOutputStream fout1 = new FileOutputStream(saveTo);
            
            // Each read fills the 1 MiB buffer, and the bytes are written and counted until read
            // reports end of stream.
            while ((count = inputStream.read(data)) > 0)
            {
                fout1.write(data, 0, count);
                downloadedBytes += count;
                if(progress != null) progress.incrementProgressBy(count);
            }
            fout1.close();
        } catch (MalformedURLException me)
        {
        } finally
        {
            // Runs whether the copy finishes or an IOException propagates to the caller.
            httpConnection.disconnect();
        }

        return true;
    }

    
    public boolean downloadAll(ProgressDialog progress)
    {
        boolean result = false;
        try
        {
            downloadFile(progress, baseUrl + ContentDownloader.archiveNames[0], contentDir + "/JalteRia/"
                    + ContentDownloader.archiveNames[0]);
            downloadFile(progress, baseUrl + ContentDownloader.archiveNames[1], contentDir + "/JalteRia/"
                    + ContentDownloader.archiveNames[1]);
            downloadFile(progress, baseUrl + ContentDownloader.archiveNames[2], contentDir + "/JalteRia/"
                    + ContentDownloader.archiveNames[2]);
            downloadFile(progress, baseUrl + ContentDownloader.archiveNames[3], contentDir + "/JalteRia/"
                    + ContentDownloader.archiveNames[3]);
            downloadFile(progress, baseUrl + ContentDownloader.archiveNames[4], contentDir + "/JalteRia/"
                    + ContentDownloader.archiveNames[4]);

            // Reached only if none of the five calls threw. Their boolean results are not
            // examined, and the first exception skips the remaining downloads.
            result = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            result = false;
            System.out.println(ContentDownloader.baseUrl + " " + "URL cannot be connected");

        }


        return result;
    }

    public void unpackAll(ProgressDialog progress)
    {
        // Archive 4 goes into content itself and archives 0 to 2 into subfolders; archive 3 is not
        // extracted here.
        unpackZip(progress, this.contentDir + "/JalteRia/content/", this.contentDir + "/JalteRia/" + archiveNames[4]);
        unpackZip(progress, this.contentDir + "/JalteRia/content/faces/", this.contentDir + "/JalteRia/" + ContentDownloader.archiveNames[0]);
        unpackZip(progress, this.contentDir + "/JalteRia/content/Album/", this.contentDir + "/JalteRia/" + ContentDownloader.archiveNames[1]);
        unpackZip(progress, this.contentDir + "/JalteRia/content/PersonalMedia/", this.contentDir + "/JalteRia/" + ContentDownloader.archiveNames[2]);
        // Archive 2 is extracted a second time into another folder, and the results of all calls
        // are ignored.
        unpackZip(progress, this.contentDir + "/JalteRia/content/PersonalMediaOrig/", this.contentDir + "/JalteRia/" + ContentDownloader.archiveNames[2]);
    }
    
    
    
}// class
