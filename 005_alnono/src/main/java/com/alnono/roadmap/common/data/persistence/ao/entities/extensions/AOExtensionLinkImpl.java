package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOExtensionLinkImpl extends AOIdentifiableImpl {

	private final AOExtensionLink data;

	public AOExtensionLinkImpl(AOExtensionLink extendable) {
		super(extendable);
		this.data = extendable;
	}

	public IExtendable getExtendable() {
		return data.getAOExtendable();
	}

	/**
	 * Null clears the reference. Only AOExtendable entities can be stored in the relation column.
	 * Any other IExtendable throws.
	 */
	public void setExtendable(IExtendable extendable) {
		if (extendable == null) {
			data.setAOExtendable(null);
		} else if (extendable instanceof AOExtendable) {
			data.setAOExtendable((AOExtendable) extendable);
		} else {
			throw new RuntimeException("setExtendable is only allowed with database entities.");
		}
	}

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

}
