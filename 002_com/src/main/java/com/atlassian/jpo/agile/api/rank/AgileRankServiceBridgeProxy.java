/*
 * Binds AgileVersionProxy to the rank bridge, so get returns that bridge.
 */
package com.atlassian.jpo.agile.api.rank;

import com.atlassian.jpo.agile.api.AgileVersionProxy;

public interface AgileRankServiceBridgeProxy extends AgileVersionProxy<AgileRankServiceBridge> {
}
