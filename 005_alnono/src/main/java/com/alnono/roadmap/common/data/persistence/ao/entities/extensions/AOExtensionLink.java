/*
 * Active Objects entity for an extension key and link attached to an extendable owner. Its XML
 * name is extensionLink, and it lists AOWorkItem and AOTeam in XmlTableForeignKeys. Every owner,
 * id, status, progress and work-info member that IExtensionLink brings is marked @Ignore, so it
 * gets no column, and AOExtensionLinkImpl serves it. The owner is stored through the polymorphic
 * getAOExtendable and setAOExtendable pair.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Transient;
import net.java.ao.schema.Ignore;

@Implementation(AOExtensionLinkImpl.class)
@XmlName("extensionLink")
@XmlTableForeignKeys({ AOWorkItem.class, AOTeam.class })
public interface AOExtensionLink extends IExtensionLink, AOIdentifiable {

	// Column names for raw SQL. COL_EXTENDABLE is the aoExtendable column that the plan query in
	// the persistence class joins on.
	public static final String COL_LINK = "extensionLink";
	public static final String COL_KEY = "extensionKey";
	public static final String COL_EXTENDABLE = "aoExtendable";

	@Override
	@Ignore
	public IExtendable getExtendable();

	@Override
	@Ignore
	public void setExtendable(IExtendable extendable);

	// The XML foreign key depends on the aoExtendableType value, which holds the owner's type
	// name. ExtensionLinkForeignKeyResolver turns that name into AOWorkItem.
	@XmlForeignKeyRelation(dependsOn = "aoExtendableType")
	@Transient
	public AOExtendable getAOExtendable();

	public void setAOExtendable(AOExtendable extendable);

	// The id getter gets no column of its own in this entity.
	@Override
	@Ignore
	public String getId();

	@Override
	@Ignore
	public IStatusInfo getStatusInfo();

	@Override
	@Ignore
	public void setStatusInfo(IStatusInfo status);

	// Progress and work info are computed, not columns.
	@Override
	@Ignore
	public IProgress getSelfProgress();

	@Override
	@Ignore
	public void setSelfProgress(IProgress progress);

	@Override
	@Ignore
	public IProgress getFullProgress();

	@Override
	@Ignore
	public void setFullProgress(IProgress progress);

	@Override
	@Ignore
	public IWorkInfo getSelfWorkInfo();

	@Override
	@Ignore
	public void setSelfWorkInfo(IWorkInfo workInfo);

	@Override
	@Ignore
	public IWorkInfo getFullWorkInfo();

	@Override
	@Ignore
	public void setFullWorkInfo(IWorkInfo workInfo);

}
