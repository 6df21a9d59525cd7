/*
 * Adds to the theme persistence a listing of the themes of one plan.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the themes of plans.
 */
public interface PortfolioThemePersistence extends IThemePersistence {

    /**
     * May raise either PersistenceException or SQLException.
     */
    List<ITheme> listCustom(String planId) throws PersistenceException, SQLException;
}
