/*
 * Spring component that registers plan configuration persistence under the
 * PortfolioPlanConfigurationPersistence type. It builds the per-plan SELECT used for plan-wide
 * queries. Copying values between entities is not available here, because transform always throws.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPlanConfigurationPersistence;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOPlanConfigurationPersistence extends AOEntityPersistence<AOPlanConfiguration, AOPlanConfiguration> implements PortfolioPlanConfigurationPersistence {


    @Autowired
    public AOPlanConfigurationPersistence(ActiveObjectsUtilities utils) {
        // Both the domain type and the storage type are AOPlanConfiguration, so no separate domain
        // interface is mapped onto it.
        super(utils, AOPlanConfiguration.class, AOPlanConfiguration.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioPlanConfigurationPersistence.class;
    }

    @Override
    protected void transform(AOPlanConfiguration source, AOPlanConfiguration target) throws Exception {
        throw new RuntimeException("Not available on this persistence.");
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // Builds SELECT * from the configuration table aliased t where t.aoplan equals planId as a
        // number; for example, planId "42" matches rows whose aoplan column holds 42.
        generator
                .withTable(AOPlanConfiguration.class, "t")
                .select().raw("*")
                .from("t")
                .where().col("t", "aoplan").eq().numeric(planId);
        // The order by id is only added when the caller asks for ordered rows.
        if (inOrder) {
            generator.orderBy().colId("t");
        }
    }

}
