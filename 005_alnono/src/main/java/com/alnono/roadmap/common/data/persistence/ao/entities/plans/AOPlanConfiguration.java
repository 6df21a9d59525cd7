/*
 * Active Objects entity interface for a plan's configuration, combining AOIdentifiable with
 * IPlanConfiguration. @Preload asks Active Objects to load its columns eagerly. @Implementation
 * sends calls to the non-abstract methods of AOPlanConfigurationImpl, which supplies
 * getProgressTrackerType. The Xml annotations give the entity the name planConfiguration and tie
 * it to AOPlan. The setters declared here are the write side of the configuration columns, and
 * setAOPlan binds a configuration row to its owning plan.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;

@Preload
@Implementation(AOPlanConfigurationImpl.class)
@XmlName("planConfiguration")
@XmlTableForeignKeys(AOPlan.class)
public interface AOPlanConfiguration extends AOIdentifiable, IPlanConfiguration {

    public void setTemplateType(String type);

    public void setSprintExceededWarn(boolean sprintExceededWarn);

    public void setHasSprintConstraint(boolean sprintConstraint);

    public void setSyncStartEnabled(boolean syncStartEnabled);

    public void setMinLoadUnstrEpics(Long minUnstr);

    public void setMaxResourcesPerStory(Long maxResources);

    public void setPlanningUnit(String pu);

    public void setHeuristicThreshold(Integer threshold);

    public void setGlobalSprintLength(Integer length);

    public void setEpicSyncMode(String mode);

    public void setStorySyncMode(String mode);

    public void setInitiativeSyncMode(String mode);

    public void setBacklogRecordLimit(Integer limit);

    public void setImportLimit(Integer limit);

    // The tracker type is stored as its name in the column aoProgressTrackerType.
    @Ignore
    @Override
    public TrackerType getProgressTrackerType();

    /**
     * Raw column behind getProgressTrackerType; it holds the name passed to
     * TrackerType.fromString, or null when unset.
     */
    public String getAOProgressTrackerType();

    public void setAOProgressTrackerType(String type);

    /**
     * The plan link is the aoplan column that selectAllForPlan filters on, and
     * AOPlanPersistence.onAfterCreate sets it when a configuration is created for a new plan.
     */
    @XmlForeignKeyRelation
    public AOPlan getAOPlan();

    public void setAOPlan(AOPlan plan);

    @Ignore
    @Override
    public Long getVersion();

    @Ignore
    @Override
    public void setVersion(Long version);

}
