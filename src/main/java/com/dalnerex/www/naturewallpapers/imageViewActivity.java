/*
 * Shows one wallpaper full screen from Global's shared list, picked by the 1-based position passed
 * as the "bitmapURL" extra. Buttons and horizontal flings step through positions 1 to 250 with
 * wrap-around, and each picture loads through imageLoaderView. After a confirmation dialog, the
 * wallpaper button makes the picture in the view the device wallpaper. Two counters decide when an
 * interstitial is requested: Global's, bumped once per opening of this screen, and this screen's
 * own counter, bumped per step. An ad is shown only once its load completes.
 */
package com.dalnerex.www.naturewallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class imageViewActivity extends Activity implements View.OnClickListener {

    ImageView image;
    Button setWall;
    public Bitmap wallPaper;
    ImageButton btnClose, btnLeft, btnRight;

    private Global global;
    public imageLoaderView imageLoaderView;
    /**
     * Steps taken in this screen; each multiple of ten requests an ad.
     */
    String id; public int counter = 0;

    private GestureDetector gestureDetector;
    /**
     * Fling limits in pixels and pixels per second. A swipe counts only if it moves more than 120
     * horizontally, drifts no more than 250 vertically and moves faster than 200 horizontally.
     */
    private final static int SWIPE_MIN_DISTANCE = 120;
    private final static int SWIPE_MAX_OFF_PATH = 250;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;
    View.OnTouchListener gestureListener;

    private static final String LOG_TAG = "InterstitialSample";
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public AdRequest adRequest;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The cast throws ClassCastException unless the application object is a Global.
        global = ((Global) getApplicationContext());
        imageLoaderView = new imageLoaderView(getApplicationContext());
        image = findViewById(R.id.img_view);
        setWall = findViewById(R.id.btnWallpaper);
        btnClose = findViewById(R.id.btnClose);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);

        Intent in = getIntent();
        id = in.getStringExtra("bitmapURL");

        // id is 1-based, so position 1 reads index 0, and the list must already hold that
        // position. The "?fullview" suffix is added to the stored URL for every load here.
        imageItem imageNow = (imageItem) global.getGlobalArray().get(Integer.parseInt(id)-1);
        imageLoaderView.DisplayImage(imageNow.getUrl()+"?fullview",image);


        // Gesture detection
        gestureDetector = new GestureDetector(imageViewActivity.this,new SwipeGestureListener());
        // Sends the image's touches to the detector, which reports them to SwipeGestureListener.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        image.setOnClickListener(this);
        image.setOnTouchListener(gestureListener);

        setWall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(imageViewActivity.this)
                        .setTitle(R.string.confirm_1)
                        .setMessage(R.string.confirm_2)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setWallPaperTask();
                          }})
                        .setNegativeButton(android.R.string.no, null).show();
            }


        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wraps forward: "7" becomes "8", and "250" becomes "1". The bound is fixed at
                // 250, so reaching position 250 reads index 249.
                int tempID = (Integer.parseInt(id) == 250) ? 1 :  Integer.parseInt(id)+1 ; id = tempID+"";
                imageItem imageNow = (imageItem) global.getGlobalArray().get(Integer.parseInt(id)-1);
                imageLoaderView.DisplayImage(imageNow.getUrl()+"?fullview",image);
                // setWallPaperTask reads the view again before use, so this is only a snapshot.
                wallPaper = getWallPaper();
                counter++;
                // Every tenth step requests an ad, at counts 10, 20, 30 and so on.
                if(counter % 10 == 0) showAd();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wraps backward: "1" becomes "250".
                int tempID = (Integer.parseInt(id) == 1) ? 250 :  Integer.parseInt(id)-1 ; id = tempID+"";
                imageItem imageNow = (imageItem) global.getGlobalArray().get(Integer.parseInt(id)-1);
                imageLoaderView.DisplayImage(imageNow.getUrl()+"?fullview",image);
                wallPaper = getWallPaper();
                counter++;
                if(counter % 10 == 0) showAd();
            }
        });

        // Counts this opening before the check below reads the value.
        global.incrementCounter();

        // Marks the emulator as a test device, so ads served there are test ads.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);

        // Requests an ad on the first opening and on every tenth: counts 1, 10 and 20 request one,
        // while 2 to 9 do not.
        if(global.getCounter() % 10 == 0 || global.getCounter() == 1) {
            showAd();
        }

    }

    @Override
    public void onClick(View v) {
    }

    public Bitmap getWallPaper() {
        // Null until a picture has arrived in the view.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }


    /**
     * Reads the bitmap from the view again, so the picture shown now is used rather than an
     * earlier snapshot. The result is reported only by toast; the returned string is always empty.
     */
    public String setWallPaperTask() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            wallPaper=getWallPaper();
            // Throwing here sends a missing picture to the same failure toast as a failed
            // setBitmap.
            if (wallPaper == null) throw new IOException("no picture yet");
            wallpaperManager.setBitmap(wallPaper);
            wallpaperManager.suggestDesiredDimensions(wallPaper.getWidth(), wallPaper.getHeight());
            Toast.makeText(imageViewActivity.this, R.string.confirm_3, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(imageViewActivity.this, R.string.confirm_4, Toast.LENGTH_SHORT).show();
        }
        return "";
    }


    /**
     * Each call starts a load and replaces the listener. The ad appears only from onAdLoaded,
     * after the load finishes.
     */
    public void showAd() {
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
                Log.d(LOG_TAG, "onAdLoaded");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorDescription = String.format("onAdFailedToLoad (%s)",
                        getErrorReason(errorCode));
                Log.d(LOG_TAG, errorDescription);
            }
        });
    }


    public void displayInterstitial() {
        // Keeps show() from running on an ad that has not finished loading.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Codes not listed give an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }




    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
            try {
                // Too much vertical drift rejects the gesture before any step or count.
                if (Math.abs(e1.getY()- e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
                // A finger moving left (start x greater than end x) steps forward like btnRight,
                // and moving right steps back like btnLeft.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    int tempID = (Integer.parseInt(id) == 250) ? 1 :  Integer.parseInt(id)+1 ; id = tempID+"";

                    imageItem imageNow = (imageItem) global.getGlobalArray().get(Integer.parseInt(id)-1);
                    imageLoaderView.DisplayImage(imageNow.getUrl()+"?fullview",image);
                    wallPaper = getWallPaper();

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    int tempID = (Integer.parseInt(id) == 1) ? 250 :  Integer.parseInt(id)-1 ; id = tempID+"";
                    imageItem imageNow = (imageItem) global.getGlobalArray().get(Integer.parseInt(id)-1);
                    imageLoaderView.DisplayImage(imageNow.getUrl()+"?fullview",image);
                    wallPaper = getWallPaper();
                }

                // Counted for every fling within the vertical limit, even when neither horizontal
                // test passed.
                counter++;
                if(counter % 10 == 0) {
                    showAd();
                }

            } catch (Exception e) {
            }
            // Returns false, so the fling is never reported as consumed.
            return false;
        }
    }

}
