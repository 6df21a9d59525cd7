/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.pocketknife.internal.querydsl;

import com.atlassian.pocketknife.api.querydsl.ConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;

import net.java.ao.EntityManager;

// Lends the JDBC connections of an ActiveObjects EntityManager.
public class EntityManagerConnectionProvider implements ConnectionProvider {

    private final EntityManager entityManager;

    public EntityManagerConnectionProvider(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public Connection borrowConnection() {
        try {
            return entityManager.getProvider().getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("No connection could be had from the entity manager", e);
        }
    }

    /** Closes the connection, which inside an ActiveObjects transaction leaves the transaction's connection open. */
    @Override
    public void returnConnection(final Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException("The connection could not be returned", e);
        }
    }
}
