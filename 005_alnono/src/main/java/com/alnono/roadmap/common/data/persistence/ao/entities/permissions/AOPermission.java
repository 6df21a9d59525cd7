package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;

/**
 * A permission of a user or group (holder) on the system or on a plan (target).
 */
@Preload
@Implementation(AOPermissionImpl.class)
@XmlName("permission")
@XmlTableForeignKeys({ })
public interface AOPermission extends AOIdentifiable, IPermission {
}
