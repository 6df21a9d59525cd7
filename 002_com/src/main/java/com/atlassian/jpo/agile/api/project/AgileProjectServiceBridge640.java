/*
 * Creates a Scrum project through the agile plugin's project service bean, for host versions below
 * 6.6.11 as the version annotation states. The constructor builds one outcome handler bound to a
 * plugin key and bean name. createScrumProject hands that handler an action whose first method
 * calls the service and whose second method maps the value taken from the outcome to the returned
 * Project.
 */
package com.atlassian.jpo.agile.api.project;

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
@SupportedVersions(maxExclusive = "6.6.11")
public class AgileProjectServiceBridge640 implements AgileProjectServiceBridge
{

    private final UnsafeBundleServiceServiceOutcomeHandler serviceOutcomeHandler;

    @Autowired
    public AgileProjectServiceBridge640(BundleContext bundleContext)
    {
        // The handler is built once and reused for every call; the plugin key and bean name given
        // here decide which bundle and which Spring bean the project service is read from.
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
                        // This createProject form takes no project type argument, whereas the
                        // 6.6.11 bridge passes ProjectType.SCRUM as an extra last argument.
                        return service.createProject(
                                ApplicationUsers.toDirectoryUser(user),
                                name,
                                key,
                                description,
                                leadUserName, url, assigneeType, avatarId);
                    }

                    @Override
                    public Project getResult(Project serviceOutcome)
                    {
                        // Returns the Project it is given unchanged, so no further mapping happens
                        // after the handler extracts it.
                        return serviceOutcome;
                    }
                });
    }
}
