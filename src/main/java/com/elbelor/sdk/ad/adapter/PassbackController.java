/*
 * Holds the ordered passback items still to try for one request, plus any backup ads, and hands
 * items out front first. The no-argument form starts empty and is marked initial; the list form
 * stores the given lists themselves and is not initial.
 */
package com.elbelor.sdk.ad.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;
import java.util.List;

public class PassbackController {

    private List<PassbackItem> passbackItems;
    private ArrayList<Ad> backupAds;
    private boolean initialController;

    public PassbackController() {
        passbackItems = new ArrayList<>();
        backupAds = new ArrayList<>();
        initialController = true;
    }

    public PassbackController(@NonNull List<PassbackItem> passbackItems, @NonNull ArrayList<Ad> backupAds) {
        this.passbackItems = passbackItems;
        this.backupAds = backupAds;
        this.initialController = false;
    }

    public boolean isEmpty() {
        return passbackItems.isEmpty();
    }

    public boolean isInitial() {
        return this.initialController;
    }

    @Nullable
    PassbackItem popPassbackItem() {
        // Removes and returns the head, so each item is tried once in list order; null means the
        // chain is used up.
        return passbackItems.isEmpty()
                ? null
                : passbackItems.remove(0);
    }

    @NonNull
    ArrayList<Ad> getBackupAds() {
        return backupAds;
    }

}
