package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base type of the solutions the REST layer registers with JAXB; no caller reads or writes a member of it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class BaseErrorAwareSolution {
}
