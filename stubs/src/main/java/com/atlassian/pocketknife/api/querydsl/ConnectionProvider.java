/*
 * Stand-in for the host's API (com.atlassian.pocketknife.api.querydsl.ConnectionProvider), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.pocketknife.api.querydsl;

import java.sql.Connection;

public interface ConnectionProvider {

    /** Lends a connection; the borrower hands it back with {@link #returnConnection}. */
    Connection borrowConnection();

    void returnConnection(Connection connection);
}
