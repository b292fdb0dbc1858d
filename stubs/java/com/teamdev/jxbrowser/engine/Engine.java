/*
 * Plain stand-in for the engine of the commercial browser engine, which can't be had.
 * Only the members the program calls.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;

import java.nio.file.Path;

/**
 * Creates the browsers for a data folder. Closing it stops its browsers from loading.
 */
public final class Engine {

    private volatile boolean mClosed;

    private Engine() {
    }

    /**
     * @param userDataDir the folder of the browser data; the stand-in keeps nothing there
     */
    public static Engine newInstance(Path userDataDir) {
        return new Engine();
    }

    public Browser newBrowser() {
        return new Browser(this);
    }

    public void close() {
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }
}
