/*
 * Reads and sets an initialized flag in the configuration table, using SQL built by the inherited
 * query generator. Each method passes an anonymous statement object to the inherited sql method,
 * and that object writes its SQL through the generator it is handed. isInitialized selects the
 * initialized column and turns the result into a boolean in handleResult. initialize inserts a row
 * whose initialized column is true.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/*
 * Configuration Persistence.
 * 
 */
@Component
public class AOConfigurationPersistence extends BaseAOPersistenceSQL implements PortfolioConfigurationPersistence {

	@Autowired
	public AOConfigurationPersistence(ActiveObjectsUtilities activeObjectsUtilities) {
		super(activeObjectsUtilities);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence#
	 * isInitialized()
	 */
	@Override
	public boolean isInitialized() throws SQLException {
		return sql(new IQuery<Boolean>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// No WHERE clause is added, so every configuration row is selected, and the
				// database decides their order.
				generator.withTable(AOConfiguration.class, "c").select().col("c", "initialized").from("c");
			}

			@Override
			public Boolean handleResult(ResultSet result) throws Exception {
				// Only the first row returned is read. If there is no row, or its value is null,
				// the method falls through to false.
				if (result.next()) {
					Boolean val = BaseAOPersistenceSQL.getBoolean(result, 1);
					if (val != null) {
						return val;
					}
				}
				return false;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence#
	 * initialize()
	 */
	@Override
	public void initialize() throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// Builds INSERT INTO table (initialized) VALUES (true) without the alias, and sets
				// only that one column.
				generator.withTable(AOConfiguration.class, "c").insert().tableNoAlias("c").raw("(")
						.colNoAlias("c", "initialized").raw(") VALUES (").bool(true).raw(")");
			}
		});
	}

}
