package com.pollfish.interfaces;

/* Stand-in for Pollfish (survey ads): a listener for its survey events. */
public interface PollfishClosedListener {
    void onPollfishClosed();
}
