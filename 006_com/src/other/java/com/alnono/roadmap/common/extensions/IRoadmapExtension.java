/*
 * Gathers the pluggable services of the application behind one interface: getters for user
 * management, work item, project, communication, thread pool, user, license, filter and analytics
 * extensions, plus a dev-mode flag. It also takes thread parameters through a ThreadLocalStore. It
 * declares two generic hooks called with an item and its class after a persist or a delete, typed
 * so the class and the item always agree.
 */
package com.alnono.roadmap.common.extensions;

import com.alnono.roadmap.common.context.ThreadLocalStore;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.communication.ICommunicationExtension;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;

public interface IRoadmapExtension
{

    public boolean isDevModeAllowed();

    IUserManagement getUserManagement();

    IWorkItemExtension getWorkitemExtension();

    IProjectExtension getProjectExtension();

    ICommunicationExtension getCommunicationExtension();

    IThreadPoolExtension getThreadPoolExtension();

    UserExtension getUserExtension();
    
    LicenseExtension getLicenseExtension();
    
    FiltersExtension getFiltersExtension();
    
    AnalyticsExtension getAnalyticsExtension();

	/**
	 * Receives a ThreadLocalStore, so thread-bound values are handed to the extension explicitly
	 * rather than read from it.
	 */
	void setThreadParameters(ThreadLocalStore localStore);

	<T> void onAfterItemPersist(Class<T> type, T item);

	<T> void onAfterItemDeleted(Class<T> type, T item);

}
