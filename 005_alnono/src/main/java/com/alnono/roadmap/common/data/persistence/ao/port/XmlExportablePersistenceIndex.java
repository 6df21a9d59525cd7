/*
 * Gives the plan export and import code the entity persistence beans and any other bean of the
 * Spring application context. Spring hands over the context through setApplicationContext when it
 * creates this component, and both lookups read that stored context, so they can only be used
 * after the component is initialised.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * The persistence index of the application context: every entity persistence bean, i.e. every table that a
 * plan export or import handles, and access to the other beans.
 */
@Component
public class XmlExportablePersistenceIndex implements PersistenceIndex, ApplicationContextAware {

    /**
     * Set once by Spring; a lookup made before it is set ends in a NullPointerException.
     */
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public Collection<IEntityPersistence<?>> getPersistenceBeans() {
        // Each call builds a new list, so callers may change it without touching the context.
        List<IEntityPersistence<?>> retVal = Lists.newArrayList();
        // getBeansOfType returns a map from bean name to bean; only the beans are kept, in the
        // map's order.
        for (IEntityPersistence<?> persistence : applicationContext.getBeansOfType(IEntityPersistence.class).values()) {
            retVal.add(persistence);
        }
        return retVal;
    }

    @Override
    public <T> T getBeanFromContext(Class<T> clazz) {
        // Spring's getBean throws if no bean, or more than one bean, of the type exists.
        return applicationContext.getBean(clazz);
    }
}
