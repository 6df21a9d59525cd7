/*
 * Creates a Scrum project through the agile plugin's project service bean, for host versions from
 * 6.6.11 up to but not including 6.7.5. That range starts exactly where the 640 bridge's range
 * ends, so the two do not overlap. It shares the 640 bridge's flow: one outcome handler built in
 * the constructor, and an action whose first method calls the service while its second returns the
 * Project taken from the outcome.
 */
package com.atlassian.jpo.agile.api.project;

import com.atlassian.greenhopper.project.ProjectType;
import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.greenhopper.service.project.ProjectService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;
import com.atlassian.jpo.agile.api.service.ServiceOutcomeHandlerAction;
import com.atlassian.jpo.agile.api.service.UnsafeBundleServiceServiceOutcomeHandler;
import com.atlassian.jpo.apis.SupportedVersions;

import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SupportedVersions(minInclusive = "6.6.11", maxExclusive = "6.7.5")
public class AgileProjectServiceBridge6611 implements AgileProjectServiceBridge
{

    private final UnsafeBundleServiceServiceOutcomeHandler serviceOutcomeHandler;

    @Autowired
    public AgileProjectServiceBridge6611(BundleContext bundleContext)
    {
        // Bound to the same plugin key and bean name as the 640 bridge, so only the createProject
        // call signature differs between the two.
        serviceOutcomeHandler =
                new UnsafeBundleServiceServiceOutcomeHandler(bundleContext, "com.pyxis.greenhopper.jira", "projectServiceImpl");
    }

    @Override
    public Project createScrumProject(final ApplicationUser user, final String name, final String key, final String description,
                                     final String leadUserName, final String url, final Long assigneeType, final Long avatarId) throws AgileNotAvailableException, AgileServiceOutcomeException
    {
        return serviceOutcomeHandler.forServiceAccessor(
                new ServiceOutcomeHandlerAction<ProjectService, ServiceOutcome, Project, Project>()
                {
                    @Override
                    public ServiceOutcome getServiceOutcome(ProjectService service)
                    {
                        // This createProject form needs the project type as a final argument;
                        // passing ProjectType.SCRUM is what makes the new project a Scrum one
                        // here.
                        return service.createProject(
                                ApplicationUsers.toDirectoryUser(user),
                                name,
                                key,
                                description,
                                leadUserName, url, assigneeType, avatarId, ProjectType.SCRUM);
                    }

                    @Override
                    public Project getResult(Project serviceOutcome)
                    {
                        // Hands back the Project unchanged.
                        return serviceOutcome;
                    }
                });
    }
}
