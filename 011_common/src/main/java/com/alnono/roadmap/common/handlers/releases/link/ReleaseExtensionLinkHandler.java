/*
 * Specializes the extension-link handler for releases, where a link value is a version id and the
 * only accepted key is "release". Before a link is added, any existing link on the same release
 * whose version belongs to the same project as the new version is removed. The version extension
 * is used to resolve those projects. Responses list each requested link enriched with data from
 * the release data retrieval, skipping links that yield no data. Instances are built through the
 * static factory, which wraps the handler in a secured proxy.
 */
package com.alnono.roadmap.common.handlers.releases.link;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionsDataRetrieval;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.handlers.extensionlinks.AddExtensionLinkRequest;
import com.alnono.roadmap.common.handlers.extensionlinks.BaseExtensionLinkHandler;
import com.alnono.roadmap.common.handlers.extensionlinks.InvalidLinkException;
import com.alnono.roadmap.common.handlers.extensionlinks.SecureExtensionLinkHandler;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinkResponse;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinks;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class ReleaseExtensionLinkHandler extends BaseExtensionLinkHandler<IRelease, PortfolioReleasePersistence> {
    private static final Log LOGGER = Log.with(ReleaseExtensionLinkHandler.class);

    private final ReleaseExtensionsDataRetrieval releaseDataEnrichment;
    /**
     * Same instance the superclass stores, kept in a private field for the conflict lookup and
     * removal in onBeforeAdd.
     */
    private final PortfolioExtensionLinkPersistence extensionLinkPersistence;
    /**
     * May be null, in which case project conflicts are not resolved and any link with the right
     * key is accepted.
     */
    private final VersionExtension versionExtension;

    ReleaseExtensionLinkHandler(PortfolioReleasePersistence releasePersistence,
                                PortfolioExtensionLinkPersistence extensionLinkPersistence,
                                VersionExtension releaseExtension,
                                ReleaseExtensionsDataRetrieval releaseDataEnrichment) {
        super(releasePersistence, extensionLinkPersistence);
        this.extensionLinkPersistence = extensionLinkPersistence;
        this.versionExtension = releaseExtension;
        this.releaseDataEnrichment = releaseDataEnrichment;
    }

    @Override
    protected void onBeforeAdd(String extendableId, AddExtensionLinkRequest addRequest, Class<IRelease> entityClazz)
            throws InvalidLinkException, SQLException {
        String key = addRequest.getKey();
        // Comparing from the literal side also refuses a null key, with the same exception.
        if (!"release".equals(key)) {
            LOGGER.warn("encountered illegal link key for release: %s", key);
            throw new InvalidLinkException();
        }

        if (versionExtension == null) {
            // we cannot remove project conflicts in this case
            return;
        }

        // Reads the links already stored on this release; with none, there is nothing to conflict
        // with.
        List<? extends IExtensionLink> linksOnItem = extensionLinkPersistence.getLinksForTarget(AORelease.class, extendableId);
        if (linksOnItem == null || linksOnItem.size() == 0) {
            return;
        }

        String requestedVersionId = addRequest.getLink();
        Long projectOfVersion = getProjectIdForVersionId(requestedVersionId);
        if (projectOfVersion == null) {
            // cannot do anything here
            return;
        }

        // Example: the release links version 10 (project 1) and version 20 (project 2); adding
        // version 11 of project 1 removes the link to 10 and keeps 20. Re-adding version 10 itself
        // also removes its old link, since it matches its own project, and the base handler then
        // stores it again.
        for (IExtensionLink link : linksOnItem) {
            Long projectOfLink = getProjectIdForVersionId(link.getExtensionLink());
            if (projectOfLink != null && projectOfLink.equals(projectOfVersion)) {
                LOGGER.info("Removing conflicting link for project id " + projectOfLink);
                extensionLinkPersistence.removeExtensionLink(AORelease.class, extendableId, link.getExtensionKey(), link.getExtensionLink());
            }
        }
    }

    /**
     * Returns null for a null id, a non-numeric id such as "abc", or any failure from the version
     * extension, so callers treat all of these as an unknown project.
     */
    private Long getProjectIdForVersionId(String versionId) {
        if (versionId == null) {
            return null;
        }

        try {
            Long longVersionId = Long.parseLong(versionId);
            return versionExtension.getProjectIdForVersion(longVersionId);
        } catch (Exception ex) {
            LOGGER.warn("Unable to get project if for version '" + versionId + "'", ex);
            return null;
        }
    }

    @Override
    protected Object generateResponseEntity(EntityContext<IRelease> entityContext,
                                            Collection<AddExtensionLinkRequest> links) throws Exception {
        List<RestReleaseExtensionLinkResponse> enrichedLinks = Lists.newArrayList();
        // Links whose enrichment yields null are left out, so the response can hold fewer entries
        // than the request.
        for (AddExtensionLinkRequest link : links) {
            RestReleaseExtensionLinkResponse response =
                    createEnrichedLink(releaseDataEnrichment, link.getKey(), link.getLink());
            if (response != null) {
                enrichedLinks.add(response);
            }
        }
        return new RestReleaseExtensionLinks(enrichedLinks);
    }

    public static SecureExtensionLinkHandler<IRelease> createSecureReleaseExtensionLinkService(
            SecuredInvocationHandlerFactory handlerFactory,
            PortfolioReleasePersistence releasePersistence,
            PortfolioExtensionLinkPersistence extensionLinkPersistence,
            ReleaseExtension releaseExtension,
            VersionExtension versionExtension) {
        LOGGER.debug("create new instance");
        // The release persistence is handed to the proxy factory along with the handler; the
        // constructor is package-private, so code outside this package obtains handlers here.
        return handlerFactory.<SecureExtensionLinkHandler>createProxy(SecureExtensionLinkHandler.class,
                new ReleaseExtensionLinkHandler(releasePersistence, extensionLinkPersistence, versionExtension,
                        ReleaseExtensionsDataRetrieval.create(releaseExtension)),
                releasePersistence);
    }

    @Nullable
    public static RestReleaseExtensionLinkResponse createEnrichedLink(ReleaseExtensionsDataRetrieval releaseDataEnrichment,
                                                                       String key, String value) throws Exception {
        RestReleaseExtensionLinkResponse link = new RestReleaseExtensionLinkResponse(key, value);
        // The response object is built before the lookup but is returned only when data exists; a
        // null result tells the caller to drop the link.
        ReleaseExtensionLinkData data = releaseDataEnrichment.getExtensionLinkDataForSingleLink(value);
        if(data == null){
            return null;
        }
        link.enrich(data);
        return link;
    }
}
