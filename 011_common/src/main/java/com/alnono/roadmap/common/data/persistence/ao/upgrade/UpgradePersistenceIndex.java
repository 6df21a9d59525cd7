package com.alnono.roadmap.common.data.persistence.ao.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsAccessorImpl;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.PortfolioActiveObjectsPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsReleasePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The persistence index of an upgrade task, which runs on the active objects handed to the upgrade before the
 * application context exists: it offers the utilities over those active objects and the components an upgrade
 * asks for, built over them: the plan, stream and release persistence and an item event listener that tells
 * no one (an upgrade fires no item events).
 */
public class UpgradePersistenceIndex implements PersistenceIndex {

    private final ActiveObjectsUtilities utilities;
    private final List<Object> components;

    public UpgradePersistenceIndex(ActiveObjects ao) {
        this.utilities = new ActiveObjectsUtilitiesImpl(new ActiveObjectsAccessorImpl(ao), this);
        PortfolioActiveObjectsPlanPersistence plans = new PortfolioActiveObjectsPlanPersistence(this, utilities);
        PortfolioActiveObjectsStreamPersistence streams = new PortfolioActiveObjectsStreamPersistence(this, utilities,
                plans, null, null);
        this.components = Arrays.<Object>asList(plans, streams,
                new PortfolioActiveObjectsReleasePersistence(utilities, null, null, streams),
                new ItemEventListenerExtension() {
                    @Override
                    public void onAfterItemPersist(Class<?> type, Object item) {
                    }

                    @Override
                    public void onAfterItemDeleted(Class<?> type, Object item) {
                    }
                });
    }

    public ActiveObjectsUtilities getPersistenceUtilityBean() {
        return utilities;
    }

    @Override
    public Collection<IEntityPersistence<?>> getPersistenceBeans() {
        return Collections.emptyList();
    }

    @Override
    public <T> T getBeanFromContext(Class<T> clazz) {
        for (Object component : components) {
            if (clazz.isInstance(component)) {
                return clazz.cast(component);
            }
        }
        return null;
    }
}
