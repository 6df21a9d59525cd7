/*
 * Maps a skill to an Active Objects table. The domain getters typed by IStage and the String id
 * are kept out of the schema, and the stored link is the AOStage reference, which the XML port
 * reads as a foreign key.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * A skill of a stage, ranked within the stage.
 */
@Preload
@Implementation(AOSkillImpl.class)
@XmlName("skill")
@XmlTableForeignKeys({ AOStage.class })
public interface AOSkill extends AOIdentifiable, ISkill {

    // Unlimited length lets the details text grow past the default string column size.
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    void setPercentage(Double percentage);

    // Kept out of the schema. The interface-typed stage cannot be a column, so the stage link
    // lives in getAOStage.
    @Ignore
    @Override
    IStage getStage();

    @Ignore
    @Override
    void setStage(IStage stage);

    @XmlForeignKeyRelation
    AOStage getAOStage();

    void setAOStage(AOStage stage);

    // For the XML port, the order range identifier refers to an AOStage and is written with the
    // prefix stage-.
    @XmlForeignKeyRelation(prefix = "stage-", value = AOStage.class)
    @Override
    String getOrderRangeIdentifier();

    // Kept out of the schema, so the String id that ISkill asks for is not mapped as a column
    // through this getter.
    @Ignore
    @Override
    String getId();
}
