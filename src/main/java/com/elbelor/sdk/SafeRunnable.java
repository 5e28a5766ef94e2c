package com.elbelor.sdk;

/**
 * A Runnable whose exceptions are reported instead of stopping the thread that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    protected abstract void runInternal() throws Exception;

    @Override
    public final void run() {
        try {
            runInternal();
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
    }
}
