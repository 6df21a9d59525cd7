package com.alnono.roadmap.common.data.persistence.ao.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsAccessorImpl;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.Collection;
import java.util.Collections;

/**
 * The persistence index of an upgrade task, which runs on the active objects handed to the upgrade before the
 * application context exists: it offers the utilities over those active objects, but no persistence beans.
 */
public class UpgradePersistenceIndex implements PersistenceIndex {

    private final ActiveObjectsUtilities utilities;

    public UpgradePersistenceIndex(ActiveObjects ao) {
        this.utilities = new ActiveObjectsUtilitiesImpl(new ActiveObjectsAccessorImpl(ao), this);
    }

    public ActiveObjectsUtilities getPersistenceUtilityBean() {
        return utilities;
    }

    @Override
    public Collection<IEntityPersistence<?>> getPersistenceBeans() {
        return Collections.emptyList();
    }

    /**
     * No beans exist while an upgrade runs.
     */
    @Override
    public <T> T getBeanFromContext(Class<T> clazz) {
        return null;
    }
}
