package com.alnono.roadmap.jpo2.api;

/**
 * A call to the second-generation planning plug-in failed.
 */
public class Portfolio2Exception extends Exception {

    public Portfolio2Exception(Throwable cause) {
        super(cause);
    }
}
