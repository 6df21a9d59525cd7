/*
 * Represents an extension link for REST: key, link and status info are bound to XML, while the
 * owning extendable is held in memory only because it has no XmlElement. The copy constructor
 * takes id, key, link and extendable from any IExtensionLink but leaves status null. Status must
 * therefore be set separately through setStatusInfo.
 */
package com.alnono.roadmap.common.rest.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = RestExtensionLink.LINK)
@XmlAccessorType(XmlAccessType.NONE)
public class RestExtensionLink extends BaseRestEntity implements IExtensionLink {

	/**
	 * Used as the XML root element name.
	 */
	public static final String LINK = "extensionLink";

	@XmlElement
	private String key;

	@XmlElement
	private String link;

	@XmlElement
	private RestStatusInfo status;

	/**
	 * Not marshalled, so it is null after unmarshalling until setExtendable is called.
	 */
	private IExtendable extendable;


	@Deprecated
	private RestExtensionLink() {
		super();
	}


	public RestExtensionLink(String id) {
		super(id);
	}


	public RestExtensionLink(String key, String link) {
		this.key = key;
		this.link = link;
	}


	public RestExtensionLink(IExtensionLink link) {
		super(link.getId(), null);
		this.key = link.getExtensionKey();
		this.link = link.getExtensionLink();
		this.extendable = link.getExtendable();
	}

	@Override
	public String getExtensionKey() {
		return this.key;
	}

	@Override
	public void setExtensionKey(String key) {
		this.key = key;
	}

	@Override
	public String getExtensionLink() {
		return this.link;
	}

	@Override
	public void setExtensionLink(String link) {
		this.link = link;
	}

	@Override
	public IExtendable getExtendable() {
		return this.extendable;
	}


	@Override
	public void setExtendable(IExtendable extendable) {
		this.extendable = extendable;
	}

	@Override
	public IStatusInfo getStatusInfo() {
		return status;
	}

	@Override
	public void setStatusInfo(IStatusInfo statusInfo) {
		// Because of the cast, only a RestStatusInfo or null may be passed; any other IStatusInfo
		// throws ClassCastException.
		this.status = (RestStatusInfo) statusInfo;
	}


}
