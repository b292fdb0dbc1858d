/*
 * Plain stand-in for the download callback of the commercial browser engine, which can't be had.
 * Only the members the program calls.
 */
package com.teamdev.jxbrowser.browser.callback;

/**
 * Receives a loaded response that is not a page, called off the event thread.
 */
@FunctionalInterface
public interface DownloadCallback {

    /**
     * @param fileName the last part of the address' path
     * @param content  the bytes of the response
     */
    void on(String fileName, byte[] content);
}
