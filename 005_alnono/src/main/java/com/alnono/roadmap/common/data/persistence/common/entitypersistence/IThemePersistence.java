/*
 * Extends the generic ITheme persistence with one per-plan list query that may fail with either
 * PersistenceException or SQLException.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

public interface IThemePersistence extends IEntityPersistence<ITheme>
{
    List<ITheme> listCustom ( String planId ) throws PersistenceException, SQLException;
}
