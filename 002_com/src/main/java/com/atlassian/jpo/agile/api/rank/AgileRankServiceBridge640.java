/*
 * Ranking bridge for host versions below 7.0.0. It keeps no state, ignores the bundle context it
 * receives and fails every ranking call with UnsupportedOperationException.
 */
package com.atlassian.jpo.agile.api.rank;

import com.atlassian.jpo.apis.SupportedVersions;

import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SupportedVersions(maxExclusive = "7.0.0")
public class AgileRankServiceBridge640 implements AgileRankServiceBridge {

    @Autowired
    public AgileRankServiceBridge640(BundleContext bundleContext) { }

    @Override
    public void someRankingOperation() {
        throw new UnsupportedOperationException("LexoRank not available");
    }

}
