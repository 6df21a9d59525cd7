/*
 * Starts the plug-in on an in-memory host and database, stores a plan holding one initiative work
 * item, and checks that StoryPointsSyncTask declines to apply to it. The example's components must
 * be loaded, upgraded and started, in that order, before any persistence component is used. The
 * task is then built from those same components.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;
import com.atlassian.jira.memory.MemoryJiraHost;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.jira.host.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Story points taken from the host leave initiatives alone, on work items as the plug-in stores them.
 */
public class StoryPointsSyncTaskTest
{
    @Test
    public void initiativesAreNotEstimatedFromTheHost() throws Exception
    {
        MemoryJiraHost host = new MemoryJiraHost();
        host.initialiseComponentAccessor();
        HostExample.addHostData(host);
        // A random UUID in the database URL gives each run its own in-memory database. The print
        // stream sends the example's output to a buffer that is never read.
        HostExample example = new HostExample(host, EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:sync-" + UUID.randomUUID()),
                new PrintStream(new ByteArrayOutputStream(), true));
        example.loadComponents();
        example.runUpgradeTasks();
        example.start();
        IPlan plan = example.getComponent(PortfolioPlanPersistence.class).persist(new RestPlan(null, "Plan", null));
        RestWorkItem item = new RestWorkItem(null, "Initiative", null);
        item.setPlan(plan);
        item.setType(WorkItems.Types.INITIATIVE);
        PortfolioWorkItemPersistence workItems = example.getComponent(PortfolioWorkItemPersistence.class);
        // The item is read back through get so the checks see the work item as stored, not the
        // REST object that was passed in.
        IWorkItem initiative = workItems.get(workItems.persist(item).getId());
        assertTrue(initiative.isInitiative());

        StoryPointsSyncTask task = new StoryPointsSyncTask(example.getComponent(PortfolioEstimatePersistence.class), workItems,
                null, null, Locale.ENGLISH, 5.0, Optional.<Integer>absent(), Collections.<IExtensionLink>emptyList());
        // apply answers false for the initiative, so the task does not act on it.
        assertFalse(task.apply(initiative));
    }
}
