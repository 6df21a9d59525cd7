/*
 * Extends the generic IStage persistence with a bulk delete of the abilities for one stage id and
 * a per-plan list. The list may throw PersistenceException as well as SQLException.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

public interface IStageEntityPersistence extends IEntityPersistence<IStage>
{
	void deleteAllStageAbilities ( String stageId ) throws SQLException;

	List<IStage> listCustom ( String planId ) throws PersistenceException, SQLException;
}
