package com.alnono.roadmap.common.extensions.releases;

import java.util.Set;

/**
 * Names the linked versions (by their links) whose data is asked for.
 */
public interface ReleaseExtensionDataRequest {

    Set<String> getExtensionLinks();
}
