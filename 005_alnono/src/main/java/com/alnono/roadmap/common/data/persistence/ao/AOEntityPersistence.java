package com.alnono.roadmap.common.data.persistence.ao;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.CommonSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A partial implementation of IEntityPersistence.
 * 
 * @param <TEntityInterface>
 *            the entity interface type
 * @param <TAOInterface>
 *            the active objects database type
 */
public abstract class AOEntityPersistence<TEntityInterface extends IIdentifiable, TAOInterface extends AOIdentifiable> implements
        IEntityPersistence<TEntityInterface> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AOEntityPersistence.class);

    /**
     * Shared by all subclasses. entityClazz is the interface type, and aoClazz is the Active
     * Objects row type used for every query.
     */
    private final ActiveObjectsUtilities utils;
    private final CommonSQL commonSQL;
    private final Class<TEntityInterface> entityClazz;
    private final Class<TAOInterface> aoClazz;

    /**
     * Default constructor.
     * 
     * @param utils
     *            persistence utility methods
     * @param entityClazz
     *            the entity class at its highest level - the interface
     * @param aoClazz
     *            the internal database class
     */
    public AOEntityPersistence(ActiveObjectsUtilities utils, Class<TEntityInterface> entityClazz, Class<TAOInterface> aoClazz) {
        this.utils = utils;
        this.commonSQL = new CommonSQL(utils);
        this.entityClazz = entityClazz;
        this.aoClazz = aoClazz;
    }

    /**
     * Called after a new entity has been persisted.
     * 
     * @param artifact
     *            the persisted entity
     * @exception PersistenceException
     *                if the post-processing fails
     */
    @Override
    public void onAfterCreate(TEntityInterface artifact) throws PersistenceException {
        // Subclasses override if needed.
    }

    /**
     * Called before a new entity is persisted.
     * 
     * @param modelObject
     *            the entity about to be created
     * @exception PersistenceException
     *                if the pre-processing fails
     */
    protected void onBeforeCreate(@SuppressWarnings("unused") TEntityInterface modelObject) throws PersistenceException {
        // Subclasses override if needed.
    }

    /**
     * Implement this method to locate the entity and plan info for an entity.
     * 
     * @param id
     *            id of the entity.
     * @return the entity info, null if there is no entity with the id.
     * @throws SQLException
     *             if the lookup fails
     */
    @Override
    public EntityInfo getEntityInfo(String id) throws SQLException {
        // Subclasses that support the lookup must override this; otherwise it always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * The infos of the entities that exist, one lookup per id.
     */
    @Override
    public List<EntityInfo> getEntityInfos(Collection<String> ids) throws SQLException {
        List<EntityInfo> retVal = Lists.newArrayList();
        for (String id : ids) {
            EntityInfo info = getEntityInfo(id);
            if (info != null) {
                retVal.add(info);
            }
        }
        return retVal;
    }

    protected ActiveObjectsUtilities getUtils() {
        return utils;
    }

    protected Class<TAOInterface> getAoClazz() {
        return aoClazz;
    }

    @Override
    public Class<TEntityInterface> getEntityClass() {
        return entityClazz;
    }

    @Override
    public Class<?> getDbInterfaceClass() {
        return aoClazz;
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IEntityPersistence.class;
    }

    @Override
    public TEntityInterface get(String id) throws PersistenceException {

        Long now = System.currentTimeMillis();
        return utils.get(aoClazz, id);
    }

    @Override
    public TEntityInterface persist(TEntityInterface entity) throws PersistenceException {
        // A plain persist bumps the version and is not silent. persistSilent also bumps it but
        // passes silent true to the utils.
        return persistInternal(entity, true, false);
    }

    @Override
    public TEntityInterface persistSilent(TEntityInterface entity) throws PersistenceException {
        return persistInternal(entity, true, true);
    }

    @Override
    public TEntityInterface persist(TEntityInterface entity, boolean incrementVersions) throws PersistenceException {
        return persistInternal(entity, incrementVersions, false);
    }

    /**
     * The null checks let a null entity pass straight to utils.persist with no version change and
     * no hooks.
     */
    private TEntityInterface persistInternal(TEntityInterface entity, boolean incrementVersions, boolean silent) throws PersistenceException {
        Long now = System.currentTimeMillis();
        if (entity != null && incrementVersions) {
            // A first save gets version 0; a stored version 4 becomes 5.
            Long version = entity.getVersion() != null ? entity.getVersion() + 1 : 0;
            entity.setVersion(version);
        }
        Long versioning = (System.currentTimeMillis() - now);

        now = System.currentTimeMillis();
        // An entity without an id is new, so the create hooks run only then.
        if (entity != null && entity.getId() == null) {
            onBeforeCreate(entity);
        }
        Long onBefCreate = (System.currentTimeMillis() - now);

        now = System.currentTimeMillis();
        // The transformer delegates to the subclass transform, which copies the entity's values
        // onto the database row.
        TEntityInterface retVal = utils.persist(entityClazz, aoClazz, entity, new AOTransformer<TEntityInterface, TAOInterface>() {
            @Override
            public void copyValues(TEntityInterface source, TAOInterface target) throws Exception {
                AOEntityPersistence.this.transform(source, target);
            }
        }, silent);
        Long persist = (System.currentTimeMillis() - now);

        now = System.currentTimeMillis();
        // The test reads the id of the passed entity, while the hook receives retVal, the value
        // returned by utils.persist.
        if (entity != null && entity.getId() == null) {
            onAfterCreate(retVal);
        }
        Long onAftCreate = (System.currentTimeMillis() - now);

        now = System.currentTimeMillis();
        Long summe = versioning + onBefCreate + persist + onAftCreate;

        return retVal;
    }

    /**
     * Transforms the given entity to the based ao entity.
     * 
     * @param entity
     *            the entity to transform
     * @param aoEntity
     *            the ao entity
     */
    protected abstract void transform(TEntityInterface entity, TAOInterface aoEntity) throws Exception;

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {

        Long now = System.currentTimeMillis();
        return utils.delete(entityClazz, aoClazz, id);
    }

    @Override
    public List<TEntityInterface> list() throws PersistenceException {
        Long now = System.currentTimeMillis();
        return utils.find(aoClazz);
    }

    @Override
    public Long incrementVersion(String id) throws SQLException {
        // The increment and the read are two separate statements; the returned version is read
        // after the increment.
        commonSQL.incrementVersion(aoClazz, id);
        return commonSQL.getVersion(aoClazz, id);
    }

    @Override
    public Long getVersion(String id) throws SQLException {
        return commonSQL.getVersion(aoClazz, id);
    }

    @Override
    public boolean exists(String id) throws SQLException {
        return commonSQL.exists(aoClazz, id);
    }

    @Override
    public List<String> existingSubset(List<String> ids) throws SQLException {
        // A null id list gives null, not an empty list.
        if (ids == null) {
            return null;
        }
        return commonSQL.existingSubset(aoClazz, ids);
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String field) {
        // Always fails here; subclasses with resolvable foreign keys override it.
        throw new RuntimeException("Foreign key resolver not implemented for '" + this.aoClazz.getSimpleName() + "'::'" + field + "'.");
    }

    @Override
    public void getRowCountQueryForPlan(AOQueryGenerator builder, String planId) throws SQLException {
        // Reuses the select-all query, drops DISTINCT, and turns SELECT * or an aliased form such
        // as SELECT t.* into SELECT COUNT(*).
        selectAllForPlan(builder, planId, false);
        builder.replace("DISTINCT", "");
        builder.replace("SELECT (\\w\\.)?\\*", "SELECT COUNT(*)");
    }
}
