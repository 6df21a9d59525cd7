/*
 * Immutable value object describing one release for a bulk version sync: its extension link
 * strings, title and optional start and release dates, with the sync flags read from the wrapped
 * ValidReleaseSyncRequest. The static create builds it from an IRelease, resolving each date only
 * when its flag is on and preferring the release's fixed date over the interval calculated in an
 * optional scheduling solution. The links set is stored exactly as passed.
 */
package com.alnono.roadmap.common.handlers.sync.releases;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionInterval;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class VersionsBulkSyncRequestImpl implements VersionsBulkSyncRequest {

    private final Set<String> links;

    private final ValidReleaseSyncRequest syncRequest;

    private final Long startDate;

    private final Long releaseDate;

    private final String name;

    public VersionsBulkSyncRequestImpl(Set<String> links, ValidReleaseSyncRequest syncRequest, Long startDate, Long releaseDate, String name) {
        this.links = links;
        this.startDate = startDate;
        this.releaseDate = releaseDate;
        this.name = name;
        this.syncRequest = syncRequest;
    }

    @Override
    public boolean isSyncStartDate() {
        return syncRequest.isSyncStartDate();
    }

    @Override
    public Set<String> getExtensionLinks() {
        return links;
    }

    @Override
    public boolean isSyncTimeData() {
        // True when either date flag is set, even if the resolved date itself is null.
        return syncRequest.isSyncStartDate() || syncRequest.isSyncReleaseDate();
    }

    @Override
    public boolean isTimeDataValid() {
        // Dates are compared only when both are present; a missing date counts as valid. Start 100
        // and release 100 gives true, start 200 and release 100 gives false.
        if(startDate != null && releaseDate != null) {
            return startDate <= releaseDate;
        }

        return true;
    }

    @Override
    public Long getStartDate() {
        return startDate;
    }

    @Override
    public boolean isSyncReleaseDate() {
        return syncRequest.isSyncReleaseDate();
    }

    @Override
    public Long getReleaseDate() {
        return releaseDate;
    }

    @Override
    public boolean isSyncName() {
        return syncRequest.isSyncName();
    }

    @Override
    public String getName() {
        return name;
    }

    static VersionsBulkSyncRequest create(IRelease release, ValidReleaseSyncRequest syncRequest, @Nullable RestSchedulingSolution solution) {
        Set<String> links = getLinks(release.getExtensionLinks());


        // The interval stays null without a solution, and the lookup can also return null for a
        // release the solution did not schedule.
        RestSolutionInterval releaseInterval = null;
        if(solution != null) {
            releaseInterval = solution.getCalculatedReleaseInterval(release.getId());
        }
        Long startTime = null;
        // When the flag is off the start time stays null even if the release has a fixed start
        // date. A fixed start date wins; the calculated interval start is used only when there is
        // none.
        if(syncRequest.isSyncStartDate()) {
            startTime = release.getFixedStartDate().orNull();
            if (startTime == null  && solution != null && releaseInterval != null && releaseInterval.getStart() != null) {
                startTime = releaseInterval.getStart();
            }
        }
        Long releaseTime = null;
        if(syncRequest.isSyncReleaseDate()) {
            // Same precedence as the start date: fixed end date first, then the calculated
            // interval end.
            releaseTime = release.getFixedEndDate().orNull();
            if (releaseTime == null && solution != null && releaseInterval != null && releaseInterval.getEnd() != null) {
                releaseTime = releaseInterval.getEnd();
            }
        }

        // The title is always copied, whatever isSyncName says; the consumer decides whether to
        // use it.
        String name = release.getTitle();

        VersionsBulkSyncRequest instance = new VersionsBulkSyncRequestImpl(links, syncRequest, startTime, releaseTime, name);
        return instance;
    }

    /**
     * A null list yields an empty set; duplicate link strings collapse into one entry and list
     * order is not kept.
     */
    private static Set<String> getLinks(List<IExtensionLink> extensionLinks) {
        Set<String> links = Sets.newHashSet();
        if(extensionLinks == null) {
            return links;
        }
        for (IExtensionLink extensionLink : extensionLinks) {
            links.add(extensionLink.getExtensionLink());
        }
        return links;
    }
}
