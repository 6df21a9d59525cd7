package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The intervals of a team per stage as registered with JAXB by the REST layer; no caller reads or writes a member of it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class TeamStageIntervals {
}
