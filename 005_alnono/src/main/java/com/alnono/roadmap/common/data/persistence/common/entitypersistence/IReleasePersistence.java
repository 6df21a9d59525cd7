/*
 * Extends the generic IRelease persistence with a per-plan release list, optionally ordered by
 * start date, and a lookup from one release id to a later release.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.releases.IRelease;

import java.sql.SQLException;
import java.util.List;

public interface IReleasePersistence extends IEntityPersistence<IRelease>
{
    List<IRelease> listCustom ( String planId, boolean orderByStartDate ) throws SQLException;

    IRelease getLaterReleaseCustom ( String releaseId ) throws SQLException;
}
