/*
 * Keeps state shared across activities for the app's lifetime: a list stored and returned exactly
 * as given, and a counter that grows by one per call.
 */
package com.dalnerex.www.naturewallpapers;

import android.app.Application;

import java.util.ArrayList;

public class Global extends Application {

    private ArrayList globalArray;

    private int adCounter = 0;


    public ArrayList setGlobalArray(ArrayList data) {
        this.globalArray = data;
        return this.globalArray;
    }

    public ArrayList getGlobalArray() {
        return this.globalArray;
    }


    public int incrementCounter() {

        adCounter++;
        return adCounter;
    }

    public int getCounter() {
        return this.adCounter;
    }


}
