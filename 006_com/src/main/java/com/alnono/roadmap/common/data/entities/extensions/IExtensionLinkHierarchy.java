/*
 * Gives a set of link ids and, for a given link, the set of its sub-links.
 */
package com.alnono.roadmap.common.data.entities.extensions;

import java.util.Set;

public interface IExtensionLinkHierarchy {

    Set<String> getLinkIds();

    Set<String> getSubLinks(String link);
}
