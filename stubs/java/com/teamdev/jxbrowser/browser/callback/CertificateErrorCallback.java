/*
 * Plain stand-in for the certificate callback of the commercial browser engine, which can't be had.
 * Only the members the program calls.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.net.NetError;

/**
 * Asked when an HTTPS page has a certificate error: tells whether the page may be loaded anyway.
 */
@FunctionalInterface
public interface CertificateErrorCallback {

    void on(Params params, Action tell);

    /** The certificate error. */
    final class Params {

        private final NetError mError;

        public Params(NetError error) {
            mError = error;
        }

        public NetError error() {
            return mError;
        }
    }

    /** The answer of the callback; without an answer the page is denied. */
    final class Action {

        private boolean mAllowed;

        public void allow() {
            mAllowed = true;
        }

        public void deny() {
            mAllowed = false;
        }

        public boolean isAllowed() {
            return mAllowed;
        }
    }
}
