/*
 * A Runnable whose run method does nothing when executed.
 */
package com.galnovex.approval.runnable;

public class TestRunnable implements Runnable {

    @Override
    public void run() {
    }

}
