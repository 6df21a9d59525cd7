/*
 * Adds to the stage persistence a listing of a plan's stages and a bulk delete of the abilities
 * tied to one stage.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the stages of plans.
 */
public interface PortfolioStagePersistence extends IStageEntityPersistence {

    /**
     * May raise either PersistenceException or SQLException.
     */
    List<IStage> listCustom(String planId) throws PersistenceException, SQLException;

    void deleteAllStageAbilities(String stageId) throws SQLException;
}
