/*
 * Opens an Active Objects entity manager on an HSQLDB in-memory database and migrates four of the
 * program's entity types plus the three test entity interfaces declared below. It then wires an
 * ActiveObjectsUtilitiesImpl to that manager through a PersistenceIndex. The index hands out the
 * shared `persistences` list, which starts empty. It reads the field on every call, so
 * persistences that a caller adds after construction are seen by the utilities. Every bean lookup
 * answers with the same mock event listener. The `item` helper creates and saves test items
 * through those utilities.
 */
package com.alnono.roadmap.common.data;

import static org.mockito.Mockito.mock;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.common.EntityManagerActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWording;
import com.alnono.roadmap.common.data.persistence.ao.entities.doorstop.AODoorStop;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.AOSolution;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.java.ao.EntityManager;
import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.builder.EntityManagerBuilder;

/**
 * A fresh in-memory database with the program's tables and two test tables: ranked items with children
 * that are deleted with them and notes that are detached from them.
 */
class TestDatabase {

    /**
     * Shared by all instances and bumped once per constructor call, so each TestDatabase gets its
     * own database name.
     */
    private static int count = 0;

    /**
     * Starts empty and is returned as is by the index below, so callers may fill it after
     * construction.
     */
    final List<IEntityPersistence<?>> persistences = new ArrayList<IEntityPersistence<?>>();
    final EntityManager entityManager;
    final ActiveObjectsUtilities utils;

    TestDatabase() throws Exception {
        // The counter suffix keeps instances apart: the first TestDatabase opens
        // "jdbc:hsqldb:mem:persistence0" and the next opens "persistence1", so no rows carry over
        // between them in one JVM.
        entityManager = EntityManagerBuilder.url("jdbc:hsqldb:mem:persistence" + (count++)).username("sa").password("")
                .auto().build();
        // Tables exist only for the types listed here, which is why the three test interfaces
        // appear beside the program's own entities.
        entityManager.migrate(AODoorStop.class, AOConfiguration.class, AOCustomWording.class, AOSolution.class,
                AOTestItem.class, AOTestChild.class, AOTestNote.class);
        // One mock serves every bean request, so no real event listener runs for these entities.
        final ItemEventListenerExtension listener = mock(ItemEventListenerExtension.class);
        PersistenceIndex index = new PersistenceIndex() {
            @Override
            public Collection<IEntityPersistence<?>> getPersistenceBeans() {
                return persistences;
            }

            @Override
            public <T> T getBeanFromContext(Class<T> clazz) {
                // Any requested class gets the listener mock; a class the mock does not implement
                // makes the cast throw ClassCastException.
                return clazz.cast(listener);
            }
        };
        utils = new ActiveObjectsUtilitiesImpl(new EntityManagerActiveObjectsAccessor(entityManager, "db"), index);
    }

    /**
     * Sets all four columns, with version starting at 0, and saves once, so the returned item
     * already holds them in the database.
     */
    AOTestItem item(String title, Long sortOrder, String range) throws Exception {
        AOTestItem item = utils.create(AOTestItem.class);
        item.setTitle(title);
        item.setSortOrder(sortOrder);
        item.setOrderRangeIdentifier(range);
        item.setVersion(0L);
        item.save();
        return item;
    }

    @Implementation(AOTestItemImpl.class)
    public interface AOTestItem extends AOIdentifiable {

        String getTitle();

        void setTitle(String title);

        Long getSortOrder();

        void setSortOrder(Long sortOrder);

        String getOrderRangeIdentifier();

        void setOrderRangeIdentifier(String orderRangeIdentifier);

        /**
         * With DELETE mode, children linked to the item are removed when it is deleted.
         */
        @OneToMany
        @Cascade(mode = Cascade.Mode.DELETE)
        AOTestChild[] getAOChildren();

        /**
         * NULLIFY keeps the notes. reverseSetter names the AOTestNote setter used to clear their
         * link back to the item.
         */
        @OneToMany
        @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAOItem")
        AOTestNote[] getAONotes();
    }

    @Implementation(AOTestChildImpl.class)
    public interface AOTestChild extends AOIdentifiable {

        AOTestItem getAOItem();

        void setAOItem(AOTestItem item);
    }

    @Implementation(AOTestNoteImpl.class)
    public interface AOTestNote extends AOIdentifiable {

        AOTestItem getAOItem();

        void setAOItem(AOTestItem item);
    }

    public static class AOTestItemImpl extends AOIdentifiableImpl {
        public AOTestItemImpl(AOTestItem data) {
            super(data);
        }

        @Override
        protected IEntityPersistence persistence() {
            return null;
        }
    }

    public static class AOTestChildImpl extends AOIdentifiableImpl {
        public AOTestChildImpl(AOTestChild data) {
            super(data);
        }

        @Override
        protected IEntityPersistence persistence() {
            return null;
        }
    }

    public static class AOTestNoteImpl extends AOIdentifiableImpl {
        public AOTestNoteImpl(AOTestNote data) {
            super(data);
        }

        @Override
        protected IEntityPersistence persistence() {
            return null;
        }
    }
}
