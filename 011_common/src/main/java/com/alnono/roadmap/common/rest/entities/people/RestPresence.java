/*
 * Presence interval for a person, built like the absence interval but typed by IPresence. It
 * shares the "interval" root name with the other interval kinds.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.IPresence;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "interval")
public class RestPresence extends BaseRestPersonInterval implements IPresence
{

    /**
     * Public no-argument constructor used by the binding framework.
     */
    @Deprecated
    public RestPresence()
    {

    }

    public RestPresence(IPresence interval)
    {
        super(interval);
    }

    public RestPresence(String id, String title, String description)
    {
        super(id, title, description);
    }

}
