/*
 * Loads images from URLs into ImageViews, either scaled to a fixed width or as fixed-height
 * thumbnails cropped to a maximum width, and keeps the downloaded bytes and thumbnails in a memory
 * cache. displayImage tries the cache first; on a miss it shows the placeholder and progress bar
 * and queues a PhotosLoader on a five-thread pool. The loader downloads, decodes and caches the
 * image, then posts a BitmapDisplayer through the handler, which applies the bitmap only while the
 * view is still mapped to that url. One shared instance is reached through getInstance.
 */
package com.selmera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selmera.rss.Article;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class ImageLoader {
	public static final int MAX_THUMBNAIL_WIDTH = 172;
	/**
	 * Type codes for displayImage; any value other than FULLSIZE takes the thumbnail path.
	 */
	public static final int THUMBNAIL = 0;
	public static final int FULLSIZE = 1;
	public static final int MAX_WIDTH = 800;
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static ImageLoader instance = new ImageLoader();
    /**
     * Type from the most recent displayImage call; queuePhoto copies it into each request at queue
     * time.
     */
    private int imageType = -1;
    // The url that each view shows last, so a slower earlier download does not replace it.
    private Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	/**
	 * Holds both the raw downloaded bytes and the derived thumbnail for each url.
	 */
	MemoryCacheStream memoryCache = new MemoryCacheStream(); 
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the instance, so
	 * displayers run on that thread.
	 */
	Handler handler=new Handler();
	ExecutorService executorService;
	/**
	 * Placeholder shown while a download is pending and when a download or decode fails.
	 */
	final int stub_id = R.drawable.news_bgr;

    public static ImageLoader getInstance() {
        return instance;
    }
	
	private ImageLoader() {
		// At most five downloads run at once; further requests wait in the pool's queue.
		executorService = Executors.newFixedThreadPool(5);
	}
    
	/**
	 * Must run on the UI thread because it sets the view and progress bar directly, and it records
	 * the url for the view before anything else. Full size shows cached bytes scaled up; a
	 * thumbnail comes from the thumbnail cache or, failing that, is built from cached bytes. Only
	 * a full miss queues a download.
	 */
	public void displayImage(String url, ImageView imageView, ProgressBar progress, int type, int maxWidth, int maxHeight) {
        imageType = type;
        imageViews.put(imageView, url);
        if (FULLSIZE == type) {
            byte[] bytes = memoryCache.get(url);
            if (bytes != null) {
                imageView.setImageBitmap(getScaledUpBitmap(bytes, maxWidth, maxHeight));
                progress.setVisibility(View.INVISIBLE);
            } else {
                queuePhoto(url, progress, imageView, maxWidth, maxHeight);
                progress.setVisibility(View.VISIBLE);
                imageView.setImageResource(stub_id);
                progress.bringToFront();
            }
        } else {
            Bitmap bitmap = memoryCache.getThumbnail(url);
            if (bitmap == null) {
                // Bytes can be cached without a thumbnail after a full-size load, so a thumbnail
                // is built here without touching the network.
                byte[] bytes = memoryCache.get(url);
                if (bytes != null) {
                    bitmap = convertToThumbnail(bytes, maxWidth, maxHeight);
                    memoryCache.putThumbnail(url, bitmap);
                }
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                progress.setVisibility(View.INVISIBLE);
            } else {
                queuePhoto(url, progress, imageView, maxWidth, maxHeight);
                imageView.setImageResource(stub_id);
                progress.setVisibility(View.VISIBLE);
            }
        }
	}
		
	/**
	 * Request bundles the view, progress bar and size limits so the worker can finish without
	 * other state.
	 */
	private void queuePhoto(String url, ProgressBar progress, ImageView imageView, int maxWidth, int maxHeight) {
		PhotoToLoad p=new PhotoToLoad(url, imageView, progress, maxWidth, maxHeight);
		p.type = imageType;
		executorService.submit(new PhotosLoader(p));
	}
	
	/**
	 * Connect and read each time out after 30000 ms, which is 30 s, and redirects are followed.
	 * Any Throwable, including OutOfMemoryError, gives null, which the loader turns into the
	 * placeholder.
	 */
	private byte[] getImageBytes(String url) {
		try {
		    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		    connection.setConnectTimeout(30000);
		    connection.setReadTimeout(30000);
		    connection.setInstanceFollowRedirects(true);
		    if (url.startsWith("https://www.calendar-host.example/00000000-0000-0000-0000-000000000000")) {
                F1DB.addTrustedManager((HttpsURLConnection)connection);
            }
		    InputStream is=connection.getInputStream();
		    try {
		        return convertToByteArray(is);
		    } finally {
		        is.close();
		    }
		} catch (Throwable e) {
			e.printStackTrace();
			if (e instanceof OutOfMemoryError) {
				// Clear the memory cache as soon as an OutOfMemory happens
				memoryCache.clear();
			}
			return null;
		}
	}

	private Bitmap decodeFile(File f) {
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			final int REQUIRED_SIZE=70;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			while (true){
				if (width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
					break;
				width_tmp/=2;
				height_tmp/=2;
				scale*=2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			FileInputStream stream2=new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException ioe) {
			ioe.printStackTrace();
        }	
		return null;
	}

    public void clearCache() {
    	memoryCache.clear();
    }

    /**
     * Reads the whole stream into memory just to count its bytes; a ByteArrayInputStream is sized
     * with available() instead of being copied chunk by chunk.
     */
    public static int getSize(InputStream is) throws IOException
    {
        byte[] bytes;
        if (!(is instanceof ByteArrayInputStream))
        {
            ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
            int buffSize = 1024;
            bytes= new byte[buffSize];
            int len = 0;
            while ((len = is.read(bytes,0,buffSize)) != -1)
            {
                byteBuff.write(bytes, 0, len);
            }
            bytes = byteBuff.toByteArray();
        }
        else
        {
            int size = is.available();
            bytes = new byte[size];
            is.read(bytes, 0, size);
        }
        return bytes.length;
    }
	
	/**
	 * Decodes at the image's own size with no scaling.
	 */
	private Bitmap convertToBitmap(byte[] image) {
	    return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
	
	/**
	 * The first pass reads only the bounds to size the target. Example with a 100x172 limit: an
	 * 800x300 image becomes 267x100, wider than 172, so a 172x100 centered strip is cut from x =
	 * (267-172)/2+0.5 = 48. A 400x300 image becomes 133x100 and is returned uncropped.
	 */
	private Bitmap convertToThumbnail(byte[] image, int maxWidth, int maxHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, o);
		Rect r = getScaledRect(o.outWidth, o.outHeight, maxWidth, maxHeight);
		o.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, o); 
	    Bitmap result = getResizedBitmap(bitmap, r.right - r.left, r.bottom - r.top);
	    if (r.right > maxWidth) {
	    	return Bitmap.createBitmap(result, (int)((r.right - maxWidth) / 2.0 + 0.5), 0, maxWidth, maxHeight);
	    } else {
	    	return result;
	    }
	}
	
	/**
	 * Height is fixed at maxHeight and width keeps the aspect ratio, rounded, e.g. w=400, h=300,
	 * maxHeight=100 gives right = 100/0.75+0.5 = 133.
	 */
	private Rect getScaledRect(int w, int h, int maxWidth, int maxHeight) {
		Rect resultRect = new Rect();
		float maxHeightF = maxHeight;
		resultRect.left = 0;
		resultRect.right = (int)(maxHeightF / (h / (float)w) + 0.5);
		resultRect.top = 0;
		resultRect.bottom = (int)(maxHeightF + 0.5);
		return resultRect;
	}

	/**
	 * Builds a new bitmap scaled by a matrix from the ratio of the new size to the old size on
	 * each axis.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	}

	/**
	 * Images at least maxWidth wide are returned at their own size. Narrower ones are stretched to
	 * maxWidth with height scaled to match, e.g. 400x300 with maxWidth 800 gives h = 2*300+0.5 =
	 * 600.
	 */
	public Bitmap getScaledUpBitmap(byte[] image, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);
		if (options.outWidth >= maxWidth ) {
			return convertToBitmap(image);
		}
		int h = (int)(((float)maxWidth / options.outWidth) * options.outHeight + 0.5);
		options.inJustDecodeBounds = false;
	    return getResizedBitmap(BitmapFactory.decodeByteArray(image, 0, image.length, options), maxWidth, h);
	}
	
	/**
	 * Copies in 4 KB chunks; an IOException part way through gives null rather than partial bytes.
	 */
	private byte[] convertToByteArray(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int read = 0;
		try {
			while ((read = is.read(buffer, 0, buffer.length)) != -1) {
			  os.write(buffer, 0, read);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return os.toByteArray();
	}
	
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public ProgressBar progress; 
		public int max_width, max_height;
		/**
		 * Copied from imageType when queued, so it decides how the worker decodes and caches this
		 * request.
		 */
		public int type;
		
    	public PhotoToLoad(String u, ImageView i, ProgressBar p, int w, int h) {
    		url = u; 
    		imageView = i;
    		progress = p;
    		max_width = w;
    		max_height = h;
    	}
	}
	
	/**
	 * Runs on a pool thread. Full size caches only the bytes, while a thumbnail request caches the
	 * bytes with the built thumbnail and then reads it back.
	 */
	class PhotosLoader implements Runnable {
	    PhotoToLoad photoToLoad;

	    PhotosLoader(PhotoToLoad photoToLoad) {
	        this.photoToLoad=photoToLoad;
	    }
	    
	    @Override
	    public void run() {
	        try {
	            byte[] bytes = getImageBytes(photoToLoad.url);
	            Bitmap b = null;
	            if (bytes != null) {
	                if (FULLSIZE == photoToLoad.type) {
	                    b = getScaledUpBitmap(bytes, photoToLoad.max_width, photoToLoad.max_height);
                        memoryCache.put(photoToLoad.url, bytes, null);
	                } else {
	                    memoryCache.put(photoToLoad.url, bytes, convertToThumbnail(bytes, photoToLoad.max_width, photoToLoad.max_height));
	                    b = memoryCache.getThumbnail(photoToLoad.url);
	                }
	            }
	            // Posted even when bytes is null so the progress bar is always hidden and the
	            // placeholder restored.
	            handler.post(new BitmapDisplayer(b, photoToLoad));
	        } catch (Throwable th) {
	        	th.printStackTrace();
	        	handler.post(new BitmapDisplayer(null, photoToLoad));
	        }
	    }
	}
	
	class BitmapDisplayer implements Runnable {
	    Bitmap bitmap;
	    PhotoToLoad photoToLoad;
	    
	    public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
	    	bitmap = b; 
	    	photoToLoad = p;
	    }
	    
	    /**
	     * Runs on the handler thread. TextUtils.equals accepts nulls, and once the view has been
	     * collected from the weak map the lookup gives null, so the result is dropped.
	     */
	    public void run() {
	        if (!TextUtils.equals(photoToLoad.url, imageViews.get(photoToLoad.imageView)))
	            return;
	        if (bitmap != null) {
	             photoToLoad.imageView.setImageBitmap(bitmap);
	        } else {
	             photoToLoad.imageView.setImageResource(stub_id);
	        }
	        photoToLoad.progress.setVisibility(View.INVISIBLE);
	    }
	}
	
	/**
	 * Duplicate image urls among the articles collapse into one entry in the set.
	 */
	public void refreshCache(List<Article> articles) {
		HashSet<String> urls = new HashSet<String>();
		for (Article art : articles) {
			urls.add(art.imageUrl);
		}
		memoryCache.refreshCache(urls);
	}
}
