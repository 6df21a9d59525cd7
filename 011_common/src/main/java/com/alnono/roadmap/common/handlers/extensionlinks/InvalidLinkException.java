package com.alnono.roadmap.common.handlers.extensionlinks;

/**
 * An extension link request lacks its key or its link.
 */
public class InvalidLinkException extends Exception {

    private static final long serialVersionUID = 1L;
}
