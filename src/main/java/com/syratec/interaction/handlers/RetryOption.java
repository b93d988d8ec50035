/*
 * Counts retry attempts against a fixed limit of one. reset lets counting start over.
 */
package com.syratec.interaction.handlers;

public class RetryOption {
    private static final int MAX_RETRY = 1;
    private int count;

    public int getCount() {
        return count;
    }

    /**
     * Consumes an attempt: the first call after reset returns true and raises count to 1, and
     * later calls return false.
     */
    public boolean hasRetry() {
        if (count < MAX_RETRY) {
            count++;
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        count = 0;
    }
}
