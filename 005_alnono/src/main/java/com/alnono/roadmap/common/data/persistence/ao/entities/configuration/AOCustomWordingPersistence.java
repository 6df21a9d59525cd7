package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.sql.CustomWordingSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.sql.CustomWordingStoreSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ICustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.SQLException;
import java.util.Map;

/**
 * Custom wordings are stored, removed and read through static SQL helpers keyed by wording key,
 * not through plan-scoped entity queries.
 */
public class AOCustomWordingPersistence extends AOEntityPersistence<ICustomWording, AOCustomWording>
        implements ICustomWordingPersistence {

    public AOCustomWordingPersistence(AOPersistenceUtils utils) {
        super(utils, ICustomWording.class, AOCustomWording.class);
    }

    @Override
    protected void transform(ICustomWording source, AOCustomWording target) throws Exception {
        target.setWordKey(source.getWordValue());
        target.setVersion(source.getVersion());
    }

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return ICustomWordingPersistence.class;
	}

	/**
	 * Fails with an unchecked exception instead of adding an empty select. Any plan-scoped caller
	 * reaching this entity stops here.
	 */
	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {					
    	// not implemented, as this entity is not used for import/export
		throw new RuntimeException("Not implemented for CustomWording. Should not be used for import/export!");
		
	}

    /**
     * Delegates to the store helper. Whether an existing key is overwritten depends on that
     * helper.
     */
    @Override
    public void store(String key, String value) throws SQLException {

        CustomWordingStoreSQL.store(key, value);
    }

    @Override
    public void remove(String key) throws SQLException {

        CustomWordingSQL.remove(key);
    }

    /**
     * Returns the wordings as a key-to-value map built by the SQL helper.
     */
    @Override
    public Map<String, String> getCustomWordings() throws SQLException {

        return CustomWordingSQL.getCustomWordings();
    }

}
