/*
 * Stores and loads bitmaps in a size-bounded DiskLruCache, compressing them with the format and
 * quality given at construction. Every public method maps the caller's key through cacheKey first,
 * so getBitmap, putBitmap and contains reach the same entry only when given the same key string.
 */
package com.jalteria.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class ImageDiskCache
{
	
	private DiskLruCache diskCache;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int quality = 70;
	
	public ImageDiskCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality)
	{
	    try
	    {
	        final File diskCacheDir = cacheDir(context, uniqueName );
	        // Version 1 with one value per entry, which is why every stream uses index 0.
	        diskCache = DiskLruCache.open( diskCacheDir, 1, 1, diskCacheSize );
	        // These are assigned only after open succeeds, so the JPEG and 70 defaults stay in
	        // effect if it throws.
	        this.compressFormat = compressFormat;
	        this.quality = quality;
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	}

	private File cacheDir( Context context, String uniqueName )
	{
	    // The external cache is used when external storage is mounted or not removable; otherwise
	    // the app's internal cache folder is used.
	    final String cachePath =
	            Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ||
	                    !Environment.isExternalStorageRemovable() ?
	                    context.getExternalCacheDir().getPath() :
	                    context.getCacheDir().getPath();

	    return new File( cachePath + File.separator + uniqueName );
	}

	// DiskLruCache takes keys matching [a-z0-9_-]{1,64}, while callers pass file names
	private static String cacheKey( String key )
	{
	    String safe = key.toLowerCase( Locale.US ).replaceAll( "[^a-z0-9_-]", "_" );
	    // Long names are cut to 54 characters and a hex hash of the original key is appended,
	    // keeping the total at most 63. For example, IMG 01.jpg becomes img_01_jpg plus an
	    // underscore and the hash, which also keeps apart keys that clean up to the same text.
	    return ( safe.length() > 54 ? safe.substring( 0, 54 ) : safe ) + "_" + Integer.toHexString( key.hashCode() );
	}

	private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor )
	        throws IOException {
	    OutputStream out = null;
	    try {
	        out = new BufferedOutputStream( editor.newOutputStream( 0 ), 8192 );
	        // compress returns false when the bitmap cannot be encoded, and putBitmap treats that
	        // as a failed write.
	        return bitmap.compress( compressFormat, quality, out );
	    } finally {
	        if ( out != null ) {
	            out.close();
	        }
	    }
	}
	
	public Bitmap getBitmap(String key)
	{
	    Bitmap bitmap = null;

	    DiskLruCache.Snapshot snapshot = null;
	    try {
	        snapshot = diskCache.get( cacheKey( key ) );
	        if ( snapshot == null ) {
	            return null;
	        }
	        final InputStream in = snapshot.getInputStream( 0 );
	        if ( in != null ) {
	            final BufferedInputStream buffIn =
	                    new BufferedInputStream( in, 8192 );
	            // decodeStream gives null if the stored bytes do not decode, and the snapshot is
	            // closed in finally either way.
	            bitmap = BitmapFactory.decodeStream( buffIn );
	        }
	    } catch ( IOException e ) {
	        e.printStackTrace();
	    } finally {
	        if ( snapshot != null ) {
	            snapshot.close();
	        }
	    }
	    return bitmap;
	}
	
	public void putBitmap( String key, Bitmap bitmap )
	{
	    DiskLruCache.Editor editor = null;
	    try
	    {
	        editor = diskCache.edit( cacheKey( key ) );
	        // edit returns null while another edit of the same entry is open, and in that case
	        // nothing is written.
	        if ( editor == null ) {
	            return;
	        }

	        if( writeBitmap( bitmap, editor ) ) {
	            // Commit publishes the entry and flush writes the journal, while a failed compress
	            // discards the partial entry instead.
	            editor.commit();
	            diskCache.flush();
	        } else {
	            editor.abort();
	        }
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        try
	        {
	            if ( editor != null )
	            {
	                editor.abort();
	            }
	        }
	        catch (IOException ignored) {}
	    }

	}
	
	public boolean contains(String key)
	{
	    boolean contained = false;
	    DiskLruCache.Snapshot snapshot = null;
	    try
	    {
	        snapshot = diskCache.get( cacheKey( key ) );
	        contained = snapshot != null;
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if ( snapshot != null ) {
	            snapshot.close();
	        }
	    }

	    return contained;
	}

}
