/*
 * Defines the stream operations for a plan together with their access annotations, then implements
 * them in Impl. getAllStreams is marked for plan-read access. The writes are marked for plan-user
 * access with incrementPlanVersion On and incrementEntityVersion Off, and callers reach Impl
 * through a proxy built from this interface. Impl loads streams with their releases and enriches
 * release extension links before returning or changing them. It switches the plan's release mode
 * and delegates adding and ranking to SubCollectionUtils, with a callback that validates teams and
 * stores team assignments.
 */
package com.alnono.roadmap.common.rest.services.streams;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IReleaseExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.StreamToTeamSql;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionsDataRetrieval;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.releases.RestStreamCreationResult;
import com.alnono.roadmap.common.rest.services.streams.teams.TeamsAvailableValidator;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

public interface PlanStreamServiceHandler {

    @AuthorizedPlanReadAccess
    Response getAllStreams(EntityContext<IPlan> entityContext) throws Exception;

    /**
     * Unlike the other three write operations, this one does not set entityNeeded.
     */
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.On)
    Response deleteLastStream(EntityContext<IPlan> entityContext, Boolean deleteReleases) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.On)
    Response addFirstReleaseStream(EntityContext<IPlan> entityContext, String mode, RestStream newStream)
            throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.On)
    Response addStreamToPlan(EntityContext<IPlan> entityContext, RestStream newStream) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.On)
    Response rankStream(EntityContext<IPlan> entityContext, RestRank rank) throws Exception;

    /**
     * Holds only final references set in the constructor and keeps no per-request state between
     * calls.
     */
    class Impl implements PlanStreamServiceHandler {

        private final PortfolioPlanPersistence planPersistence;
        private final PortfolioStreamPersistence streamPersistence;
        private final PortfolioReleasePersistence releasePersistence;
        private final ReleaseExtensionsDataRetrieval releaseDataEnrichment;
        private final TeamsAvailableValidator teamsAvailableValidator;
        private final SubCollectionUtils subCollectionUtils;
        private final StreamToTeamSql streamToTeamSql;
        
        /**
         * Several arguments are used only to build helpers and are not kept as fields.
         * teamPersistence goes into the team validator, and workItemPersistence into
         * SubCollectionUtils. The index goes into StreamToTeamSql, and activeObjectsUtilities into
         * both of those helpers.
         */
        public Impl(PersistenceIndex persistenceIndex, ActiveObjectsUtilities activeObjectsUtilities,
        		PortfolioPlanPersistence planPersistence, PortfolioStreamPersistence streamPersistence,
				PortfolioReleasePersistence releasePersistence, PortfolioTeamPersistence teamPersistence,
				PortfolioWorkItemPersistence workItemPersistence, ReleaseExtensionsDataRetrieval releaseDataEnrichment) {
            this.planPersistence = planPersistence;
            this.streamPersistence = streamPersistence;
            this.releasePersistence = releasePersistence;
            this.teamsAvailableValidator = new TeamsAvailableValidator(teamPersistence);
            this.releaseDataEnrichment = releaseDataEnrichment;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
            this.streamToTeamSql = new StreamToTeamSql(persistenceIndex, activeObjectsUtilities);
        }

        @Override
        public Response deleteLastStream(EntityContext<IPlan> entityContext, Boolean deleteReleases) throws Exception {
            List<IStream> streamsInPlan = streamPersistence.listCustomWithReleases(entityContext.getEntityId());
            enrichReleaseData(streamsInPlan);
            if (streamsInPlan.size() != 1) {
                return ResponseBuilder.badRequest(RestMessaging.error("more than one stream in this plan"));
            }
            IStream defaultStream = streamsInPlan.get(0);
            // A null deleteReleases counts as false, so releases are deleted only on an explicit
            // true. Each release is deleted by id, one at a time, before the stream is reset.
            if (Boolean.TRUE.equals(deleteReleases)) {
                for (IRelease release : defaultStream.getReleases()) {
                    releasePersistence.delete(release.getId(), false);
                }
            }
            // Release mode is switched off, and the single stream gets a fixed title, short name
            // and colour before it is persisted. The response carries the stored stream returned
            // by persist, not the in-memory one.
            planPersistence.setReleaseMode(entityContext.getEntityId(), false);
            defaultStream.setTitle("Default Stream");
            defaultStream.setShortName("D");
            defaultStream.setColor("#3b7fc4");
            defaultStream = streamPersistence.persist(defaultStream, true);
            return entityContext.ok(new ModificationResult(defaultStream));
        }

        // Enriches each release's extension links; links without enrichment data are removed from the release.
        private void enrichReleaseData(List<IStream> streams) throws Exception {
            // The enrichment map is fetched in one call for all releases. A release shared by
            // several streams appears once in the set, so it is enriched only once.
            Set<IRelease> releases = extractReleases(streams);
            Map<IRelease, Set<ReleaseExtensionLinkData>> enrichmentData = releaseDataEnrichment.getExtensionLinkData(releases);

            for (IRelease release : releases) {
                // A release absent from the map gets null here. Since nothing can then match, it
                // loses every extension link.
                Set<ReleaseExtensionLinkData> linkData = enrichmentData.get(release);
                List<IReleaseExtensionLink> unenrichableExtensionLinks = Lists.newArrayList();
                // Each link takes the first data entry whose link equals its own extension link.
                // For example, links A and B with data only for A leave A enriched and B removed.
                for (IExtensionLink uncast : release.getExtensionLinks()) {
                    IReleaseExtensionLink link = (IReleaseExtensionLink) uncast;
                    boolean enriched = false;
                    if (linkData != null) {
                        for (ReleaseExtensionLinkData linkEnrichment : linkData) {
                            if (link.getExtensionLink().equals(linkEnrichment.getLink())) {
                                link.enrich(linkEnrichment);
                                enriched = true;
                                break;
                            }
                        }
                    }
                    if (!enriched) {
                        unenrichableExtensionLinks.add(link);
                    }
                }
                // Removal happens after the loop over getExtensionLinks, so the collection is not
                // changed while it is being iterated.
                for (IReleaseExtensionLink unenrichableLink : unenrichableExtensionLinks) {
                    release.removeExtensionLink(unenrichableLink);
                }
            }
        }

        /**
         * Collects the later release and the listed releases of every stream into one hash set, so
         * duplicates collapse.
         */
        private Set<IRelease> extractReleases(List<IStream> streams) {
            Set<IRelease> releases = Sets.newHashSet();
            for (IStream stream : streams) {
                releases.add(stream.getLaterRelease());
                releases.addAll(stream.getReleases());
            }
            return releases;
        }

        @Override
        public Response getAllStreams(EntityContext<IPlan> entityContext) throws Exception {
            // Streams are enriched before conversion, so the RestStream copies carry only enriched
            // extension links. The list is returned as an array.
            List<IStream> streams = streamPersistence.listCustomWithReleases(entityContext.getEntityId());
            enrichReleaseData(streams);
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestStream.class, IStream.class, streams), RestStream.class));
        }

        @Override
        public Response addFirstReleaseStream(EntityContext<IPlan> entityContext, String mode, RestStream newStream)
                throws Exception {
        	// mode is compared with "move".equals, so a null mode raises no exception here and
        	// falls through to the unknown-mode branch.
        	if ("move".equals(mode)) {
                List<IStream> streamsInPlan = streamPersistence.listCustomWithReleases(entityContext.getEntityId());
                enrichReleaseData(streamsInPlan);
                // "move" needs exactly one existing stream to convert. Otherwise, before release
                // mode is touched, the response names the count, for example "Unexpected number of
                // streams in plan ('2')."
                if (streamsInPlan.size() != 1) {
                    return ResponseBuilder.badRequest(RestMessaging.error("Unexpected number of streams in plan ('"
                            + streamsInPlan.size() + "')."));
                }

                planPersistence.setReleaseMode(entityContext.getEntityId(), true);

                // The existing stream is kept and renamed from the request, taking only the title
                // and short name from newStream. Its order range identifier becomes "plan-" plus
                // the plan id, for example "plan-42".
                IStream defaultStream = streamsInPlan.get(0);
                defaultStream.setTitle(newStream.getTitle());
                defaultStream.setShortName(newStream.getShortName());
                defaultStream.setOrderRangeIdentifier("plan-" + entityContext.getEntityId());
                defaultStream = streamPersistence.persist(defaultStream, true);
                return entityContext.ok(new ModificationResult(defaultStream));
        	} else if ("keep".equals(mode)) {
        		// Teams are checked before release mode is switched on, so an invalid team set is
        		// rejected without leaving the plan in release mode. A null team set is checked as
        		// empty.
        		Optional<String> error = teamsAvailableValidator.tryGetErrorResponse(
        				Objects.firstNonNull(newStream.getTeams(), Sets.newHashSet()));
        		if (error.isPresent()) {
        			return ResponseBuilder.badRequest(RestMessaging.error(error.get()));
        		}
        		planPersistence.setReleaseMode(entityContext.getEntityId(), true);
        		// The new stream is then added through the same path as a plain add, which repeats
        		// the team check in preOperationChecks.
        		return addStreamToPlan(entityContext, newStream);
        	} else {
                return ResponseBuilder.badRequest(RestMessaging.error("unknown stream creation mode '" + mode + "'"));
        	}
        }
        
        @Override
        public Response addStreamToPlan(EntityContext<IPlan> entityContext, final RestStream newStream) throws Exception {
            // SubCollectionUtils runs the generic add under the parent link "plan". The anonymous
            // adapter supplies the stream-specific steps: the team check, linking to the plan,
            // persisting, team assignment, reloading by id and the result type.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOStream.class, "plan", newStream,
                    new SubCollectionUtilsCallback.Adapter<IPlan, IStream, RestStream>() {
                        @Override
                        public Response preOperationChecks() throws Exception {
                            // Returns a bad request when the teams fail validation, and null when
                            // there is no error.
                            Optional<String> error = teamsAvailableValidator.tryGetErrorResponse(
                                    Objects.firstNonNull(newStream.getTeams(), Sets.newHashSet()));
                            if (error.isPresent()) {
                                return ResponseBuilder.badRequest(RestMessaging.error(error.get()));
                            }
                            return null;
                        }

                        @Override
                        public void setParent(IPlan parent, IStream entity) {
                            entity.setPlan(parent);
                        }

                        @Override
                        public IStream persist(IStream entity) throws Exception {
                            return streamPersistence.persist(entity);
                        }

                        // Team assignments need the stored stream's id, so they are written from
                        // the persisted entity. An empty or missing team list writes nothing.
                        @Override
                        public void afterPostPersisting(RestStream restEntity, IStream entity) throws Exception {
                            if (newStream.getTeams() != null && newStream.getTeams().size() > 0) {
                                streamToTeamSql.setTeamAssignment(entity.getId(), newStream.getTeams());
                            }
                        }

                        @Override
                        public IStream get(String id) throws Exception {
                            return streamPersistence.get(id);
                        }

                        // Builds a RestStreamCreationResult rather than a plain ModificationResult
                        // from the stored stream.
                        @Override
                        public ModificationResult buildModificationResult(IStream stored) throws Exception {
                            return new RestStreamCreationResult(stored);
                        }
                    });
        }

        /**
         * Ranking uses the same parent link "plan" and the stream persistence, and the rank body
         * is passed on unchanged.
         */
        @Override
        public Response rankStream(EntityContext<IPlan> entityContext, RestRank rank) throws Exception {
            return subCollectionUtils.rankEntity(entityContext, AOStream.class, streamPersistence, "plan", rank);
        }
    }
}
