/*
 * Implements the ignored members of an extension link entity. Owner access goes through the
 * wrapped entity's polymorphic AOExtendable reference. Status, progress and work info are held in
 * plain fields. setExtendable accepts only null or an AOExtendable and throws for anything else,
 * because the column can reference only a database entity.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOExtensionLinkImpl extends AOIdentifiableImpl {

	private final AOExtensionLink data;

	// Status, progress and work info are no columns: they are kept on this entity object only, for
	// whoever enriches it, and are null until set.
	private IStatusInfo statusInfo;
	private IProgress selfProgress;
	private IProgress fullProgress;
	private IWorkInfo selfWorkInfo;
	private IWorkInfo fullWorkInfo;

	public AOExtensionLinkImpl(AOExtensionLink extendable) {
		super(extendable);
		this.data = extendable;
	}

	/**
	 * Returns the stored entity reference, seen through the IExtendable interface.
	 */
	public IExtendable getExtendable() {
		return data.getAOExtendable();
	}

	public void setExtendable(IExtendable extendable) {
		// Null clears the owner reference. A non-null value must be an AOExtendable, because only
		// such an entity can be written to the reference column.
		if (extendable == null) {
			data.setAOExtendable(null);
		} else if (extendable instanceof AOExtendable) {
			data.setAOExtendable((AOExtendable) extendable);
		} else {
			throw new RuntimeException("setExtendable is only allowed with database entities.");
		}
	}

	public IStatusInfo getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(IStatusInfo statusInfo) {
		this.statusInfo = statusInfo;
	}

	/**
	 * These getters and setters only read and write the fields above. Nothing is sent to the
	 * database.
	 */
	public IProgress getSelfProgress() {
		return selfProgress;
	}

	public void setSelfProgress(IProgress progress) {
		this.selfProgress = progress;
	}

	public IProgress getFullProgress() {
		return fullProgress;
	}

	public void setFullProgress(IProgress progress) {
		this.fullProgress = progress;
	}

	public IWorkInfo getSelfWorkInfo() {
		return selfWorkInfo;
	}

	public void setSelfWorkInfo(IWorkInfo workInfo) {
		this.selfWorkInfo = workInfo;
	}

	public IWorkInfo getFullWorkInfo() {
		return fullWorkInfo;
	}

	public void setFullWorkInfo(IWorkInfo workInfo) {
		this.fullWorkInfo = workInfo;
	}

    /**
     * Returns null, as the other entity implementations shown here also do.
     */
    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

}
