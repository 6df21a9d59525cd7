/*
 * Abstract result of a version search: the versions found, plus whether more matched than were
 * returned.
 */
package com.alnono.roadmap.common.extensions.versions;

import java.util.Collections;
import java.util.List;

/**
 * The versions a search found, and whether more than these matched.
 */
public abstract class ListVersionResult {

    /**
     * Shared empty result: an immutable empty list and no further matches.
     */
    public static final ListVersionResult EMPTY = new ListVersionResult() {
        @Override
        public List<VersionData> getVersions() {
            return Collections.emptyList();
        }

        @Override
        public boolean isMoreAvailable() {
            return false;
        }
    };

    public abstract List<VersionData> getVersions();

    public abstract boolean isMoreAvailable();
}
