/*
 * Exports the ranking bridge proxy as a service. It passes the plugin accessor, every
 * AgileRankServiceBridge bean Spring collects and the interface type to the version-aware
 * superclass, which chooses among beans that declare their ranges through SupportedVersions, such
 * as the 640 bridge.
 */
package com.atlassian.jpo.agile.api.rank;

import com.atlassian.jpo.agile.api.AgileVersionAwareSpringProxy;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class DefaultAgileRankServiceBridgeProxy
        extends AgileVersionAwareSpringProxy<AgileRankServiceBridge>
        implements AgileRankServiceBridgeProxy
{

    @Autowired
    protected DefaultAgileRankServiceBridgeProxy(
            final PluginAccessor pluginAccessor,
            final List<AgileRankServiceBridge> beans)
    {
        super(pluginAccessor, beans, AgileRankServiceBridge.class);
    }
}
