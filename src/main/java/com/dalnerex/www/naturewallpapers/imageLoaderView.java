/*
 * Fetches a picture from a url on a pool thread, decodes it and hands it to the main looper to
 * show. Each call first records the url as the view's latest. The posted step shows the bitmap
 * only if that record still matches, so a recycled grid cell ends up with its newest picture.
 */
package com.dalnerex.www.naturewallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class imageLoaderView {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so all instances share three threads and at most three fetches run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    // The url each view was handed last; used on the main thread only.
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    public imageLoaderView(Context context) {
        this.context = context;
    }

    /** Fetches the picture off the main thread and shows it in the view, unless the view was handed a newer url. */
    public void DisplayImage(final String url, final ImageView view) {
        viewUrls.put(view, url);
        executor.execute(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    handler.post(new Runnable() {
                        public void run() {
                            // decodeStream gives null for undecodable data; the url check drops
                            // the result for a view that has since been handed another url.
                            if (bitmap != null && url.equals(viewUrls.get(view))) {
                                view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("imageLoaderView", "fetch failed: " + url, e);
                }
            }
        });
    }
}
