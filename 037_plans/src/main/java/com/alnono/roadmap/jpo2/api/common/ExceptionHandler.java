package com.alnono.roadmap.jpo2.api.common;

import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;
import com.alnono.roadmap.jpo2.api.Portfolio2Exception;

/**
 * Sorts a failure of a call to the second-generation planning plug-in: an unreachable plug-in
 * stays {@link PluginNotAvailableException}, anything else becomes {@link Portfolio2Exception}.
 */
public class ExceptionHandler {

    public static <T> T handleException(Exception e) throws PluginNotAvailableException, Portfolio2Exception {
        if (e instanceof PluginNotAvailableException) {
            throw (PluginNotAvailableException) e;
        }
        if (e instanceof Portfolio2Exception) {
            throw (Portfolio2Exception) e;
        }
        throw new Portfolio2Exception(e);
    }
}
