/*
 * REST resource at /releases that reuses BaseOperationsService with release persistence. transform
 * builds a RestRelease from the entity and copies over each extension link as a key and link pair.
 * update copies fields from the REST object onto the entity, either fully or only where a value is
 * supplied. It treats a fixed start date and a delta start date as mutually exclusive.
 */
package com.alnono.roadmap.common.rest.services.releases;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinkResponse;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/releases")
@Component
public class ReleaseService extends BaseOperationsService<IRelease, RestRelease> {

    @Autowired
    public ReleaseService(SecuredInvocationHandlerFactory handlerFactory, PortfolioReleasePersistence releasePersistence) {
        super(RestRelease.class, releasePersistence, handlerFactory);
    }

    @Override
    protected RestRelease transform(IRelease entity, boolean includeReplanningData) {
        RestRelease release = new RestRelease(entity);
        // Each extension link is added in the entity's own order. An entity with no links gives a
        // release with none added.
        for (IExtensionLink link : entity.getExtensionLinks()) {
            release.addExtensionLink(new RestReleaseExtensionLinkResponse(link.getExtensionKey(), link.getExtensionLink()));
        }
        return release;
    }

    @Override
    protected Response update(RestRelease source,
            IRelease target,
            boolean allowNull) {
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }

        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }

        // Supplying one start date clears the other on the target. If both are present, the delta
        // block runs last, so the target ends with the delta set and the fixed start null. With
        // allowNull and neither present, both are set to null.
        if (allowNull || source.getFixedStartDate().isPresent()) {
            target.setFixedStartDate(source.getFixedStartDate().orNull());
            if (source.getFixedStartDate().isPresent()) {
                target.setDeltaStartDate(null);
            }
        }

        if (allowNull || source.getDeltaStartDate().isPresent()) {
            target.setDeltaStartDate(source.getDeltaStartDate().orNull());
            if (source.getDeltaStartDate().isPresent()) {
                target.setFixedStartDate(null);
            }
        }

        // -1 is treated like null and clears the fixed end date. Unlike the start dates, the end
        // date has no delta counterpart to reset.
        if (allowNull || source.getFixedEndDate().isPresent()) {
            Long val = source.getFixedEndDate().orNull();
            if (val == null || val == -1) {
                val = null;
            }
            target.setFixedEndDate(val);
        }

        // The primary version follows the same rule: it is copied when non-null, or always when
        // allowNull is true.
        if (allowNull || source.getPrimaryVersion() != null) {
            target.setPrimaryVersion(source.getPrimaryVersion());
        }

        // Always returns null, because no field combination is rejected.
        return null;
    }
}
