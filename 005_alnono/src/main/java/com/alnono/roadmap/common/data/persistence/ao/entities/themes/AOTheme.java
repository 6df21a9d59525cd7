/*
 * Maps a theme to an Active Objects table. The domain getters typed by IPlan and the String id are
 * kept out of the schema, and the stored link is the AOPlan reference, which the XML port reads as
 * a foreign key.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.themes;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * A theme of a plan, ranked within the plan.
 */
@Preload
@Implementation(AOThemeImpl.class)
@XmlName("theme")
@XmlTableForeignKeys({ AOPlan.class })
public interface AOTheme extends AOIdentifiable, ITheme {

    // Unlimited length lets the details text grow past the default string column size.
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    void setPercentage(Double percentage);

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

    // Kept out of the schema, so the String id that ITheme asks for is not mapped as a column
    // through this getter.
    @Ignore
    @Override
    String getId();
}
