package com.alnono.roadmap.common.data.entities.workitems;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;

/**
 * A link of a work item to an issue of the issue tracker.
 */
public interface IWorkItemExtensionLink extends IExtensionLink {
}
