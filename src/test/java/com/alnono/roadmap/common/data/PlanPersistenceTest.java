/*
 * Writes a whole plan through PlanServices, then reads, resets, exports, imports, generates and
 * upgrades plans. writePlan builds one entity of each kind and links a story to an epic, a theme,
 * a team, a dependency, a stream and a release. It adds a stage estimate on another story and a
 * skill estimate on the story, flushes, and returns every id in an Ids holder. The tests compare
 * read values with those ids and check that a reset empties every non-polymorphic entity table.
 * They also check that an export, imported into a second PlanServices and exported again, gives
 * the same XML apart from timestamps. Others create plans from each template and from the random
 * generator, and run two stream upgrade tasks on their own in-memory databases.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import com.alnono.roadmap.common.data.generator.IPlanGeneratorConfiguration;
import com.alnono.roadmap.common.data.generator.PlanPersistencyFactory;
import com.alnono.roadmap.common.data.generator.rand.RandomizedPlanConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStoryConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedUnstructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.settings.RandomizedSettingsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedResourceConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.time.RandomizedTimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.AOEntities;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks.U_01200_ReleasesToStreamsUpgradeTask;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks.U_01201_WorkItemsToStreamsUpgradeTask;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanExporter;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.utils.JPOVersion;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;

import java.util.Collections;
import java.util.List;

import net.java.ao.Polymorphic;
import net.java.ao.RawEntity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;

/**
 * A whole plan written and read back through the program's persistence services.
 */
public class PlanPersistenceTest {

    /**
     * A fresh PlanServices per test, created in setUp.
     */
    private PlanServices s;

    @Before
    public void setUp() throws Exception {
        s = new PlanServices();
    }

    /** A plan with a team, a person, a resource, a stage and a skill, a stream with a release, a theme and work items. */
    private Ids writePlan() throws Exception {
        // Entities are created in dependency order. The plan comes first, then the team and person
        // on it, the resource from person and team, the skill on its stage, and the release on its
        // stream.
        IPlan plan = s.plans.persist(new RestPlan(null, "Plan", "A plan"));
        RestTeam restTeam = new RestTeam(null, "Team", null);
        restTeam.setPlan(plan);
        ITeam team = s.teams.persist(restTeam);
        RestPerson restPerson = new RestPerson(null, "Ann", null, null);
        restPerson.setPlan(plan);
        IPerson person = s.persons.persist(restPerson);
        // The cast selects the constructor overload that takes a String, here a null id.
        RestResource restResource = new RestResource((String) null);
        restResource.setPerson(person);
        restResource.setTeam(team);
        IResource resource = s.resources.persist(restResource);
        RestStage restStage = new RestStage(null, "Build", null, "#fff", null);
        restStage.setPlan(plan);
        IStage stage = s.stages.persist(restStage);
        RestSkill restSkill = new RestSkill(null, "Java", null);
        restSkill.setStage(stage);
        ISkill skill = s.skills.persist(restSkill);
        RestStream restStream = new RestStream(null, "Stream", null);
        restStream.setPlan(plan);
        IStream stream = s.streams.persist(restStream);
        RestRelease restRelease = new RestRelease(null, "1.0", null, null, null, null, null);
        restRelease.setStream(stream);
        IRelease release = s.releases.persist(restRelease);
        RestTheme restTheme = new RestTheme(null, "Theme", null, "#000");
        restTheme.setPlan(plan);
        ITheme theme = s.themes.persist(restTheme);
        RestWorkItem restEpic = new RestWorkItem(null, "Epic", null);
        restEpic.setPlan(plan);
        restEpic.setType(WorkItems.Types.EPIC);
        IWorkItem epic = s.workItems.persist(restEpic);
        RestWorkItem restStory = new RestWorkItem(null, "Story", null);
        restStory.setPlan(plan);
        restStory.setType(WorkItems.Types.STORY);
        IWorkItem story = s.workItems.persist(restStory);
        RestWorkItem restOther = new RestWorkItem(null, "Other", null);
        restOther.setPlan(plan);
        restOther.setType(WorkItems.Types.STORY);
        IWorkItem other = s.workItems.persist(restOther);
        // Links are set only after all three work items exist, because each call refers to another
        // item's id.
        s.workItems.setParent(story.getId(), epic.getId());
        s.workItems.setTheme(story.getId(), theme.getId());
        s.workItems.setTeam(story.getId(), team.getId());
        s.workItems.setDependencies(story.getId(), Collections.singletonList(other.getId()));
        s.workItems.setStreamReleaseAssignment(story.getId(), stream.getId(), release.getId(), false);
        // The stage estimate goes on other and the skill estimate on story, so each read below
        // checks a different item.
        s.estimates.setStageEstimate(other.getId(), stage.getId(), new RestEstimate(5.0), DataMode.Default);
        s.estimates.setSkillEstimate(story.getId(), skill.getId(), new RestEstimate(3.0), DataMode.Default);
        // Flushes the cache so the tests read what was stored.
        s.entityManager.flushAll();
        Ids ids = new Ids();
        ids.plan = plan.getId();
        ids.team = team.getId();
        ids.person = person.getId();
        ids.resource = resource.getId();
        ids.stage = stage.getId();
        ids.skill = skill.getId();
        ids.stream = stream.getId();
        ids.release = release.getId();
        ids.theme = theme.getId();
        ids.epic = epic.getId();
        ids.story = story.getId();
        ids.other = other.getId();
        return ids;
    }

