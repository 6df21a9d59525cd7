/*
 * Extends IPlanPersistence with plan version increments, plan loading and listing through a custom
 * query that can skip calendars, listing of plan ids and of the plans a user may see, creation of
 * a default release stream for a new plan, and storage of release mode and plan configuration.
 */
package com.alnono.roadmap.common.data.persistence.services;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanPersistence;
import com.alnono.roadmap.common.extensions.users.UserData;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface PortfolioPlanPersistence extends IPlanPersistence {

    /**
     * BulkEntityContext.createResult calls this once per bulk operation and reports the returned
     * value as the new plan version.
     */
    Long incrementPlanVersion(String planId) throws SQLException;

    IPlan getPlanWithCustomQuery(String planId, boolean ignoreCalendars) throws SQLException;

    List<IPlan> listPlansWithCustomQuery(boolean ignoreCalendars) throws Exception;

    List<String> listAllAvailablePlanIds() throws Exception;

    /**
     * The plans the given user may see, keyed by plan id.
     */
    Map<String, IPlan> listPlansWithPermission(UserData userData) throws Exception;

    IStream createDefaultReleaseStream(IPlan newPlan) throws PersistenceException;

    void setReleaseMode(String planId, boolean releaseMode) throws SQLException;

    void setPlanConfiguration(String planId, IPlanConfiguration configuration) throws SQLException;

    IPlanConfiguration getPlanConfiguration(String planId) throws SQLException;
}
