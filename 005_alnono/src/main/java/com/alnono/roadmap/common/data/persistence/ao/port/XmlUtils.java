/*
 * Builds the DOM parser for plan XML with secure processing on and external entities, external DTD
 * loading and XInclude turned off.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML helpers of the plan export and import.
 */
final class XmlUtils {

	private XmlUtils() {
	}

	static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parser without one of these features makes setFeature throw
		// ParserConfigurationException, so no builder is returned half-configured.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		// A new factory and builder are made on each call.
		return factory.newDocumentBuilder();
	}
}
