/*
 * Maps a stage to an Active Objects table with a one-to-many link to its skills. The domain
 * getters typed by IPlan and ISkill, and the String id, are left out of the schema. The stored
 * links are the AOPlan reference and the AOSkill array, and the XML port reads the plan link as a
 * foreign key.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * A stage of a plan with its skills, ranked within the plan.
 */
@Preload
@Implementation(AOStageImpl.class)
@XmlName("stage")
@XmlTableForeignKeys({ AOPlan.class })
public interface AOStage extends AOIdentifiable, IStage {

    // Unlimited length lets the details text grow past the default string column size.
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    void setPercentage(Double percentage);

    // Kept out of the schema. A list of the interface type cannot be mapped, so the stored skills
    // come from getAOSkills.
    @Ignore
    @Override
    List<ISkill> getSkills();

    // Deleting a stage deletes its skills.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOSkill[] getAOSkills();

    // Kept out of the schema. The interface-typed plan cannot be a column, so the plan link lives
    // in getAOPlan.
    @Ignore
    @Override
    IPlan getPlan();

    @Ignore
    @Override
    void setPlan(IPlan plan);

    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan plan);

    // For the XML port, the order range identifier refers to an AOPlan and is written with the
    // prefix plan-.
    @XmlForeignKeyRelation(prefix = "plan-", value = AOPlan.class)
    @Override
    String getOrderRangeIdentifier();

    // Kept out of the schema, so the String id that IStage asks for is not mapped as a column
    // through this getter.
    @Ignore
    @Override
    String getId();
}