    /**
     * Filled field by field at the end of writePlan. Each field holds the id of the entity of that
     * name.
     */
    private static class Ids {
        String plan, team, person, resource, stage, skill, stream, release, theme, epic, story, other;
    }

    @Test
    public void aPlanIsWrittenAndReadBack() throws Exception {
        Ids ids = writePlan();

        assertEquals("Plan", s.plans.get(ids.plan).getTitle());
        assertEquals("Ann", s.persons.get(ids.person).getTitle());
        // The cast assumes listForTeam returns RestResource instances, and get(0) assumes the team
        // has exactly the one resource written.
        assertEquals(ids.person, ((RestResource) s.resources.listForTeam(ids.team).get(0)).getPersonIdentifier());
        assertEquals("Java", s.skills.listCustom(ids.stage).get(0).getTitle());
        assertEquals(ids.resource, s.resources.listForTeam(ids.team).get(0).getId());
        // Searches the tree, because the story sits under the epic after setParent.
        IWorkItem readStory = find(s.workItems.listPlainWorkItemsForPlan(ids.plan), ids.story);
        assertEquals(ids.epic, readStory.getParent().getId());
        assertEquals("Story", readStory.getTitle());
        assertEquals(ids.theme, readStory.getThemeId());
        assertEquals(ids.team, readStory.getTeamId());
        assertEquals(ids.stream, readStory.getStreamId());
        assertEquals(ids.release, readStory.getReleaseId());
        // The dependency set on story comes back as its prerequisites list.
        assertEquals(Collections.singletonList(ids.other), readStory.getPrerequisites());
        // A delta of 0 demands an exact match, which 5.0 and 3.0 allow as doubles.
        assertEquals(5.0, s.estimates.getStageEstimates(ids.other, DataMode.Default).get(0).getEstimate(), 0);
        assertEquals(3.0, s.estimates.getSkillEstimates(ids.story, DataMode.Default).get(0).getEstimate(), 0);
    }

    @Test
    public void aResetEmptiesTheDatabase() throws Exception {
        writePlan();

        s.utils.resetDatabase();

        // Polymorphic entity types are skipped. The raw Class cast lets find accept the wildcard
        // type, and the simple name is the failure message.
        for (Class<? extends RawEntity> type : AOEntities.getEntityTypes()) {
            if (!type.isAnnotationPresent(Polymorphic.class)) {
                assertEquals(type.getSimpleName(), 0, s.entityManager.find((Class) type).length);
            }
        }
    }

