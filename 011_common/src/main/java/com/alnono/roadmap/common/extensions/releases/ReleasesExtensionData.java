package com.alnono.roadmap.common.extensions.releases;

import java.util.Map;

/**
 * The data of linked versions, by link, and the errors met, by link.
 */
public interface ReleasesExtensionData {

    Map<String, Throwable> getErrorsById();

    Map<String, ReleaseExtensionLinkData> getEnrichtmentData();
}
