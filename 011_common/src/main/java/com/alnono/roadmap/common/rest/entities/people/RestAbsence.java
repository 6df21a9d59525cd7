/*
 * Absence interval for a person; apart from the IAbsence type it adds nothing to the
 * person-interval base. It shares the root name "interval" with presence and availability, so the
 * element name alone does not tell them apart.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.IAbsence;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "interval")
public class RestAbsence extends BaseRestPersonInterval implements IAbsence
{

    /**
     * Public no-argument constructor used by the binding framework.
     */
    @Deprecated
    public RestAbsence()
    {

    }

    public RestAbsence(IAbsence interval)
    {
        super(interval);
    }

    public RestAbsence(String id, String title, String description)
    {
        super(id, title, description);
    }

}
