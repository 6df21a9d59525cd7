/*
 * Maps a resource's availability interval to an Active Objects table. The getters typed by
 * IResource are kept out of the schema, and the stored link is the AOResource reference, which the
 * XML port reads as a foreign key.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * An availability interval of a resource.
 */
@Preload
@Implementation(AOAvailabilityImpl.class)
@XmlName("availability")
@XmlTableForeignKeys({ AOResource.class })
public interface AOAvailability extends AOIdentifiable, IAvailability {

    // Kept out of the schema. The interface-typed resource cannot be a column, so the resource
    // link lives in getAOResource.
    @Ignore
    @Override
    IResource getResource();

    @Ignore
    @Override
    void setResource(IResource resource);

    // This is the stored reference to the owning resource, and the XML port treats it as a foreign
    // key.
    @XmlForeignKeyRelation
    AOResource getAOResource();

    void setAOResource(AOResource resource);

    // For the XML port, the order range identifier refers to an AOResource and is written with the
    // prefix resource-.
    @XmlForeignKeyRelation(prefix = "resource-", value = AOResource.class)
    @Override
    String getOrderRangeIdentifier();

    // Unlimited length lets the details text grow past the default string column size.
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();
}
