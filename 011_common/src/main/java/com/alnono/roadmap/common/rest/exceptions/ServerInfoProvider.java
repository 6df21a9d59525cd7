package com.alnono.roadmap.common.rest.exceptions;

/**
 * Gives the server details that an error report carries.
 */
public interface ServerInfoProvider {

    RestServerInfo getServerInfo();
}
