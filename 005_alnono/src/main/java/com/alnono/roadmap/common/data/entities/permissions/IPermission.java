package com.alnono.roadmap.common.data.entities.permissions;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;

/**
 * Holds permission information on who has what permissions for what entities.
 */
public interface IPermission extends IIdentifiable {

	/**
	 * Full permission on the object.
	 */
	public static final Integer PERMISSION_FULL = 100;

	/**
	 * Editing permission: the full permission.
	 */
	public static final Integer PERMISSION_EDITOR = PERMISSION_FULL;

	/**
	 * Read-only permission.
	 */
	public static final Integer PERMISSION_VIEWER = 50;

	/**
	 * System type for global permissions (targetId is interpreted as the type
	 * that is to be used to resolve the highest permission of the user - e.g.
	 * user, admin)
	 */
	public static final String TYPE_SYSTEM = "system";

	/**
	 * A plan permission.
	 */
	public static final String TYPE_PLAN = "plan";

	/**
	 * Identifier for the user system permission.
	 */
	public static final String ID_SYS_USER = "user";

	/**
	 * Identifier for the admin system permission.
	 */
	public static final String ID_SYS_ADMIN = "admin";

	/**
	 * Option for a holder that references a user (rather than a group).
	 */
	public static final String HOLDER_TYPE_USER = "user";

	/**
	 * Option for a holder that references a group (rather than a user).
	 */
	public static final String HOLDER_TYPE_GROUP = "group";

	/**
	 * @return the permission value.
	 */
	public Integer getPermission();

	/**
	 * Sets the permission value.
	 * 
	 * @param permission
	 *            the permission value.
	 */
	public void setPermission(Integer permission);

	/**
	 * @return the target type, for example system or plan.
	 */
	public String getTargetType();

	/**
	 * Sets the type of thing the permission applies to.
	 * 
	 * @param targetType
	 *            the type of the target object the permission is granted for.
	 */
	public void setTargetType(String targetType);

	/**
	 * @return the id of the target entity the permission applies to.
	 */
	@XmlForeignKeyRelation(dependsOn = "targetType")
	public String getTargetId();

	/**
	 * Assigns the entity it applies to.
	 * 
	 * @param targetId
	 *            the id of the target entity.
	 */
	public void setTargetId(String targetId);

	/**
	 * @return the id of the holder (user, group) that has the permission.
	 */
	public String getHolderId();

	/**
	 * @param holderId
	 *            sets the holder id of the permission (who has that
	 *            permission).
	 */
	public void setHolderId(String holderId);

	/**
	 * @return the type of the holder (user or group).
	 */
	public String getHolderType();

	/**
	 * Sets the type of the permission holder.
	 * 
	 * @param holderType
	 *            user or group.
	 */
	public void setHolderType(String holderType);

}
