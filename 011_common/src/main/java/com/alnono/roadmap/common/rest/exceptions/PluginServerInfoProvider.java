/*
 * Supplies server details for error reports. It calls RestServerInfo.current with a callable that
 * gets or creates the Active Objects connection, so the connection is requested only if and when
 * that callable is invoked.
 */
package com.alnono.roadmap.common.rest.exceptions;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * Server details of the plug-in: the database it reaches through Active Objects.
 */
public class PluginServerInfoProvider implements ServerInfoProvider {

    private final ActiveObjectsUtilities activeObjectsUtilities;

    public PluginServerInfoProvider(ActiveObjectsUtilities activeObjectsUtilities) {
        this.activeObjectsUtilities = activeObjectsUtilities;
    }

    @Override
    public RestServerInfo getServerInfo() {
        return RestServerInfo.current(new Callable<Connection>() {
            @Override
            public Connection call() throws Exception {
                // call is declared to throw Exception, so any exception from getOrCreateConnection
                // reaches whatever invokes the callable.
                return activeObjectsUtilities.getOrCreateConnection();
            }
        });
    }
}
