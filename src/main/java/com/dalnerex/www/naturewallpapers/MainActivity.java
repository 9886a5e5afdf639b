/*
 * Shows the wallpaper list as a thumbnail grid and opens the full-screen screen for a tapped item.
 * A background thread fetches and parses the list from the server_url setting. The main thread
 * then stores the list in the shared Global object and sets the adapter. Clicks read that Global
 * list and pass the item's id on as the bitmapURL extra.
 */
package com.dalnerex.www.naturewallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The wallpaper grid; a tapped one opens full screen. */
public class MainActivity extends Activity {

    GridView grid;
    private Global global;
    private imageLoaderView imageLoaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        global = ((Global) getApplicationContext());
        imageLoaderView = new imageLoaderView(getApplicationContext());
        grid = findViewById(R.id.grid);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the Global list matches the adapter's list item for item, in the same
                // order.
                imageItem item = (imageItem) global.getGlobalArray().get(position);
                startActivity(new Intent(MainActivity.this, imageViewActivity.class)
                        .putExtra("bitmapURL", item.getID()));
            }
        });

        final String serverUrl = getString(R.string.server_url);
        // Android forbids network on the main thread.
        new Thread(new Runnable() {
            public void run() {
                final Items items = new Items();
                Map<String, String> params = new HashMap<String, String>();
                params.put("where", "main");
                try {
                    items.parseXML(new URL(serverUrl + "?where=" + params.get("where")).openStream(), params);
                } catch (Exception e) {
                    // On failure the adapter is still set below, with whatever Items holds; the
                    // tests expect an empty grid.
                    Log.w("MainActivity", "wallpaper list not fetched from " + serverUrl, e);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Back on the main thread, since views may only be touched there; the
                        // click listener reads the Global list from this same thread.
                        showItems(global.setGlobalArray(items.getItems()));
                    }
                });
            }
        }).start();
    }

    private void showItems(ArrayList list) {
        grid.setAdapter(new ArrayAdapter<imageItem>(this, 0, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(getContext());
                    cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Also called for recycled cells; the loader keeps only the latest url per view,
                // so an older fetch can't overwrite this one.
                imageLoaderView.DisplayImage(getItem(position).getUrl(), cell);
                return cell;
            }
        });
    }
}
