/*
 * Implements the add, set and remove operations for extension links on any extendable entity, and
 * leaves link validation and response building to subclasses. Each operation checks its arguments
 * for null and writes through the shared link persistence. Links are keyed by the entity
 * persistence's database interface class and the entity id from the context, and the result is
 * wrapped with the context's okForEntityUpdate. Adding calls onBeforeAdd first, so a subclass can
 * refuse the link or clear conflicting ones. Setting validates every link with checkLink, then
 * re-adds each link through addExtensionLink, so the onBeforeAdd rules also hold for bulk updates.
 */
package com.alnono.roadmap.common.handlers.extensionlinks;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;

import java.sql.SQLException;
import java.util.Collection;

import javax.ws.rs.core.Response;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * TPersistence supplies both the entity class passed to the hooks and the database interface class
 * under which links are stored.
 */
public abstract class BaseExtensionLinkHandler<TEntity extends IExtendable, TPersistence extends IEntityPersistence<TEntity>>
        implements SecureExtensionLinkHandler<TEntity>
{

    private static final Log         LOGGER = Log.with(BaseExtensionLinkHandler.class);

    protected final TPersistence                 persistence;
    protected final PortfolioExtensionLinkPersistence extensionLinkPersistence;

    protected BaseExtensionLinkHandler(TPersistence persistence,
            PortfolioExtensionLinkPersistence extensionLinkPersistence)
    {
        this.persistence = persistence;
        this.extensionLinkPersistence = extensionLinkPersistence;
    }

    /**
     * Invoked before link addition. Possible to remove before other links if needed.
     */
    protected abstract void onBeforeAdd(String extendableId, AddExtensionLinkRequest addRequest,
            Class<TEntity> entityClazz) throws InvalidLinkException, SQLException;

    /**
     * Invoked for each link of a set request before any link is removed or added; throws for a link
     * that onBeforeAdd would refuse.
     */
    protected void checkLink(String extendableId, AddExtensionLinkRequest addRequest, Class<TEntity> entityClazz)
            throws InvalidLinkException, SQLException
    {
    }

    /**
     * Receives every link of the request, or a single one for an add; removals build no body and
     * never call this.
     */
    protected abstract Object generateResponseEntity(EntityContext<TEntity> entityContext,
            Collection<AddExtensionLinkRequest> links) throws Exception;

    @Override
    public Response addExtensionLink(EntityContext<TEntity> entityContext, AddExtensionLinkRequest addRequest)
            throws Exception
    {
        checkNotNull(entityContext, "entityContext must not be null");
        checkNotNull(addRequest, "request must not be null");

        LOGGER.debug("received request: {}", addRequest);

        // Runs before anything is written, so an InvalidLinkException or SQLException thrown here
        // leaves the stored links unchanged.
        onBeforeAdd(entityContext.getEntityId(), addRequest, persistence.getEntityClass());

        extensionLinkPersistence
            .addExtensionLink(persistence.getDbInterfaceClass(), entityContext.getEntityId(), addRequest.getKey(),
                    addRequest.getLink());

        LOGGER.debug("update successful");

        Object response = generateResponseEntity(entityContext, addRequest);
        return entityContext.okForEntityUpdate(response);
    }

    @Override
    public Response setExtensionLinks(EntityContext<TEntity> entityContext, SetExtensionLinksRequest request)
            throws Exception
    {
        checkNotNull(entityContext, "entityContext must not be null");
        checkNotNull(request, "request must not be null");

        LOGGER.debug("received request: {}", request);

        for (AddExtensionLinkRequest link : request.getLinks())
        {
            // Every link is checked before the removal below, so one refused link aborts the whole
            // set request with nothing changed.
            checkLink(entityContext.getEntityId(), link, persistence.getEntityClass());
        }
        extensionLinkPersistence
            .removeAllExtensionLinksWhereKeyLike(persistence.getDbInterfaceClass(), entityContext.getEntityId(), "");

        for (AddExtensionLinkRequest link : request.getLinks())
        {
            // Going through addExtensionLink applies onBeforeAdd and builds a response for each
            // link; those responses are discarded, and only the one built from the full list below
            // is returned.
            addExtensionLink(entityContext, link);
        }

        LOGGER.debug("update successful");

        Object response = generateResponseEntity(entityContext, request);
        return entityContext.okForEntityUpdate(response);
    }

    @Override
    public Response removeExtensionLink(EntityContext<TEntity> entityContext, RemoveExtensionLinkRequest request)
            throws Exception
    {
        checkNotNull(entityContext, "entityContext must not be null");
        checkNotNull(request, "request must not be null");

        LOGGER.debug("received request: {}", request);

        extensionLinkPersistence
            .removeExtensionLink(persistence.getDbInterfaceClass(), entityContext.getEntityId(), request.getKey(),
                    request.getLink());

        LOGGER.debug("update successful");

        // No response body is built for a removal.
        return entityContext.okForEntityUpdate();
    }

    private Object generateResponseEntity(EntityContext<TEntity> entityContext, AddExtensionLinkRequest addRequest)
            throws Exception
    {
        // Wraps the single request in a one-element set so that subclasses handle adds and sets
        // through one method.
        return generateResponseEntity(entityContext, Sets.newHashSet(addRequest));
    }

    private Object generateResponseEntity(EntityContext<TEntity> entityContext, SetExtensionLinksRequest setRequest)
            throws Exception
    {
        return generateResponseEntity(entityContext, setRequest.getLinks());
    }
}
