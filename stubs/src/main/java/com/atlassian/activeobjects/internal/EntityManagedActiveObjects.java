/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.activeobjects.internal;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsException;
import com.atlassian.sal.api.transaction.TransactionCallback;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.atlassian.TablePrefix;
import net.java.ao.builder.EntityManagerBuilder;

// Hands every call on to a net.java.ao EntityManager: the data lives in the database behind it.
public class EntityManagedActiveObjects implements ActiveObjects {

    private final EntityManager entityManager;

    public EntityManagedActiveObjects(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Builds an EntityManager for the JDBC url, without a connection pool: each connection is opened
     * from the url (an in-memory HSQLDB database, {@code jdbc:hsqldb:mem:NAME}, lives as long as the JVM).
     * Names are made as on the host: tables {@code <tablePrefix><ENTITY_NAME>}, columns upper case with
     * underscores (getSortOrder: SORT_ORDER).
     */
    public static EntityManager createEntityManager(final String jdbcUrl, final String username, final String password,
            final String tablePrefix) {
        final TablePrefix prefix = new TablePrefix() {
            @Override
            public String prepend(final String string) {
                return tablePrefix + string;
            }
        };
        return EntityManagerBuilder.url(jdbcUrl).username(username).password(password).none()
                .tableNameConverter(new AtlassianTableNameConverter(prefix))
                .fieldNameConverter(new AtlassianFieldNameConverter())
                .sequenceNameConverter(new AtlassianSequenceNameConverter())
                .triggerNameConverter(new AtlassianTriggerNameConverter())
                .indexNameConverter(new AtlassianIndexNameConverter())
                .uniqueNameConverter(new AtlassianUniqueNameConverter())
                .build();
    }

    /** An ActiveObjects over the HSQLDB database at the url, user {@code sa} with no password, tables prefixed {@code AO_}. */
    public static EntityManagedActiveObjects forUrl(final String jdbcUrl) {
        return new EntityManagedActiveObjects(createEntityManager(jdbcUrl, "sa", "", "AO_"));
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public void migrate(final Class<? extends RawEntity<?>>... entities) {
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public void flushAll() {
        entityManager.flushAll();
    }

    @Override
    public <T extends RawEntity<K>, K> T get(final Class<T> type, final K key) {
        try {
            return entityManager.get(type, key);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T create(final Class<T> type, final DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public void delete(final RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(final Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(final Class<T> type, final String criteria, final Object... parameters) {
        try {
            return entityManager.find(type, criteria, parameters);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    /** Runs the callback in one database transaction: committed when it returns, rolled back when it throws. */
    @Override
    public <T> T executeInTransaction(final TransactionCallback<T> callback) {
        try {
            return new Transaction<T>(entityManager) {
                @Override
                protected T run() {
                    return callback.doInTransaction();
                }
            }.execute();
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }
}
