/*
 * Declares a polymorphic Active Objects entity for anything that carries extension links. @Ignore
 * keeps the interface's list getter out of the schema, and AOExtendableImpl provides it. The
 * stored links come through a one-to-many array that is marked with a delete cascade.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.Polymorphic;
import net.java.ao.schema.Ignore;

@Polymorphic
@Implementation(AOExtendableImpl.class)
@XmlTableForeignKeys({ })
public interface AOExtendable extends AOIdentifiable, IExtendable {

	@Override
	@Ignore
	public List<IExtensionLink> getExtensionLinks();

	@Cascade(mode = Cascade.Mode.DELETE)
	@OneToMany
	public AOExtensionLink[] getAOExtensionLinks();

}
