/*
 * Represents one permission grant as a JAXB-bound permission element. A grant has a target (type
 * and id), a holder (type and id), an integer permission level, and a display name that has no
 * @Override and is set only through its own setter. The static factories fill these fields for
 * common grants: editor rights on the system-level user target for a group or a single user, and
 * editor or viewer rights on one plan for a user. Only the annotated fields are bound to XML.
 */
package com.alnono.roadmap.common.rest.entities.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "permission")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPermission extends BaseRestEntity implements IPermission {

	@XmlElement
	private String targetType;

	@XmlElement
	private String targetId;

	@XmlElement
	private String holderType;

	@XmlElement
	private String holderId;

	@XmlElement
	private Integer permission;
	
	@XmlElement
	private String displayName;

	@Override
	public String getTargetType() {
		return targetType;
	}

	@Override
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	@Override
	public String getHolderType() {
		return holderType;
	}

	@Override
	public void setHolderType(String holderType) {
		this.holderType = holderType;
	}

	@Override
	public String getHolderId() {
		return holderId;
	}

	@Override
	public void setHolderId(String holderId) {
		this.holderId = holderId;
	}

	@Override
	public Integer getPermission() {
		return permission;
	}

	@Override
	public void setPermission(Integer permission) {
		this.permission = permission;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The holder id is the group name exactly as passed. The target is the fixed pair system and
	 * user, so no plan id is involved, unlike the plan factories below.
	 */
	public static RestPermission createPluginFullEditorGroupPermission(String groupName) {
		RestPermission retVal = new RestPermission();
		retVal.setTargetType("system");
		retVal.setTargetId("user");
		retVal.setHolderType("group");
		retVal.setHolderId(groupName);
		// PERMISSION_EDITOR and PERMISSION_VIEWER are not declared in this class; they come from a
		// supertype and are used unqualified.
		retVal.setPermission(PERMISSION_EDITOR);
		return retVal;
	}

	public static RestPermission createPluginFullEditorUserPermission(String userId) {
		RestPermission retVal = new RestPermission();
		retVal.setTargetType("system");
		retVal.setTargetId("user");
		retVal.setHolderType("user");
		retVal.setHolderId(userId);
		retVal.setPermission(PERMISSION_EDITOR);
		return retVal;
	}

	/**
	 * Sets the same fields as the plugin factories, but with target type plan and the plan id as
	 * the target id. The setter order does not matter, because each setter writes its own field.
	 */
	public static RestPermission createPlanEditorUserPermission(String planId, String userId) {
		RestPermission retVal = new RestPermission();
		retVal.setTargetType("plan");
		retVal.setPermission(PERMISSION_EDITOR);
		retVal.setHolderType("user");
		retVal.setTargetId(planId);
		retVal.setHolderId(userId);
		return retVal;
	}

	public static RestPermission createPlanViewerUserPermission(String planId, String userId) {
		RestPermission retVal = new RestPermission();
		retVal.setTargetType("plan");
		retVal.setPermission(PERMISSION_VIEWER);
		retVal.setHolderType("user");
		retVal.setTargetId(planId);
		retVal.setHolderId(userId);
		return retVal;
	}
}
