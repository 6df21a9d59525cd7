/*
 * Backs getExtensionLinks of an extendable entity. Each call copies the one-to-many link array
 * into a new mutable list, so changing that list does not change the entity. persistence() returns
 * null.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOExtendableImpl extends AOIdentifiableImpl {

	private final AOExtendable extendable;

	public AOExtendableImpl(AOExtendable extendable) {
		super(extendable);
		this.extendable = extendable;
	}

	public List<IExtensionLink> getExtensionLinks() {
		return Lists.newArrayList(extendable.getAOExtensionLinks());
	}

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

}
