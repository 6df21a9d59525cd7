/*
 * Adds to the extension link persistence operations on links identified by an extension type, a
 * key, a value and a link string. Links can be added and removed one at a time, looked up as
 * target ids for a key and value, or as REST links for a target. They can also be removed in bulk
 * by key and value, by key name, by a key pattern, or by a value prefix. The distinct link strings
 * of a plan can be read as well.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Stores and reads the extension links of plan items.
 */
public interface PortfolioExtensionLinkPersistence extends IExtensionLinkEntityPersistence {

    void addExtensionLink(Class<?> extensionType, String key, String value, String link) throws SQLException;

    void removeExtensionLink(Class<?> extensionType, String key, String value, String link) throws SQLException;

    List<String> getTargetIdsForLink(Class<?> extensionType, String key, String value) throws SQLException;

    List<RestExtensionLink> getLinksForTarget(Class<?> extensionType, String targetId) throws SQLException;

    void removeAllExtensionLinks(String key, String value) throws SQLException;

    void removeAllExtensionLinksWithKey(Class<?> extractationType, String keyName) throws SQLException;

    /**
     * allowedValues is a varargs parameter, so a caller may pass none, which arrives as an empty
     * array.
     */
    void removeAllExtensionLinksWhereKeyLike(Class<?> extractationType, String keyName, String keyLike, String... allowedValues) throws SQLException;

    void removeAllExtensionLinksWhereValueStartsWith(Class<?> extractationType, String extendableId, String key, String valueLeadIn) throws SQLException;

    /**
     * The result is a Set, so each link string appears once.
     */
    Set<String> getLinksForPlan(String planId) throws SQLException;

}
