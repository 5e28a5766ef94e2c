/*
 * Callback contract that an ad adapter uses to report to the flow that asked it: a fill, no fill,
 * extra passbacks to try, or backup ads. The abstract methods are meant for a worker thread. Code
 * on the UI thread calls through fromUiThread(), whose proxy reposts each call, with the same
 * arguments, onto a worker via SdkUtils.
 */
package com.elbelor.sdk.ad;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

public abstract class AdFlowListener {
    /**
     * One proxy per listener, created with it. As an inner class it always forwards to this
     * listener's own methods.
     */
    private final UiProxy uiProxy = new UiProxy();

    @WorkerThread
    public abstract void filled(final ArrayList<Ad> adList);

    @WorkerThread
    public abstract void noAd();

    @WorkerThread
    public abstract void addPassbacks(ArrayList<PassbackItem> passbacks);

    @WorkerThread
    public abstract void addBackupAds(ArrayList<Ad> ads);

    public UiProxy fromUiThread() {
        return uiProxy;
    }

    /**
     * Each method only changes thread; what the call does is decided by the enclosing listener's
     * implementation.
     */
    public class UiProxy {
        @UiThread
        public void filled(final ArrayList<Ad> adList) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.filled(adList);
                }
            });
        }

        @UiThread
        public void noAd() {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.noAd();
                }
            });
        }

        @UiThread
        public void addPassbacks(final ArrayList<PassbackItem> passbackItems) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.addPassbacks(passbackItems);
                }
            });
        }

        @UiThread
        public void addBackupAds(final ArrayList<Ad> backupAdList) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.addBackupAds(backupAdList);
                }
            });
        }
    }
}
