/*
 * Pushes release data from a plan to linked external versions. syncReleases validates the request
 * and loads each requested release with its stored extension links. It reports duplicate links
 * across those releases, then builds one bulk sync request per release and hands it to the release
 * extension. The plan's calculated solution is looked up once and shared by all per-release
 * requests, supplying dates where a release has none fixed. Global warnings and per-release
 * results are combined into one SyncOperationResult whose items follow the order in which releases
 * were loaded.
 */
package com.alnono.roadmap.common.handlers.sync.releases;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseSyncResult;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.SyncOperationResult;
import com.alnono.roadmap.common.handlers.sync.SyncUtils;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinkResponse;
import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReleaseSyncServiceHandlerImpl implements ReleaseSyncServiceHandler
{

    private static final Log LOGGER = Log.with(ReleaseSyncServiceHandlerImpl.class);

    /**
     * Message key of the single warning added when one or more requested releases do not exist.
     */
    private static final String MST_RELEASE_NOT_FOUND = "release-not-found";

    private final PortfolioReleasePersistence releasePersistence;
    private final PortfolioExtensionLinkPersistence linkPersistence;
    private final ReleaseExtension                    releaseExtension;
    private final Scheduling scheduling;

    ReleaseSyncServiceHandlerImpl(
        PortfolioReleasePersistence releasePersistence,
        PortfolioExtensionLinkPersistence linkPersistence,
        ReleaseExtension releaseExtension,
        Scheduling scheduling)
    {
        this.scheduling = scheduling;
        this.releasePersistence = releasePersistence;
        this.linkPersistence = linkPersistence;
        this.releaseExtension = releaseExtension;
    }

    @Override
    public SyncOperationResult syncReleases(EntityContext<IPlan> entityContext,
            ReleaseSyncConfiguration rawConfig) throws Exception
    {
        ValidReleaseSyncRequest config = ValidatedReleaseSyncRequestImpl.validate(rawConfig).orNull();
        // Returns before the plan solution or any release is loaded.
        if (config == null)
        {
            LOGGER.debug("nothing to do for request configuration");
            return SyncOperationResult.EMPTY;
        }
        // Absent when the plan has no calculation or the calculation has no solution; the
        // per-release requests then carry only fixed dates.
        Optional<IPlanSolution> maybePlanSolution = tryGetPlanSolution(entityContext.getEntityId());

        // load release ids
        List<String> releaseIds = config.getReleaseIds();
        List<ViolationMessage> violationMessages = Lists.newArrayList();

        // load releases
        List<IRelease> releases = Lists.newArrayList();
        // Example: for ids a, b and c with a and c missing, one release-not-found warning is
        // recorded and only b is synced.
        boolean releaseNotFoundWarningAdded = false;
        for (String releaseId : releaseIds)
        {
            IRelease persistedRelease = releasePersistence.get(releaseId);
            if (persistedRelease == null)
            {
                LOGGER.debug("no release found for id {}", releaseId);
                if (!releaseNotFoundWarningAdded)
                {
                    violationMessages.add(new ViolationMessage.Impl("warning", MST_RELEASE_NOT_FOUND));
                    releaseNotFoundWarningAdded = true;
                }
                continue;
            }

            // The links must be attached here, because both the duplicate check and the bulk
            // request read them from the release.
            RestRelease release = setExtensionLinks(persistedRelease);
            releases.add(release);
        }

        DuplicateReleaseLinkDetailsProvider detailsProvider = new DuplicateReleaseLinkDetailsProvider(releaseExtension);
        // Duplicate-link findings join the global violations alongside the missing-release warning
        // and do not stop the sync.
        violationMessages.addAll(SyncUtils.checkForDuplicateReleaseLinks(releases, detailsProvider));

        // Insertion order keeps results in load order; an id requested twice is synced twice, and
        // its entry holds the later result at the first position.
        LinkedHashMap<String, ReleaseSyncResult> releaseSyncResults = Maps.newLinkedHashMap();

        // sync data
        for (IRelease release : releases)
        {
            VersionsBulkSyncRequest versionsBulkSyncRequest =
                    VersionsBulkSyncRequestImpl.create(release, config, maybePlanSolution.orNull());

            ReleaseSyncResult bulkSyncResult = releaseExtension.synchronizeReleaseData(versionsBulkSyncRequest);
            releaseSyncResults.put(release.getId(), bulkSyncResult);
        }

        return createResponse(releaseSyncResults, violationMessages);
    }

    private SyncOperationResult createResponse(LinkedHashMap<String, ReleaseSyncResult> releaseSyncResults,
                                               List<ViolationMessage> globalViolations) {
        Map<String, List<ViolationMessage>> itemViolations = extractItemViolations(releaseSyncResults);
        List<String> items = Lists.newArrayList(releaseSyncResults.keySet());

        return new SyncOperationResult.Impl(globalViolations, itemViolations, items);
    }

    /**
     * Per-release violations are copied as the extension returned them, keyed by release id.
     */
    private Map<String, List<ViolationMessage>> extractItemViolations(LinkedHashMap<String, ReleaseSyncResult> releaseSyncResults) {
        Map<String, List<ViolationMessage>> violationMap = Maps.newHashMap();
        for (Map.Entry<String, ReleaseSyncResult> entry : releaseSyncResults.entrySet()) {
            violationMap.put(entry.getKey(), entry.getValue().getViolationMessages());
        }
        return violationMap;
    }

    private Optional<IPlanSolution> tryGetPlanSolution(String planId) {
        Calculation calculation = scheduling.getSolutionForPlan(planId).orNull();
        if (calculation == null) {
            return Optional.absent();
        }

        return Optional.fromNullable(calculation.getPlanSolution());
    }

    private RestRelease setExtensionLinks(IRelease persistedRelease) throws SQLException
    {
        // add extension link data
        RestRelease release = new RestRelease(persistedRelease);
        List<? extends IExtensionLink> links =
            linkPersistence.getLinksForTarget(AORelease.class, release.getId());

        // A null link list yields a release with no links, which later gives an empty link set in
        // the bulk request.
        if (links == null)
        {
            return release;
        }

        for (IExtensionLink link : links)
        {
            release.addExtensionLink(new RestReleaseExtensionLinkResponse(link.getExtensionKey(),
                    link.getExtensionLink()));
        }
        return release;
    }

    public static ReleaseSyncServiceHandler createInstance(PortfolioReleasePersistence releasePersistence,
            PortfolioExtensionLinkPersistence linkPersistence, ReleaseExtension releaseExtension,
            Scheduling scheduling)
    {
        // Public factory, since the constructor is package-private.
        ReleaseSyncServiceHandler instance = new ReleaseSyncServiceHandlerImpl(
                releasePersistence, linkPersistence, releaseExtension, scheduling);
        return instance;
    }

}
