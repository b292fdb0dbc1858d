/*
 * Plain stand-in for the network error type of the commercial browser engine, which can't be had.
 * Only the members the program calls.
 */
package com.teamdev.jxbrowser.net;

/**
 * The certificate errors the stand-in browser reports.
 */
public enum NetError {
    /** The certificate is not signed by a trusted authority (e.g. self-signed). */
    CERT_AUTHORITY_INVALID,
    /** Any other certificate error. */
    CERT_INVALID
}