    @Test
    public void anExportedPlanImportedAgainIsTheSamePlan() throws Exception {
        Ids ids = writePlan();
        // The version a build carries in build.properties; without it an export counts as older than every
        // legacy change.
        MetaDataUtils build = new MetaDataUtils() {
            @Override
            public JPOVersion getVersion() {
                return new JPOVersion(1, 10, 4);
            }
        };
        String xml = new PlanExporter(s.utils, s, build).export(ids.plan, new PortProgress(), false, false);
        // Checks that the XML holds the story title and an estimate element before the round trip.
        assertTrue(xml.contains(">Story<") && xml.contains("<estimate>"));

        // A separate PlanServices instance receives the import, and its own exporter writes the
        // second XML.
        PlanServices other = new PlanServices();
        String planId = other.importer.importPlan(xml, null, null, null, null, null, new PortProgress());

        String again = new PlanExporter(other.utils, other, build).export(planId, new PortProgress(), false, false);
        // Timestamps differ between the two exports, so every timestamp="digits" attribute is
        // removed before comparing. For example, timestamp="1234" becomes an empty string, and
        // everything else must match exactly.
        assertEquals(xml.replaceAll("timestamp=\"\\d+\"", ""), again.replaceAll("timestamp=\"\\d+\"", ""));
    }

    @Test
    public void everyTemplateMakesAPlan() throws Exception {
        // Putting the template name in the title shows which template failed, and the stored title
        // must come back unchanged.
        for (PlanTemplate template : PlanTemplate.values()) {
            FullContentSchedulingPlan plan = s.importer.createPlanFromResource("From " + template, null, null, "all", null,
                    template);

            assertEquals("From " + template, s.plans.get(plan.getId()).getTitle());
        }
    }

    @Test
    public void theRandomGeneratorStoresAPlan() throws Exception {
        // Two stages, two teams of one or two resources, and two 5-day releases from 1 January
        // 2020. The backlog is three epics, all structured, each with exactly two stories.
        IPlanGeneratorConfiguration config = new RandomizedPlanConfiguration.Builder()
                .withSettingsConfiguration(new RandomizedSettingsConfiguration.Builder().stages(2).withNumberOfSkillBetween(1, 1).build())
                .withTeamsConfiguration(new RandomizedTeamsConfiguration.Builder().withTeamsCount(2)
                        .withResourceConfiguration(new RandomizedTeamConfiguration.Builder().withResourceCountBetween(1, 2)
                                .withResourceConfiguration(new RandomizedResourceConfiguration.Builder().withNumberOfSkillsBetween(1, 1).build())
                                .build())
                        .build())
                .withTimePlanConfiguration(new RandomizedTimePlanConfiguration.Builder().withReleaseCount(2)
                        .withReleaseDurationInDaysBetween(5, 5).withStartDate(new DateTime(2020, 1, 1, 0, 0)).build())
                .withBacklogConfiguration(new RandomizedBacklogConfiguration.Builder().withEpicCount(3).withStructuredEpicPercentage(100)
                        .withStructuredEpicConfiguration(new RandomizedStructuredEpicConfiguration.Builder().withStoryCountBetween(2, 2)
                                .withStoryConfiguration(new RandomizedStoryConfiguration.Builder().withOverallEstimationBetweeen(1, 3).build())
                                .build())
                        .withUnstructuredEpicConfiguration(new RandomizedUnstructuredEpicConfiguration.Builder().withOverallEstimationBetween(1, 3).build())
                        .build())
                .build().toPlanConfiguration();

        IPlan plan = new PlanPersistencyFactory(s.utils, s.plans, s.persons, s.workItems, s.stages, s.skills, s.abilities,
                s.teams, s.resources, s.releases, s.streams, s.availabilities, s.presences, s.absences).create()
                .persistPlan(config, PlanTemplate.BLANK);

        assertEquals(2, s.teams.listCustom(plan.getId()).size());
        assertEquals(2, s.stages.listCustom(plan.getId()).size());
        // Nine work items: 3 epics plus 3 times 2 stories.
        assertEquals(Long.valueOf(9), s.workItems.countAllForPlan(plan.getId()));
        IPlanConfiguration stored = s.plans.getPlanConfiguration(plan.getId());
        // The configured planning unit must be stored as given, and the progress tracker must come
        // back as TimeBased.
        assertEquals(config.getSettingsConfiguration().getPlanningUnit(), stored.getPlanningUnit());
        assertEquals(TrackerType.TimeBased, stored.getProgressTrackerType());
    }

