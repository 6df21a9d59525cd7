/*
 * Stand-in for the host's API (com.atlassian.rm.common.bridges.lucene.Document73), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.rm.common.bridges.lucene;

import org.apache.lucene.document.Document;

/** The Lucene document of the host's index, wrapped so that bridges see one type across host versions. */
public class Document73 {

    private final Document document;

    public Document73(final Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
