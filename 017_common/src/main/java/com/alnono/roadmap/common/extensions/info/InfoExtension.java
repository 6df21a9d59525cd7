package com.alnono.roadmap.common.extensions.info;

import com.atlassian.jpo.apis.Version;

/**
 * This interface extends the functionality available to other plugins when requesting information from the jpo plugin.
 */
public interface InfoExtension {

    /**
     * This method allows other plugins to check if the jpo plugin meets specific version requirements.
     * @param versionToCheck The minimum required version.
     * @return <code>true</code> if compatible, <code>false</code> if the jpo version is not high enough.
     */
    boolean meetsVersionRequirements(Version versionToCheck);
}
