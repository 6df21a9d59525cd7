/*
 * Each test builds a fresh database through PlanServices and a plan in setUp, then drives the
 * persistence beans or raw Active Objects rows and reads the rows back through the entity manager.
 * Work items are made through the work item persistence by the item helper, while themes, people
 * and resources are written as raw rows, so those tests see only what the integrity checkers and
 * upgrade tasks do to them. The flushAll calls after each write step drop the entity manager's
 * cached values, so the assertions read what was stored.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityChecker;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityUtil;
import com.alnono.roadmap.common.data.integrity.rank.OrderRangeIdentifierIntegrityChecker;
import com.alnono.roadmap.common.data.integrity.rank.ReleaseSortOrderExistenceIntegrityChecker;
import com.alnono.roadmap.common.data.integrity.rank.SortOrderExistenceIntegrityChecker;
import com.alnono.roadmap.common.data.integrity.rank.SortOrderSequenceIntegrityChecker;
import com.alnono.roadmap.common.data.integrity.rank.WorkItemOrderRangeIdentifierIntegrityChecker;
import com.alnono.roadmap.common.data.integrity.rank.WorkItemSortOrderExistenceIntegrityChecker;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks.U_01000_PersonToPlanUpgradeTask;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks.U_01001_WorkItemStatusUpgradeTask;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the plan persistence rests on, on the program's schema: what a delete takes with it,
 * how estimates replace each other, the integrity check of ranks and the upgrade of old rows.
 */
public class PlanRulesTest {

    /**
     * Services and database for the current test, replaced before every test so no rows carry over
     * from one test to the next.
     */
    private PlanServices s;
    private IPlan plan;

    @Before
    public void setUp() throws Exception {
        s = new PlanServices();
        // The plan that every helper row is attached to.
        plan = s.plans.persist(new RestPlan(null, "Plan", null));
    }

    /**
     * Persists a work item of the given type in the test plan through the work item persistence,
     * so parent links and estimates can be set on the returned id.
     */
    private IWorkItem item(String title, Integer type) throws Exception {
        RestWorkItem item = new RestWorkItem(null, title, null);
        item.setPlan(plan);
        item.setType(type);
        return s.workItems.persist(item);
    }

    @Test
    public void deletingAnEpicDeletesItsStoriesAndTheirEstimates() throws Exception {
        IWorkItem epic = item("Epic", WorkItems.Types.EPIC);
        IWorkItem story = item("Story", WorkItems.Types.STORY);
        IWorkItem other = item("Other", WorkItems.Types.STORY);
        // The story becomes a child of the epic, while the other story stays without a parent and
        // must survive the delete.
        s.workItems.setParent(story.getId(), epic.getId());
        // Gives the child story an estimate row, so the test can see whether the delete reaches
        // estimates too.
        s.estimates.setTotalEstimate(story.getId(), new RestEstimate(2.0), DataMode.Default);

        s.workItems.delete(epic.getId(), false);
        s.entityManager.flushAll();

        // Expected: only the story without a parent is left, and no estimate row remains, since
        // the only one belonged to the deleted child.
        assertEquals(1, s.entityManager.find(AOWorkItem.class).length);
        assertEquals(other.getId(), s.entityManager.find(AOWorkItem.class)[0].getId());
        assertEquals(0, s.entityManager.find(AOEstimate.class).length);
    }

    @Test
    public void aSkillEstimateReplacesTheEstimateOfItsStageAndTheTotal() throws Exception {
        IWorkItem story = item("Story", WorkItems.Types.STORY);
        RestStage restStage = new RestStage(null, "Build", null, "#fff", null);
        restStage.setPlan(plan);
        IStage stage = s.stages.persist(restStage);
        RestSkill restSkill = new RestSkill(null, "Java", null);
        restSkill.setStage(stage);
        ISkill skill = s.skills.persist(restSkill);
        // The total of 8 and the stage estimate of 5 are stored first, so the skill estimate below
        // has both levels to replace.
        s.estimates.setTotalEstimate(story.getId(), new RestEstimate(8.0), DataMode.Default);
        s.estimates.setStageEstimate(story.getId(), stage.getId(), new RestEstimate(5.0), DataMode.Default);

        // Setting the skill estimate of 3 is expected to clear the stage estimate of 5 and the
        // total of 8, leaving only the skill value.
        s.estimates.setSkillEstimate(story.getId(), skill.getId(), new RestEstimate(3.0), DataMode.Default);

        assertTrue(s.estimates.getStageEstimates(story.getId(), DataMode.Default).isEmpty());
        assertTrue(!s.estimates.getTotalEstimate(story.getId(), DataMode.Default).isPresent());
        // The delta of 0 demands exactly 3.0 back from the first skill estimate.
        assertEquals(3.0, s.estimates.getSkillEstimates(story.getId(), DataMode.Default).get(0).getEstimate(), 0);
    }

