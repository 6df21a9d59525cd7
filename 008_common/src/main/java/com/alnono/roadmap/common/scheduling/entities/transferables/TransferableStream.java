/*
 * Snapshot of a release stream: its ordered releases, its optional later release, the ids of its
 * teams and its dynamic start flag, each read once in the constructor.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;

import java.util.List;
import java.util.Set;

class TransferableStream implements SchedulingStream {

    private String id;
    private List<TransferableRelease> releases;
    private TransferableRelease laterRelease;
    private Set<String> teams;
    private boolean dynamicStartStream;

    TransferableStream(SchedulingStream stream) {
        id = stream.getId();
        releases = Lists.newArrayList();
        for (SchedulingRelease release : stream.getReleases()) {
            releases.add(new TransferableRelease(release));
        }
        // The later release may be missing; the null check keeps it null instead of wrapping a
        // null source.
        laterRelease = stream.getLaterRelease() != null ? new TransferableRelease(stream.getLaterRelease()) : null;
        // Team ids go into a hash set, so duplicates collapse and the source order is not kept.
        teams = Sets.newHashSet(stream.getTeams());
        dynamicStartStream = stream.isDynamicStartStream();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<? extends SchedulingRelease> getReleases() {
        return releases;
    }

    @Override
    public SchedulingRelease getLaterRelease() {
        return laterRelease;
    }

    @Override
    public Set<String> getTeams() {
        return teams;
    }

    @Override
    public boolean isDynamicStartStream() {
        return dynamicStartStream;
    }
}
