package com.alnono.roadmap.common.extensions;

import com.alnono.roadmap.common.context.ThreadLocalStore;
import com.alnono.roadmap.common.extensions.communication.ICommunicationExtension;
import com.alnono.roadmap.common.extensions.permissions.IPermissionExtension;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;

/**
 * Provides access to platform-specific implementations.
 *
 */
public interface IRoadmapExtension {

    /**
     * Each getter hands out one platform-specific part of this extension.
     */
    IUserManagement getUserManagement();

    WorkItemExtension getWorkitemExtension();

    IProjectExtension getProjectExtension();

    /**
     * PermissionUtil calls this on every registered extension and uses the result directly, so it
     * must not return null.
     */
    IPermissionExtension getPermissionExtension();

    ICommunicationExtension getCommunicationExtension();

    /**
     * Supplies the executors used for platform work.
     */
    IThreadPoolExtension getThreadPoolExtension();

    /**
     * Called whenever a new context is set to attach platform-specific parameters
     *
     * @param threadLocalStore
     */
    void setThreadParameters(ThreadLocalStore threadLocalStore);

    /**
     * Called after an item has been persisted to the database.
     * Platform-specific extensions can do additional post processing
     *
     * @param type
     * @param item
     * @param <T>
     */
    <T> void onAfterItemPersist(Class<T> type, T item);

    <T> void onAfterItemDeleted(Class<T> type, T item);


}
