/*
 * A JAXB-mapped result that carries the list of added permissions under the element
 * addedPermissions.
 */
package com.alnono.roadmap.common.rest.entities.permissions;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The permissions that were added besides the requested one.
 */
@XmlRootElement(name = "permissionModificationResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPermissionModificationResult {

    /**
     * With XmlAccessType.NONE, only this annotated field is mapped; the getter is not.
     */
    @XmlElement
    private List<RestPermission> addedPermissions;

    @SuppressWarnings("unused")
    @Deprecated
    private RestPermissionModificationResult() {
        // for JAXB
    }

    /**
     * The list is stored as given, without a copy, and may be null.
     */
    public RestPermissionModificationResult(List<RestPermission> addedPermissions) {
        this.addedPermissions = addedPermissions;
    }

    public List<RestPermission> getAddedPermissions() {
        return addedPermissions;
    }
}
