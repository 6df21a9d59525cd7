package it;

import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.plugins.osgi.test.AtlassianPluginsTestRunner;
import com.atlassian.test.categories.OnDemandAcceptanceTest;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.projects.IssueTypeData;
import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectData;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectIssueTypeData;

import it.login.Login;
import it.login.User;
import it.testdata.TestData;

import javax.annotation.Nullable;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;

/**
 * Test for project extension.
 */
@RunWith(AtlassianPluginsTestRunner.class)
@Category(OnDemandAcceptanceTest.class)
public class ProjectExtensionTest extends BaseIntegrationTest {

    private final ProjectExtension projectExtension;
    private final ProjectService projectService;

    public ProjectExtensionTest(ProjectExtension projectExtension, ProjectService projectService) {
        this.projectExtension = projectExtension;
        this.projectService = projectService;
    }

    @Test
    public void testExcluded() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension.listProjects(ProjectAccess.BROWSE, null, null, null, true);
                Assert.assertEquals(6, listProjectResult.getProjects().size());

                ListProjectResult excludedListProjectResult = projectExtension.listProjects(ProjectAccess.BROWSE, null, null, Sets.newHashSet(listProjectResult.getProjects().get(0).getId()), true);
                Assert.assertEquals(5, excludedListProjectResult.getProjects().size());
                Assert.assertFalse(excludedListProjectResult.isMoreAvailable());
            }
        });
    }

    @Test
    public void testBaseRetrieval() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension.listProjects(ProjectAccess.BROWSE, null, null, null, true);
                Assert.assertEquals(6, listProjectResult.getProjects().size());
                Assert.assertFalse(listProjectResult.isMoreAvailable());

                Assert.assertNotNull(listProjectResult.getEpicIssueType());
                Assert.assertNotNull(listProjectResult.getStoryPointsField());
                Assert.assertNotNull(listProjectResult.getEpicLabelField());
                Assert.assertNotNull(listProjectResult.getEpicLinkField());

                // validate the parsing of the projects
                ProjectData fooAProject = Iterables.find(listProjectResult.getProjects(), new Predicate<ProjectData>() {
                    @Override
                    public boolean apply(@Nullable ProjectData projectData) {
                        return "FOOA".equals(projectData.getKey());
                    }
                });
                Assert.assertEquals("FOOA", fooAProject.getKey());
                Assert.assertEquals("FOOA", fooAProject.getName());

                ProjectData testDataProject = Iterables.find(listProjectResult.getProjects(), new Predicate<ProjectData>() {
                    @Override
                    public boolean apply(@Nullable ProjectData projectData) {
                        return "SCRUM".equals(projectData.getKey());
                    }
                });
                Assert.assertEquals("SCRUM", testDataProject.getKey());
                Assert.assertEquals(6, testDataProject.getIssueTypes().size());
                Assert.assertEquals("1", testDataProject.getIssueTypes().get(0).getId());
                Assert.assertEquals(3, testDataProject.getIssueTypes().get(0).getRequiredFields().size());
                Assert.assertTrue(testDataProject.getIssueTypes().get(0).getRequiredFields().contains("summary"));
                Assert.assertTrue(testDataProject.getIssueTypes().get(0).getRequiredFields().contains("issuetype"));
                Assert.assertTrue(testDataProject.getIssueTypes().get(0).getRequiredFields().contains("reporter"));

                // validate parsing of issue types
                Assert.assertEquals(6, listProjectResult.getIssueTypes().size());
                IssueTypeData story = listProjectResult.getIssueTypes().get(0);
                Assert.assertEquals("10001", story.getId());
                Assert.assertEquals("Story", story.getName());
                Assert.assertEquals("Created by JIRA Agile - do not edit or delete. Issue type for a user story.", story.getDescription());
                Assert.assertTrue(story.getIconUrl().startsWith("http://"));
                Assert.assertFalse(story.isSubTask());
                Assert.assertTrue(story.isStoryPointEnabled());

            }
        });
    }

    @Test
    public void testLimitedRetrieval() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension.listProjects(ProjectAccess.BROWSE, null, 3, null, true);
                Assert.assertEquals(3, listProjectResult.getProjects().size());
                Assert.assertTrue(listProjectResult.isMoreAvailable());
            }
        });
    }

    @Test
    public void testQueryStringRetrieval() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension.listProjects(ProjectAccess.BROWSE, "FOO", null, null, true);
                Assert.assertEquals(3, listProjectResult.getProjects().size());
                Assert.assertFalse(listProjectResult.isMoreAvailable());
            }
        });
    }

    @Test
    public void testDefaultedProjectAccessWithoutDefault() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ProjectService.GetProjectResult getProjectResult = projectService.getProjectByKey(user, "FOOA");
                ListProjectResult listProjectResult = projectExtension
                        .getDefaultedProject(ProjectAccess.BROWSE, getProjectResult.getProject().getId(), true);

                // check that FOOA (default) is part of list
                Assert.assertEquals(1, listProjectResult.getProjects().size());
                Assert.assertEquals("FOOA", listProjectResult.getProjects().get(0).getKey());
            }
        });
    }

    @Test
    public void testDefaultedProjectAccessWithDefault() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension
                        .getDefaultedProject(ProjectAccess.BROWSE, TestData.Projects.NonExisting.ID, true);

                // check that FOOA (default) is part of list
                Assert.assertEquals(1, listProjectResult.getProjects().size());
                Assert.assertEquals("FOOA", listProjectResult.getProjects().get(0).getKey());
            }
        });
    }

    /**
     * Tests that we have the required fields of an issue type of a project if we request them to be returned.
     */
    @Test
    public void testDefaultedProjectWithRequiredFields() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ProjectService.GetProjectResult getProjectResult = projectService.getProjectByKey(user, "FOOA");
                ListProjectResult listProjectResult = projectExtension
                        .getDefaultedProject(ProjectAccess.BROWSE, getProjectResult.getProject().getId(), true);

                // check that FOOA (default) is part of list
                Assert.assertEquals(1, listProjectResult.getProjects().size());
                Assert.assertEquals("FOOA", listProjectResult.getProjects().get(0).getKey());
                // check if the required fields are returned per issue type
                Assert.assertTrue(listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().contains("summary"));
                Assert.assertTrue(listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().contains("issuetype"));
                Assert.assertTrue(listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().contains("reporter"));
            }
        });
    }

    /**
     * Tests that we don't have the required fields of an issue type of a project if we don't request them to be returned.
     */
    @Test
    public void testDefaultedProjectWithoutRequiredFields() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ProjectService.GetProjectResult getProjectResult = projectService.getProjectByKey(user, "FOOA");
                ListProjectResult listProjectResult = projectExtension
                        .getDefaultedProject(ProjectAccess.BROWSE, getProjectResult.getProject().getId(), false);

                // check that FOOA (default) is part of list
                Assert.assertEquals(1, listProjectResult.getProjects().size());
                Assert.assertEquals("FOOA", listProjectResult.getProjects().get(0).getKey());
                // check if the required fields are returned per issue type
                Assert.assertEquals(0, listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().size());
            }
        });
    }

    @Test
    public void testListProjectsWithRequiredFields() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension
                        .listProjects(ProjectAccess.BROWSE, null, null, null, true);
                // check if the required fields are returned per issue type
                Assert.assertTrue(listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().contains("summary"));
                Assert.assertTrue(listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().contains("issuetype"));
                Assert.assertTrue(listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().contains("reporter"));
            }
        });
    }

    @Test
    public void testListProjectsWithoutRequiredFields() throws Exception {
        withProjects(new Function() {
            @Override
            public void apply() throws Exception {
                ListProjectResult listProjectResult = projectExtension
                    .listProjects(ProjectAccess.BROWSE, null, null, null, false);
                // check if the required fields are returned per issue type
                Assert.assertEquals(0, listProjectResult.getProjects().get(0).getIssueTypes().get(0).getRequiredFields().size());
            }
        });
    }

    @Test
    @Login(user = User.NON_ADMIN)
    public void testSecurityReadAccess() throws Exception {
        ListProjectResult listProjectResult = projectExtension
                .listProjects(ProjectAccess.BROWSE, null, null, null, true);
        Assert.assertEquals(2, listProjectResult.getProjects().size());
    }

    @Test
    @Login(user = User.NON_ADMIN)
    public void testSecurityWriteAccess() throws Exception {
        ListProjectResult listProjectResult = projectExtension
                .listProjects(ProjectAccess.CREATE_ISSUES, null, null, null, true);
        Assert.assertEquals(1, listProjectResult.getProjects().size());
    }

    @Test
    @Login(user = User.NON_ADMIN)
    public void testSecurityWriteAccessForAdminAccess() throws Exception {
        ListProjectResult listProjectResult = projectExtension
                .listProjects(ProjectAccess.ADMINISTRATE, null, null, null, true);
        Assert.assertEquals(0, listProjectResult.getProjects().size());
    }

    private void withProjects(Function func) throws Exception {
        String[] keys = { "FOOA", "FOOB", "FOOC" };
        int created = 0;
        try {
            for (int i = 0; i < 3; i++) {
                ProjectService.CreateProjectValidationResult createProjectValidationResult = projectService.validateCreateProject(user.getDirectoryUser(), keys[i], keys[i], keys[i], user.getDirectoryUser().getName(), "http://www.atlassian.com", null);
                projectService.createProject(createProjectValidationResult);
                created++;
            }

            func.apply();
        } finally {
            for (int i = 0; i < created; i++) {
                ProjectService.DeleteProjectValidationResult deleteValidationResult = projectService.validateDeleteProject(user, keys[i]);
                projectService.deleteProject(user, deleteValidationResult);
            }
        }
    }

    private interface Function {
        void apply() throws Exception;
    }
}
