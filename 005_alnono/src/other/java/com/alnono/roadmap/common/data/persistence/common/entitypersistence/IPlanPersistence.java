/*
 * Extends the generic IPlan persistence with plan-level calls. Two of them read and increment a
 * Long plan version. Custom queries fetch one plan or list plans, and another call lists the
 * available plan ids. The remaining calls create a default release stream from a seed plan, set
 * the release mode for single or multiple releases, and store or read an IPlanConfiguration for
 * each plan id. Version reads and increments throw only SQLException, while stream creation throws
 * PersistenceException.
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

    Long getPlanVersion ( String planId ) throws SQLException;

    Long incrementPlanVersion ( String planId ) throws SQLException;

    IPlan getPlanWithCustomQuery ( String planId, boolean obfuscate ) throws SQLException;

    List<IPlan> listPlansWithCustomQuery ( boolean b ) throws Exception;

    List<String> listAllAvailablePlanIds () throws Exception;

    IStream createDefaultReleaseStream ( IPlan seedData ) throws PersistenceException;

    void setReleaseMode ( String planId, boolean isMultipleReleases ) throws SQLException;

    void setPlanConfiguration ( String planId, IPlanConfiguration configuration ) throws SQLException;

    IPlanConfiguration getPlanConfiguration ( String planId ) throws SQLException;

}
