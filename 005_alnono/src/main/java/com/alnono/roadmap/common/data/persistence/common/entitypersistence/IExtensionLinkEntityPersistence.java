/*
 * Extends the generic IExtensionLink persistence with calls that add, remove, query and
 * bulk-delete links. Most of these calls take a Class<?> link type together with a string key,
 * value and target id. Lookups go in both directions. One direction runs from a type, key and
 * value to a list of target ids. The other runs from a type and a target to a list of
 * RestExtensionLink objects. A separate call returns a set of strings for a plan id.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface IExtensionLinkEntityPersistence extends IEntityPersistence<IExtensionLink>
{
    void addExtensionLink ( final Class<?> linkType, final String key, final String value, final String targetId ) throws SQLException;

    void removeExtensionLink ( final Class<?> linkType, final String key, final String value, final String targetId ) throws SQLException;

    List<String> getTargetIdsForLink ( final Class<?> linkType, final String key, final String value ) throws SQLException;

    List<RestExtensionLink> getLinksForTarget ( final Class<?> linkType, final String workItemId ) throws SQLException;

    /**
     * Unlike most members here, this bulk delete takes no link type and uses only a key and a
     * value.
     */
    void removeAllExtensionLinks ( String key, final String value ) throws SQLException;

    void removeAllExtensionLinksWithKey ( Class<?> myLinkClazz, final String value ) throws SQLException;

    /**
     * The trailing excludes parameter is varargs, so callers may omit it, and Java then passes an
     * empty array.
     */
    void removeAllExtensionLinksWhereKeyLike ( Class<?> myLinkClazz, String key, final String value, final String... exludes )
            throws SQLException;

    void removeAllExtensionLinksWhereValueStartsWith ( Class<?> myLinkClazz, String key, final String value, String filter )
            throws SQLException;

    Set<String> getLinksForPlan(String planId) throws SQLException;
}
