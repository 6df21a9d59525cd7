package com.alnono.roadmap.common.handlers.sync;

/**
 * Names a link that several synced entities share, for the duplicate-link warning.
 */
public interface DuplicateLinkDetailsProvider {

    String getDetailsInfoForLink(String link);
}
