/*
 * Exposes the links of a release under /releases/{id}/links. All request handling comes from the
 * generic base class, which is given a secured handler. ReleaseExtensionLinkHandler builds that
 * handler from the handler factory, the release and link persistences and the release and version
 * extensions.
 */
package com.alnono.roadmap.common.rest.services.releases.links;

import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.handlers.releases.link.ReleaseExtensionLinkHandler;
import com.alnono.roadmap.common.rest.services.extensionlinks.BaseExtendableExtensionLinkRestService;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Adds, replaces and removes the links of a release to versions of the host.
 */
@Path("/releases/{id}/links")
@Component
public class ReleaseExtensionLinkService extends BaseExtendableExtensionLinkRestService<IRelease> {

    /**
     * Spring supplies the five collaborators through this constructor; none is stored in this
     * class.
     */
    @Autowired
    public ReleaseExtensionLinkService(SecuredInvocationHandlerFactory handlerFactory, PortfolioReleasePersistence releasePersistence,
            PortfolioExtensionLinkPersistence extensionLinkPersistence, ReleaseExtension releaseExtension,
            VersionExtension versionExtension) {
        // The super call must come first, so the secured handler is built inline from the
        // arguments and handed straight to the base class.
        super(ReleaseExtensionLinkHandler.createSecureReleaseExtensionLinkService(handlerFactory, releasePersistence, extensionLinkPersistence, releaseExtension, versionExtension));
    }
}
