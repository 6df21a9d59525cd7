/*
 * Wraps a list of extension links under a links root element so the list marshals as one document;
 * the list reference is stored and returned unchanged.
 */
package com.alnono.roadmap.common.rest.entities.extensions;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "links")
@XmlAccessorType(XmlAccessType.NONE)
public class RestExtensionLinks {

	@XmlElement
	private List<RestExtensionLink> links;


	/**
	 * Used by JAXB when unmarshalling.
	 */
	@SuppressWarnings("UnusedDeclaration")
	private RestExtensionLinks() {
	}

	public RestExtensionLinks(List<RestExtensionLink> links) {
		this.links = links;
	}

	public List<RestExtensionLink> getLinks() {
		return links;
	}

}