    @Test
    public void theIntegrityCheckRanksUnrankedThemesFirstAndClosesGaps() throws Exception {
        // The themes start at ranks 0, 7 and none, which gives the checkers both a missing rank
        // and a gap to mend.
        AOTheme a = theme("A", 0L);
        AOTheme b = theme("B", 7L);
        AOTheme c = theme("C", null);
        // All six rank checkers are handed over, though only the theme ranks are checked below.
        List<DatabaseIntegrityChecker> checkers = Lists.<DatabaseIntegrityChecker>newArrayList(
                new SortOrderSequenceIntegrityChecker(s.utils), new OrderRangeIdentifierIntegrityChecker(s.utils),
                new WorkItemSortOrderExistenceIntegrityChecker(s.utils), new SortOrderExistenceIntegrityChecker(s.utils),
                new WorkItemOrderRangeIdentifierIntegrityChecker(s.utils),
                new ReleaseSortOrderExistenceIntegrityChecker(s.utils));

        new DatabaseIntegrityUtil(s.utils, checkers).assertIntegrity();
        s.entityManager.flushAll();

        // The theme without a rank gets 0 beside A; the sequence check then ranks all three 0, 1, 2.
        assertEquals(Long.valueOf(2), s.entityManager.get(AOTheme.class, b.getIntegerId()).getSortOrder());
        // A and C end on 0 and 1 in an order the test leaves open, so it checks their sum, 0 + 1 =
        // 1, while B moves from 7 to 2.
        assertEquals(1, s.entityManager.get(AOTheme.class, a.getIntegerId()).getSortOrder()
                + s.entityManager.get(AOTheme.class, c.getIntegerId()).getSortOrder());
    }

    @Test
    public void anIntegrityCheckerRunsAfterTheCheckerItRequires() throws Exception {
        // The existence checker is listed first and the range checker last, so the check below
        // passes only if the util moves the range checker ahead of it.
        SortOrderExistenceIntegrityChecker existence = new SortOrderExistenceIntegrityChecker(s.utils);
        OrderRangeIdentifierIntegrityChecker range = new OrderRangeIdentifierIntegrityChecker(s.utils);
        List<DatabaseIntegrityChecker> checkers = Lists.<DatabaseIntegrityChecker>newArrayList(existence,
                new WorkItemOrderRangeIdentifierIntegrityChecker(s.utils), range);

        // the checkers run in the order of the list, which the util sorts
        new DatabaseIntegrityUtil(s.utils, checkers);
        // The util is built only for its effect on the passed list, which it is expected to
        // reorder in place; the assertion message prints the list in its final order.
        assertTrue(checkers.toString(), checkers.indexOf(range) < checkers.indexOf(existence));
    }

    /**
     * Writes a theme row directly, without the theme persistence, so its rank can be missing or
     * out of sequence as the integrity test needs.
     */
    private AOTheme theme(String title, Long sortOrder) throws Exception {
        AOTheme theme = s.utils.create(AOTheme.class);
        theme.setTitle(title);
        // The cast relies on the plan persistence returning the plan's Active Objects row, which
        // the theme's plan link takes.
        theme.setAOPlan((AOPlan) s.plans.get(plan.getId()));
        // Every theme gets the same identifier built from the plan id, so the three themes are
        // ranked as one sequence.
        theme.setOrderRangeIdentifier("plan-" + plan.getId());
        theme.setSortOrder(sortOrder);
        theme.save();
        return theme;
    }

    @Test
    public void theStatusUpgradeOpensOldItemsOnlyWhenTheStoredModelIsOlder() throws Exception {
        // A work item saved as a raw row has no status, which is the state the upgrade acts on.
        AOWorkItem old = s.utils.create(AOWorkItem.class);
        old.setTitle("Old");
        old.save();
        U_01001_WorkItemStatusUpgradeTask task = new U_01001_WorkItemStatusUpgradeTask();
        EntityManagedActiveObjects ao = new EntityManagedActiveObjects(s.entityManager);

        // The run with stored model 1001, where no change is expected, must come before the run
        // with 1000; in the other order the status would already be set and a skipped upgrade
        // could not be told apart.
        task.upgrade(ModelVersion.valueOf("1001"), ao);
        s.entityManager.flushAll();
        assertNull(s.entityManager.get(AOWorkItem.class, old.getIntegerId()).getStatus());

        // With stored model 1000 the same task is expected to give the item the OPEN status.
        task.upgrade(ModelVersion.valueOf("1000"), ao);
        s.entityManager.flushAll();
        assertEquals(WorkItemStatus.OPEN, s.entityManager.get(AOWorkItem.class, old.getIntegerId()).getStatus());
    }

    @Test
    public void thePersonUpgradeLeavesAPersonWithTeamlessResourcesWithoutAPlan() throws Exception {
        // A person whose two resources belong to no team, the case the upgrade below has to
        // handle.
        AOPerson person = s.utils.create(AOPerson.class);
        person.setTitle("Ann");
        person.save();
        for (int i = 0; i < 2; i++) {
            AOResource resource = s.utils.create(AOResource.class);
            resource.setAOPerson(person);
            resource.save();
        }
        // The test expects the upgrade from stored model 999 to leave the person with no plan
        // while both resources stay linked to it.
        new U_01000_PersonToPlanUpgradeTask().upgrade(ModelVersion.valueOf("999"), new EntityManagedActiveObjects(s.entityManager));
        s.entityManager.flushAll();
        AOPerson upgraded = s.entityManager.get(AOPerson.class, person.getIntegerId());
        assertNull(upgraded.getAOPlan());
        assertEquals(2, upgraded.getAOResources().length);
    }
}
