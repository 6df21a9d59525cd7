/*
 * Maps custom wording entities to database rows and stores, removes and lists wordings as
 * key/value pairs. The generic base class is given the interface and entity classes. transform
 * copies key, value and version onto the database entity. The key/value operations go to two SQL
 * helpers that the constructor builds from the same utilities. Import and export by plan are
 * refused with an exception.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.sql.CustomWordingSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.sql.CustomWordingStoreSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.SQLException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOCustomWordingPersistence extends AOEntityPersistence<ICustomWording, AOCustomWording>
        implements PortfolioCustomWordingPersistence {

    /**
     * Used for remove and getCustomWordings. Writes go through customWordingStoreSQL instead.
     */
    private final CustomWordingSQL customWordingSQL;

    private final CustomWordingStoreSQL customWordingStoreSQL;

    @Autowired
    public AOCustomWordingPersistence(ActiveObjectsUtilities utils) {
        super(utils, ICustomWording.class, AOCustomWording.class);
        this.customWordingSQL = new CustomWordingSQL(utils);
        this.customWordingStoreSQL = new CustomWordingStoreSQL(utils);
    }

    @Override
    protected void transform(ICustomWording source, AOCustomWording target) throws Exception {
        // Only these three fields are copied, and any other state on the target stays as it was.
        target.setWordKey(source.getWordKey());
        target.setWordValue(source.getWordValue());
        target.setVersion(source.getVersion());
    }

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		// Returns the interface type rather than this class, so a lookup by persistence type finds
		// PortfolioCustomWordingPersistence.
		return PortfolioCustomWordingPersistence.class;
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {					
    	// not implemented, as this entity is not used for import/export
		throw new RuntimeException("Not implemented for CustomWording. Should not be used for import/export!");
		
	}

    @Override
    public void store(String key, String value) throws SQLException {

        customWordingStoreSQL.store(key, value);
    }

    @Override
    public void remove(String key) throws SQLException {

        customWordingSQL.remove(key);
    }

    @Override
    public Map<String, String> getCustomWordings() throws SQLException {

        // Returns the map built by the SQL helper directly, with no copy made here.
        return customWordingSQL.getCustomWordings();
    }

}
