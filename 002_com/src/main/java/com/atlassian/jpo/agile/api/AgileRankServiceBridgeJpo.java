package com.atlassian.jpo.agile.api;

import com.atlassian.greenhopper.api.rank.JpoRankItemFactoryImpl;
import com.atlassian.greenhopper.api.rank.JpoRankServiceImpl;
import com.atlassian.jpo.agile.api.rank.AgileRankServiceBridge;
import com.atlassian.jpo.apis.SupportedVersions;

import org.springframework.stereotype.Component;

/**
 * Bridge to GH rank component
 *
 * Just a stub that instantiates the rank implementations
 */
@Component
@SupportedVersions (
        minInclusive = "7.0.0"
)
public class AgileRankServiceBridgeJpo implements AgileRankServiceBridge
{
    @Override
    public void someRankingOperation()
    {
        // Both rank implementations are only constructed and then dropped; no method is called on
        // them and no instance is kept.
        new JpoRankServiceImpl();
        new JpoRankItemFactoryImpl();
    }
}
