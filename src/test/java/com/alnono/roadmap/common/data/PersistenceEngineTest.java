/*
 * Exercises the SQL layer directly on a TestDatabase that is recreated before each test. The
 * sorting tests create items with a sort order and an order range key ("plan-1" or "plan-2"), then
 * move or clear one item. After flushAll they read each sort order back through the entity
 * manager. Two minimal AOEntityPersistence subclasses test version counting, existence checks and
 * the effects of delete on children and notes. A BaseTransactionalAOPersistenceSQL subclass
 * exposes its protected transaction handling, so the tests can check that a failure rolls back
 * earlier work in the same transaction.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnono.roadmap.common.data.TestDatabase.AOTestChild;
import com.alnono.roadmap.common.data.TestDatabase.AOTestItem;
import com.alnono.roadmap.common.data.TestDatabase.AOTestNote;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.SortingSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The SQL engine and entity persistence on an in-memory database: ranking, versions, cascades and reset.
 */
public class PersistenceEngineTest {

    /**
     * Recreated in setUp, so no items or ids carry over from one test to the next.
     */
    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
    }

    /**
     * Reads the item again by integer id instead of trusting the passed object, whose fields were
     * loaded before the SQL changed the row.
     */
    private long sortOrder(AOTestItem item) throws Exception {
        return db.entityManager.get(AOTestItem.class, item.getIntegerId()).getSortOrder();
    }

    @Test
    public void movingAnItemBeforeAnotherShiftsTheItemsBetween() throws Exception {
        AOTestItem a = db.item("A", 0L, "plan-1");
        AOTestItem b = db.item("B", 1L, "plan-1");
        AOTestItem c = db.item("C", 2L, "plan-1");

        // Moving C (sort order 2) before A (0) gives C the value 0 and shifts A and B up by one: C
        // 0, A 1, B 2.
        new SortingSQL(db.utils).move("plan-1", AOTestItem.class, c.getId(), MoveMode.BEFORE, a.getId());
        // Flushes the entity manager's cached values so the reads below see what the SQL wrote.
        db.entityManager.flushAll();

        assertEquals(0, sortOrder(c));
        assertEquals(1, sortOrder(a));
        assertEquals(2, sortOrder(b));
    }

    @Test
    public void movingToTheTopAndAfterTheLastItem() throws Exception {
        AOTestItem a = db.item("A", 0L, "plan-1");
        AOTestItem b = db.item("B", 1L, "plan-1");
        AOTestItem c = db.item("C", 2L, "plan-1");
        SortingSQL sorting = new SortingSQL(db.utils);

        // B to the top gives B 0, A 1, C 2. Then moving A after C puts A at 2 and moves C down to
        // 1.
        sorting.move("plan-1", AOTestItem.class, b.getId(), MoveMode.TOP, null);
        sorting.move("plan-1", AOTestItem.class, a.getId(), MoveMode.AFTER, c.getId());
        db.entityManager.flushAll();

        assertEquals(0, sortOrder(b));
        assertEquals(1, sortOrder(c));
        assertEquals(2, sortOrder(a));
    }

    @Test
    public void anUnrankedItemMovedToTheTopPushesTheRankedOnesDown() throws Exception {
        AOTestItem a = db.item("A", 0L, "plan-1");
        AOTestItem b = db.item("B", 1L, "plan-1");
        // C has a null sort order, so it starts outside the ranking.
        AOTestItem c = db.item("C", null, "plan-1");

        // The unranked C takes 0, and the ranked A and B are pushed from 0 and 1 to 1 and 2.
        new SortingSQL(db.utils).move("plan-1", AOTestItem.class, c.getId(), MoveMode.TOP, null);
        db.entityManager.flushAll();

        assertEquals(0, sortOrder(c));
        assertEquals(1, sortOrder(a));
        assertEquals(2, sortOrder(b));
    }

    @Test
    public void clearingASortOrderClosesTheGapInItsRangeOnly() throws Exception {
        AOTestItem a = db.item("A", 0L, "plan-1");
        AOTestItem b = db.item("B", 1L, "plan-1");
        AOTestItem c = db.item("C", 2L, "plan-1");
        // D also has sort order 2 but lies in range "plan-2", which clearing an item of "plan-1"
        // must leave untouched.
        AOTestItem other = db.item("D", 2L, "plan-2");

        // Clearing B (1) nulls its sort order and closes the gap: C moves from 2 to 1, A keeps 0
        // and D keeps 2.
        new SortingSQL(db.utils).clearSortOrder(b.getId(), AOTestItem.class);
        db.entityManager.flushAll();

        assertEquals(0, sortOrder(a));
        assertEquals(1, sortOrder(c));
        assertEquals(2, sortOrder(other));
        assertNull(db.entityManager.get(AOTestItem.class, b.getIntegerId()).getSortOrder());
    }

    @Test
    public void persistCountsTheVersionUp() throws Exception {
        // The entity maps onto itself with an empty transform, so only the base class behaviour is
        // under test.
        ItemPersistence persistence = new ItemPersistence(db);
        AOTestItem item = db.item("A", 0L, "plan-1");

        // The first persist yields version 1, and incrementVersion returns the new value, 2.
        assertEquals(Long.valueOf(1), persistence.persist(item).getVersion());
        assertEquals(Long.valueOf(2), persistence.incrementVersion(item.getId()));
        assertTrue(persistence.exists(item.getId()));
        // No item in the fresh database has the id "999".
        assertFalse(persistence.exists("999"));
    }

    @Test
    public void deletingAnItemDeletesItsChildrenAndDetachesItsNotes() throws Exception {
        ItemPersistence items = new ItemPersistence(db);
        // Adds the child persistence to db.persistences before the delete. The assertions expect
        // the item's children to be deleted while its notes are only detached.
        db.persistences.add(new ChildPersistence(db));
        AOTestItem item = db.item("A", 0L, "plan-1");
        AOTestChild child = db.utils.create(AOTestChild.class);
        child.setAOItem(item);
        child.save();
        AOTestNote note = db.utils.create(AOTestNote.class);
        note.setAOItem(item);
        note.save();

        items.delete(item.getId(), false);

        assertEquals(0, db.entityManager.find(AOTestItem.class).length);
        assertEquals(0, db.entityManager.find(AOTestChild.class).length);
        // The note row itself survives with a null item reference, so index 0 exists.
        assertNull(db.entityManager.find(AOTestNote.class)[0].getAOItem());
    }

    @Test
    public void aFailingUpdateUndoesTheEarlierUpdatesOfItsTransaction() throws Exception {
        final AOTestItem a = db.item("A", 0L, "plan-1");
        final AOTestItem b = db.item("B", 1L, "plan-1");
        // rename sets A's title. clash then tries to give B the id A already holds, which fails.
        IUpdate rename = new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) {
                generator.withTable(AOTestItem.class, "t").update().tableNoAlias("t").set().colNoAlias("t", "title").eq().str("Renamed")
                        .where().colIdNoAlias("t").eq().numeric(a.getId());
            }
        };
        // b cannot take a's id
        IUpdate clash = new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) {
                generator.withTable(AOTestItem.class, "t").update().tableNoAlias("t").set().colIdNoAlias("t").eq().numeric(a.getId())
                        .where().colIdNoAlias("t").eq().numeric(b.getId());
            }
        };

        // Both updates run in one transaction on one connection. fail() is reached only if no
        // SQLException came out of it.
        try {
            new Transactions(db).run(rename, clash);
            fail();
        } catch (SQLException expected) {
        }
        db.entityManager.flushAll();

        // The rename ran before the failing update, so a title of "A" proves the rollback.
        assertEquals("A", db.entityManager.get(AOTestItem.class, a.getIntegerId()).getTitle());
    }

    @Test
    public void aFailingQueryUndoesTheEarlierWorkOfItsTransaction() throws Exception {
        final AOTestItem a = db.item("A", 0L, "plan-1");
        final Transactions transactions = new Transactions(db);
        // renames a on the transaction's connection while it reads the items
        IQuery<Object> renaming = new IQuery<Object>() {
            @Override
            public void sql(AOQueryGenerator generator) {
                generator.withTable(AOTestItem.class, "t").select().colId("t").from("t");
            }

            // Runs an update on the very connection the query is using, so the rename belongs to
            // the transaction that query() opened.
            @Override
            public Object handleResult(ResultSet result) throws Exception {
                transactions.update(new IUpdate() {
                    @Override
                    public void sql(AOQueryGenerator generator) {
                        generator.withTable(AOTestItem.class, "t").update().tableNoAlias("t").set().colNoAlias("t", "title").eq()
                                .str("Renamed").where().colIdNoAlias("t").eq().numeric(a.getId());
                    }
                }, result.getStatement().getConnection());
                return null;
            }
        };
        // Throws from sql() itself, before any statement runs. The test expects this to surface as
        // an SQLException and to roll back the rename made by the first query.
        IQuery<Object> failing = new IQuery<Object>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                throw new Exception("no query");
            }

            @Override
            public Object handleResult(ResultSet result) {
                return null;
            }
        };

        try {
            // Order matters: renaming runs first, so the rollback has to undo work that already
            // succeeded.
            transactions.query(renaming, failing);
            fail();
        } catch (SQLException expected) {
        }
        db.entityManager.flushAll();

        assertEquals("A", db.entityManager.get(AOTestItem.class, a.getIntegerId()).getTitle());
    }

    @Test
    public void resetEmptiesTheDatabase() throws Exception {
        db.item("A", 0L, "plan-1");

        db.utils.resetDatabase();

        assertTrue(db.utils.find(AOTestItem.class).isEmpty());
    }

    /**
     * transform and selectAllForPlan are empty because the tests only persist, count versions,
     * check existence and delete.
     */
    private static class ItemPersistence extends AOEntityPersistence<AOTestItem, AOTestItem> {

        ItemPersistence(TestDatabase db) {
            super(db.utils, AOTestItem.class, AOTestItem.class);
        }

        @Override
        protected void transform(AOTestItem entity, AOTestItem aoEntity) {
        }

        @Override
        public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) {
        }
    }

    private static class Transactions extends BaseTransactionalAOPersistenceSQL {

        Transactions(TestDatabase db) {
            super(db.utils);
        }

        /**
         * All updates share the one connection returned by getOrCreateConnection.
         */
        void run(IUpdate... updates) throws SQLException {
            handleUpdatesInTransaction(Arrays.asList(updates), getActiveObjectsUtilities().getOrCreateConnection());
        }

        /**
         * The base class runs the queries in list order inside one transaction.
         */
        void query(IQuery<Object>... queries) throws SQLException {
            handleInTransaction(Arrays.asList(queries));
        }

        /**
         * Runs a single update on a given connection, here the connection of a query still being
         * handled.
         */
        void update(IUpdate update, Connection connection) throws SQLException {
            sql(update, connection, false);
        }
    }

    /**
     * Same minimal shape as ItemPersistence, for the child entities that the item delete test
     * expects to be removed.
     */
    private static class ChildPersistence extends AOEntityPersistence<AOTestChild, AOTestChild> {

        ChildPersistence(TestDatabase db) {
            super(db.utils, AOTestChild.class, AOTestChild.class);
        }

        @Override
        protected void transform(AOTestChild entity, AOTestChild aoEntity) {
        }

        @Override
        public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) {
        }
    }

}
