package util.timeout;

/**
 * Told by TimeoutThread when its time elapses before it is cancelled.
 */
interface TimeoutCallback {
    void onTimeout();
}
