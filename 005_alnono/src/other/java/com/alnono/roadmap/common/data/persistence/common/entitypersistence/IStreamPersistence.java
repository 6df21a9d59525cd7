/*
 * Extends the generic IStream persistence with two per-plan stream lists; the second is named as
 * also carrying each stream's releases.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.releases.IStream;

import java.sql.SQLException;
import java.util.List;

public interface IStreamPersistence extends IEntityPersistence<IStream>
{
    List<IStream> listCustom ( String planId ) throws SQLException;

    List<IStream> listCustomWithReleases ( String planId ) throws SQLException;
}
