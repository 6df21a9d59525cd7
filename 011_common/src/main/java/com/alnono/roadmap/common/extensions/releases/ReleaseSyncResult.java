package com.alnono.roadmap.common.extensions.releases;

import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;

import java.util.List;

/**
 * The problems met while writing release data to linked versions.
 */
public interface ReleaseSyncResult {

    List<ViolationMessage> getViolationMessages();
}
