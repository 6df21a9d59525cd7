/*
 * Accepts every version: meetsVersionRequirements returns true for any argument, null included.
 */
package com.alnono.roadmap.testserver.extensions;

import com.atlassian.jpo.apis.Version;
import com.alnono.roadmap.common.extensions.info.InfoExtension;

import org.springframework.stereotype.Component;

@Component
public class TestServerInfoExtension implements InfoExtension {

    @Override
    public boolean meetsVersionRequirements(Version version) {
        return true;
    }
}
