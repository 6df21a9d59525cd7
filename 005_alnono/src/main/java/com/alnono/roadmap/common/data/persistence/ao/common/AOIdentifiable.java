package com.alnono.roadmap.common.data.persistence.ao.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlPrimaryKeyRelation;

import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * Base of every stored entity: an auto-increment key in the column ID_OTHER and a version. The string
 * id of the entity interface is the key as decimal text (see {@link AOIdentifiableImpl}); plan exports
 * name the key "id".
 */
public interface AOIdentifiable extends RawEntity<Integer>, IIdentifiable {

    @AutoIncrement
    @NotNull
    @PrimaryKey("ID_OTHER")
    @XmlPrimaryKeyRelation
    @XmlName("id")
    int getIntegerId();

    @Override
    Long getVersion();

    @Override
    void setVersion(Long version);

    @Ignore
    @Override
    String getId();
}
