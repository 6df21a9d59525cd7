/*
 * Carries one release's data into the release extension's bulk sync. The static factory reads the
 * release's link values, fixed dates, calculated interval and title. The accessors then expose
 * those values beside the flags of the validated sync request.
 */
package com.alnono.roadmap.common.handlers.sync.releases;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.joda.time.Interval;

/**
 * Per-release input to the extension sync: the linked ids, which fields to sync, and the values to
 * write. Calculated dates are the ends of the release interval in milliseconds, and any date may be null.
 */
@Immutable
public class VersionsBulkSyncRequestImpl implements VersionsBulkSyncRequest
{

    /**
     * Link values only; the link keys are not kept, and duplicate values collapse into one.
     */
    private final Set<String>                links;
    private final ValidReleaseSyncRequest syncRequest;
    private final Long startDate;
    private final Long releaseDate;
    private final String name;

    public VersionsBulkSyncRequestImpl(Set<String> links,
            ValidReleaseSyncRequest syncRequest, Long startDate, Long releaseDate, String name)
    {
        super();
        this.links = links;
        this.startDate = startDate;
        this.releaseDate = releaseDate;
        this.name = name;
        this.syncRequest = syncRequest;
    }

    @Override
    public boolean isSyncStartDate()
    {
        return syncRequest.isSyncStartDate();
    }

    @Override
    public Set<String> getExtensionLinks()
    {
        return links;
    }

    @Override
    public boolean isSyncTimeData()
    {
        // True when either date is to be synced, so a caller can skip time handling when neither
        // is.
        return syncRequest.isSyncStartDate() || syncRequest.isSyncReleaseDate();
    }

    @Override
    public boolean isTimeDataValid()
    {
        // Ok if not set, if sync is only partial!
        // Can only check feasibility when the time is synched!
        if (startDate == null || releaseDate == null)
        {
            return true;
        }
        // Example: start 1000 with release 500 is invalid, while equal values pass.
        return startDate <= releaseDate;
    }

    @Override
    public Long getStartDate()
    {
        return startDate;
    }

    @Override
    public boolean isSyncReleaseDate()
    {
        return syncRequest.isSyncReleaseDate();
    }

    @Override
    public Long getReleaseDate()
    {
        return releaseDate;
    }

    @Override
    public boolean isSyncName()
    {
        return syncRequest.isSyncName();
    }

    @Override
    public String getName()
    {
        return name;
    }

    static VersionsBulkSyncRequest create(IRelease release,
            ValidReleaseSyncRequest syncRequest, @Nullable IPlanSolution solution)
    {

        Set<String> links = getLinks(release.getExtensionLinks());

        Long startTime = null;
        if (syncRequest.isSyncStartDate())
        {
            // A fixed date wins; the calculated interval is consulted only when the release has
            // none and a plan solution exists.
            startTime = release.getFixedStartDate().orNull();
            if (startTime == null && solution != null)
            {
                Interval calculated = solution.getReleaseInterval(release.getId()).orNull();
                if (calculated != null)
                {
                    startTime = calculated.getStartMillis();
                }
            }
        }

        Long releaseTime = null;
        if (syncRequest.isSyncReleaseDate())
        {
            // Example: fixed start 100, no fixed end and a calculated interval from 50 to 300 give
            // start 100 and release 300; a date whose sync flag is off stays null.
            releaseTime = release.getFixedEndDate().orNull();
            if (releaseTime == null && solution != null)
            {
                Interval calculated = solution.getReleaseInterval(release.getId()).orNull();
                if (calculated != null)
                {
                    releaseTime = calculated.getEndMillis();
                }
            }
        }

        // The title is always captured; isSyncName is passed along unchanged through the sync
        // request.
        String name = release.getTitle();

        VersionsBulkSyncRequest instance = new VersionsBulkSyncRequestImpl(links, syncRequest,
                startTime, releaseTime, name);
        return instance;
    }

    private static Set<String> getLinks(List<IExtensionLink> extensionLinks)
    {
        Set<String> links = Sets.newHashSet();
        // A null link list gives an empty set rather than null.
        if (extensionLinks == null)
        {
            return links;
        }
        for (IExtensionLink extensionLink : extensionLinks)
        {
            links.add(extensionLink.getExtensionLink());
        }
        return links;
    }

}
