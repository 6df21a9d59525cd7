/*
 * Lookups keyed by link id for a link's status data, its own and full progress, and an optional
 * aggregated time spent.
 */
package com.alnono.roadmap.common.data.entities.extensions;

import com.google.common.base.Optional;

public interface IExtensionLinkData {

    IExtensionLinkStatusData getStatusData(String linkId);

    IExtensionLinkProgress getFullProgress(String linkId);

    IExtensionLinkProgress getProgress(String linkId);

    Optional<Long> getAggregatedTimeSpentOnLink(String linkId);
}
