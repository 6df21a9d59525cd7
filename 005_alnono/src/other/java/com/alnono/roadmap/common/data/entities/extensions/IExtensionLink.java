/*
 * Persisted link between an extendable entity and an extension, identified by its extension key.
 * It stores a link string, which XML export names "link", and optional status info of the linked
 * item.
 */
package com.alnono.roadmap.common.data.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;

public interface IExtensionLink extends IIdentifiable {

	@XmlForeignKeyRelation(dependsOn = "extensionKey")
	String getExtensionKey();

	void setExtensionKey(String extensionKey);

	@XmlName("link")
	String getExtensionLink();

	void setExtensionLink(String extensionLink);

	/**
	 * The owning entity, whose getExtensionLinks is the list this link is part of.
	 */
	IExtendable getExtendable();

	void setExtendable(IExtendable extendable);

	IStatusInfo getStatusInfo();
	
	void setStatusInfo(IStatusInfo statusInfo);

}
