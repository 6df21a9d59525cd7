/*
 * Binds VersionProxy to the listing bridge so it can be injected by type.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.apis.VersionProxy;

public interface PlanListingServiceBridgeProxy extends VersionProxy<PlanListingServiceBridge> {
}
