/*
 * Version extension with no version store: findVersions returns ListVersionResult.EMPTY for any
 * arguments, createVersion always throws, and getProjectIdForVersion returns null for every id.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.versions.CreateVersionRequest;
import com.alnono.roadmap.common.extensions.versions.ListVersionResult;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Component;

@Component
public class TestServerVersionExtension implements VersionExtension {

    @Override
    public ListVersionResult findVersions(Long projectId, String searchString, Set<Long> excludedVersions, Integer maxResults) {
        return ListVersionResult.EMPTY;
    }

    @Override
    public Long createVersion(@Nonnull CreateVersionRequest request) throws Exception {
        // Thrown before the request is read, so even a null request gets this RuntimeException
        // rather than a NullPointerException.
        throw new RuntimeException("Unable to create version without JIRA");
    }

    @Override
    public Long getProjectIdForVersion(Long version) {
        return null;
    }
}
