/*
 * Extends IEntityPersistence for IPlan with version incrementing, plan reads and listings that
 * take an includeReplanning flag, a listing of plan ids, creation of a default release stream for
 * a plan, and a release-mode flag and IPlanConfiguration stored per plan id. The configuration
 * setter and getter pair on the same id, so a value written by setPlanConfiguration is what
 * getPlanConfiguration reads back.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

public interface IPlanPersistence extends IEntityPersistence<IPlan>
{

    Long incrementPlanVersion(String planId) throws SQLException;

	/**
	 * The single-plan read and listPlansWithCustomQuery take the same includeReplanning flag. Only
	 * the list form declares the broader Exception.
	 */
	IPlan getPlanWithCustomQuery(String planId, boolean includeReplanning) throws SQLException;

	List<IPlan> listPlansWithCustomQuery(boolean includeReplanning) throws Exception;
	
    List<String> listAllAvailablePlanIds() throws Exception;

	IStream createDefaultReleaseStream(IPlan plan) throws PersistenceException;
	
	void setReleaseMode(String id, boolean releaseMode) throws SQLException;

	void setPlanConfiguration(String id, IPlanConfiguration planConfiguration) throws SQLException;
	
    IPlanConfiguration getPlanConfiguration(String planId) throws SQLException;

}