    @Test
    public void theStreamsUpgradeMovesAnOldPlansReleasesIntoItsStream() throws Exception {
        // A separate in-memory HSQLDB named "upgrade", migrated with every entity type, so the old
        // plan is written outside PlanServices.
        EntityManagedActiveObjects ao = EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:upgrade");
        ao.migrate(AOEntities.getEntityTypesAsArray());
        AOPlan plan = ao.create(AOPlan.class);
        plan.setTitle("Old");
        plan.save();
        AORelease release = ao.create(AORelease.class);
        release.setTitle("1.0");
        release.setAOPlan(plan);
        release.save();

        // Runs the upgrade from model version "0".
        new U_01200_ReleasesToStreamsUpgradeTask().upgrade(ModelVersion.valueOf("0"), ao);

        // a fresh entity manager reads the rows as stored
        AORelease moved = EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:upgrade").get(AORelease.class, release.getIntegerId());
        // After the upgrade the release no longer points at the plan but at a stream of that plan.
        // Its order range key is "stream-" plus that stream's id, for example "stream-1" for
        // stream 1.
        assertEquals(null, moved.getAOPlan());
        assertEquals(plan.getIntegerId(), moved.getAOStream().getAOPlan().getIntegerId());
        assertEquals("stream-" + moved.getAOStream().getIntegerId(), moved.getOrderRangeIdentifier());
    }

    @Test
    public void theWorkItemsToStreamsUpgradeKeepsAStreamAlreadyAssigned() throws Exception {
        // Uses a different database name, so no rows are shared with the upgrade test above.
        EntityManagedActiveObjects ao = EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:upgrade1201");
        ao.migrate(AOEntities.getEntityTypesAsArray());
        AOPlan plan = ao.create(AOPlan.class);
        plan.save();
        AOStream first = ao.create(AOStream.class);
        first.setAOPlan(plan);
        first.save();
        AOStream second = ao.create(AOStream.class);
        second.setAOPlan(plan);
        second.save();
        AOWorkItem item = ao.create(AOWorkItem.class);
        item.setAOPlan(plan);
        // The item already points at the second of the plan's two streams. The upgrade must keep
        // that stream rather than pick the first one.
        item.setAOStream(second);
        item.save();

        new U_01201_WorkItemsToStreamsUpgradeTask().upgrade(ModelVersion.valueOf("0"), ao);

        AOWorkItem upgraded = EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:upgrade1201").get(AOWorkItem.class, item.getIntegerId());
        assertEquals(second.getIntegerId(), upgraded.getAOStream().getIntegerId());
    }

    @Test
    public void theLastItemOfAPlansRangeIsTakenFromThatPlan() throws Exception {
        // Two plans with one story each. For every plan, the highest-ranked story id must be that
        // plan's own story, even though the second plan's story was stored later.
        for (String title : new String[] { "Plan A", "Plan B" }) {
            IPlan plan = s.plans.persist(new RestPlan(null, title, null));
            RestWorkItem story = new RestWorkItem(null, "Story", null);
            story.setPlan(plan);
            story.setType(WorkItems.Types.STORY);
            String last = s.workItems.persist(story).getId();
            // forType(STORY) gives the order range key for stories within the given plan.
            assertEquals(last, s.workItems.getIdWithHighestSortOrder(plan.getId(), WorkItems.OrderRangeIdentifiers.forType(WorkItems.Types.STORY)));
        }
    }

    /** The item with the given id in a tree of work items, or null. */
    static IWorkItem find(List<? extends IWorkItem> items, String id) {
        // Checks each item and then recurses into its children before moving to the next sibling,
        // returning the first match. Every visited item must return a children list, possibly
        // empty, since the loop iterates it directly.
        for (IWorkItem item : items) {
            IWorkItem found = id.equals(item.getId()) ? item : find(item.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
