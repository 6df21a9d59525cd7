package com.alnono.roadmap.common.data.entities.releases;

import com.alnono.util.IIdentifiable;

import java.util.List;
import java.util.Set;

/**
 * A stream with its releases in order and the release that takes everything later.
 */
public interface SchedulingStream extends IIdentifiable {

    List<? extends SchedulingRelease> getReleases();

    SchedulingRelease getLaterRelease();

    Set<String> getTeams();

    boolean isDynamicStartStream();
}
