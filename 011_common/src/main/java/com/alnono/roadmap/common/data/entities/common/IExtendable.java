package com.alnono.roadmap.common.data.entities.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;

import java.util.List;

/**
 * An extendable entity allows for type specific third party extension data to
 * be added.
 * 
 */
public interface IExtendable extends IIdentifiable {

	/**
	 * Each link pairs an extension key with that extension's own data for this entity.
	 */
	public List<IExtensionLink> getExtensionLinks();

	public void removeExtensionLink(IExtensionLink link);

}
