/*
 * Plays the issue tracker for the plug-in inside one process. It reads the plug-in descriptor from
 * the class path and builds the declared components in a Spring context, with the host's services
 * injectable by type. It then runs the storage upgrade tasks and starts the components. After that
 * it exercises the screens, the menu link factory, a web resource transformer, the host
 * extensions, a scheduled sync, the export servlet and an issue event, printing one "host:" line
 * for each outcome. main sets the order: host data before components, components before upgrades
 * and start, start before any call, and stop last. Failures inside each reported call are caught
 * and printed, so one failure does not end the run.
 */
package com.alnono.roadmap.jira.host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;
import com.atlassian.application.api.ApplicationKey;
import com.atlassian.greenhopper.service.rapid.view.RapidViewService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.memory.MemoryIssue;
import com.atlassian.jira.memory.MemoryIssueType;
import com.atlassian.jira.memory.MemoryJiraHost;
import com.atlassian.jira.memory.MemoryProject;
import com.atlassian.jira.memory.MemoryRapidViewService;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.QueryParams;
import com.atlassian.plugin.webresource.transformer.TransformableResource;
import com.atlassian.plugin.webresource.transformer.TransformerParameters;
import com.atlassian.plugin.webresource.transformer.WebResourceTransformerFactory;
import com.atlassian.plugin.webresource.url.UrlBuilder;
import com.atlassian.jpo.agile.api.AgileVersionAwareSpringProxy;
import com.atlassian.jpo.agile.api.boards.AgileBoardServiceBridge;
import com.atlassian.jpo.agile.api.rank.AgileRankServiceBridge;
import com.atlassian.jpo.agile.api.rank.AgileRankServiceBridgeProxy;
import com.atlassian.jpo.apis.Version;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.settings.SettingsExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueLinksResult;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.entities.async.RestLongRunningTaskId;
import com.alnono.roadmap.common.rest.entities.common.RestKey;
import com.alnono.roadmap.common.rest.entities.common.Result;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueRequest;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.ExportService;
import com.alnono.roadmap.common.rest.services.sync.PlanSyncService;
import com.alnono.roadmap.common.rest.services.sync.RestSyncConfiguration;
import com.alnono.roadmap.common.rest.services.sync.RestWorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.rest.services.system.issuelinks.DefaultIssueLinkRequest;
import com.alnono.roadmap.common.rest.services.system.issuelinks.RestCreateIssueLinkRequest;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionRequest;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;
import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;
import com.alnono.roadmap.jira.common.components.extension.JiraEntityEventHandler;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueLinkAccessor;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.ISchedulingAssignment;
import com.google.gson.Gson;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import net.java.ao.RawEntity;
import org.ofbiz.core.entity.GenericValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the issue tracker's part for the plug-in, on the host stand-ins: builds the components the
 * descriptor declares, starts the plug-in, runs its upgrade tasks and calls its screens, printing
 * what comes back.
 */
public class HostExample
{
    /**
     * Looked up on this class's class path, so the descriptor must sit at the root of it. A
     * missing file gives a null stream, and parsing a null stream throws in the constructor.
     */
    static final String DESCRIPTOR = "/atlassian-plugin.xml";

    // the host's permission ids
    static final int ADMINISTER = 0;
    static final int SYSTEM_ADMIN = 44;
    /**
     * These three are granted per project in addHostData; the two ids above are granted globally.
     */
    static final int BROWSE = 10;
    static final int CREATE_ISSUE = 11;
    static final int PROJECT_ADMIN = 23;

    // the first status of the host's workflow
    static final Status OPEN = new Status()
    {
        @Override
        public String getId()
        {
            return "1";
        }

        @Override
        public String getName()
        {
            return "Open";
        }

        @Override
        public String getIconUrlHtml()
        {
            return "/images/icons/statuses/open.png";
        }

        @Override
        public StatusCategory getStatusCategory()
        {
            return new StatusCategory()
            {
                @Override
                public String getKey()
                {
                    return "new";
                }

                @Override
                public String getName()
                {
                    return "To Do";
                }

                @Override
                public String getColorName()
                {
                    return "blue-gray";
                }
            };
        }
    };

    private final MemoryJiraHost host;
    private final ActiveObjects ao;
    private final PrintStream out;
    /**
     * The root element of the parsed descriptor. Every later step finds its elements here by tag
     * name, at any depth below the root.
     */
    private final Element descriptor;
    // the plug-in's application context, as the plug-in platform gives each plug-in one
    private final GenericApplicationContext context = new GenericApplicationContext();
    /**
     * The bean factory behind context. Components are registered and created here, and closing
     * context destroys them.
     */
    private final DefaultListableBeanFactory components = context.getDefaultListableBeanFactory();
    // the host's template renderer, which finds the templates on the plug-in's class path
    private final VelocityEngine velocity = new VelocityEngine();

    /**
     * Parses the descriptor and sets up Velocity straight away. No component is built until
     * loadComponents runs.
     */
    public HostExample(MemoryJiraHost host, ActiveObjects ao, PrintStream out) throws Exception
    {
        this.host = host;
        this.ao = ao;
        this.out = out;
        // try-with-resources closes the stream after parsing, and also when parsing throws.
        try (InputStream in = HostExample.class.getResourceAsStream(DESCRIPTOR))
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            this.descriptor = document.getDocumentElement();
        }
        // Templates are found on the class path under the paths named in the descriptor's view
        // elements; Velocity's default loader reads from the file system instead.
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
        velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        // Has to come after the properties are set, because init reads them.
        velocity.init();
    }

    /**
     * Components need the host services that addHostData registers. Upgrades and start need the
     * built components, and every call needs the started plug-in. stop must come last.
     */
    public static void main(String[] args) throws Exception
    {
        MemoryJiraHost host = new MemoryJiraHost();
        host.initialiseComponentAccessor();
        addHostData(host);
        // An in-memory database named by its URL, so each run starts with empty storage.
        HostExample example = new HostExample(host, EntityManagedActiveObjects.forUrl("jdbc:hsqldb:mem:host-example"), System.out);
        example.loadComponents();
        example.runUpgradeTasks();
        example.start();
        String planId = example.addPlan("Example plan");
        // Each action alias is opened with the new plan's id as its only parameter, "id".
        for (String alias : example.getActionAliases())
        {
            example.callScreen(alias, Collections.singletonMap("id", planId));
        }
        example.callLinkFactory();
        example.callTransformer();
        example.callExtensions(planId);
        example.callScheduledSync();
        example.callExportServlet(planId);
        // The deletion event is published for an issue that stays in the host's issue manager.
        example.fireIssueEvent(example.addIssue("Story", "An issue of the host"), EventType.ISSUE_DELETED_ID);
        example.stop();
    }

    /**
     * Stops the plug-in as the host does when it disables it: the thread pools' {@code @PreDestroy} runs and its
     * context closes.
     */
    public void stop()
    {
        getComponent(IndexedThreadPoolManager.class).shutdown();
        context.close();
    }

    /**
     * What an instance holds before the plug-in comes: its version, base URL, time tracking and date
     * settings, the story and epic issue types, a default priority, the users' group, the software application,
     * whose role the administrators' group holds, and an administrator, logged in, with a locale, who
     * leads one project with one version and has a saved filter of its stories; the agile add-on is
     * enabled, with its board service.
     */
    public static void addHostData(MemoryJiraHost host)
    {
        // Every later step reads these settings from the host's application properties.
        host.getApplicationProperties().setString("jira.version", "7.2.0");
        host.getApplicationProperties().setString("jira.baseurl", "http://localhost:2990/jira");
        // This is the same key that TimeTracking.isEnabled reads, so sync code sees time tracking
        // switched on. The legacy estimates option is never set here.
        host.getApplicationProperties().setOption("jira.option.timetracking", true);
        host.getApplicationProperties().setString("jira.timetracking.hours.per.day", "8");
        host.getApplicationProperties().setString("jira.timetracking.days.per.week", "5");
        host.getApplicationProperties().setString("jira.date.picker.java.format", "d/MMM/yy");
        host.getApplicationProperties().setString("jira.lf.date.dmy", "dd/MMM/yy");
        // Story gets id 10001, which is the issue type id that the create request in
        // callExtensions names. Epic gets 10000.
        MemoryIssueType story = new MemoryIssueType("10001", "Story", "A piece of work", "/images/icons/issuetypes/story.svg", false);
        host.getConstantsManager().addIssueType(story);
        MemoryIssueType epic = new MemoryIssueType("10000", "Epic", "A large piece of work", "/images/icons/issuetypes/epic.svg", false);
        host.getConstantsManager().addIssueType(epic);
        Priority medium = new Priority()
        {
            @Override
            public String getId()
            {
                return "3";
            }

            @Override
            public String getName()
            {
                return "Medium";
            }
        };
        host.getPriorityManager().addPriority(medium);
        host.getPriorityManager().setDefaultPriority(medium);
        // The only user. Every later step acts as this user through the authentication context,
        // and the login happens at the end of this method.
        ApplicationUser admin = host.getUserManager().addUser("admin", "Administrator", "admin@example.com");
        host.getUserManager().addGroup("jira-administrators");
        host.getUserManager().addGroup("jira-users");
        host.getUserManager().addUserToGroup(admin, "jira-administrators");
        host.getPermissionManager().grantGlobal(ADMINISTER, admin);
        host.getPermissionManager().grantGlobal(SYSTEM_ADMIN, admin);
        host.getApplicationAuthorizationService().addRoleGroup(ApplicationKey.valueOf("jira-software"), "jira-administrators");
        host.getLocaleManager().setLocale(admin, Locale.UK);
        // The issue types are added to the project as well, because addIssue looks the type up
        // among the project's own types, not the host's.
        MemoryProject project = host.getProjectManager().addProject("DEMO", "Demo", admin);
        project.addIssueType(story);
        project.addIssueType(epic);
        host.getPermissionManager().grant(BROWSE, project, admin);
        host.getPermissionManager().grant(CREATE_ISSUE, project, admin);
        host.getPermissionManager().grant(PROJECT_ADMIN, project, admin);
        // Saved under the name that callExtensions and the board report look up with findFilter.
        host.getSearchRequestService().addFilter("Demo stories",
                host.getSearchService().parseQuery(admin, "project = DEMO AND issuetype = Story").getQuery());
        // Registers the agile add-on with the plugin accessor. The board and rank proxies in
        // callExtensions are given this accessor.
        host.getPluginAccessor().enable(plugin("com.pyxis.greenhopper.jira", "Agile", "7.2.0"));
        host.getBundleContext().registerService(RapidViewService.class.getName(), new MemoryRapidViewService(host.getSearchRequestService()));
        // Creates the project's one version, named 1.0. callExtensions and callScheduledSync both
        // use the first version of the first project.
        host.getProjectManager().create(admin, host.getProjectManager().validateCreate(admin,
                host.getProjectManager().newBuilder().projectId(project.getId()).name("1.0")));
        // Done last, so every later call runs as the administrator.
        host.getAuthenticationContext().setLoggedInUser(admin);
    }

    /**
     * Read from the root element on every call.
     */
    public String getPluginKey()
    {
        return descriptor.getAttribute("key");
    }

    /**
     * Hands the host services the descriptor imports to the plug-in, then builds each declared
     * component with the components and services its constructor names.
     */
    public void loadComponents() throws Exception
    {
        // Imports are registered first so that each one can be injected when the components'
        // constructors are autowired during refresh.
        for (Element componentImport : elements(descriptor, "component-import"))
        {
            Class<?> service = Class.forName(componentImport.getAttribute("interface"));
            // The storage service given to the constructor is used in preference to the host's
            // registry whenever it implements the imported interface.
            Object implementation = service.isInstance(ao) ? ao : host.getComponent(service);
            // A missing service is only printed here; a component whose constructor needs it fails
            // when the context refreshes.
            if (implementation == null)
            {
                out.println("host: no service for " + service.getName());
            }
            else
            {
                // A resolvable dependency is injected by type but is not a bean, so getComponent
                // cannot return it.
                components.registerResolvableDependency(service, implementation);
            }
        }
        for (Element component : elements(descriptor, "component"))
        {
            // Each component becomes a bean named after its key. Constructor autowiring picks a
            // constructor whose parameters can all be resolved.
            RootBeanDefinition definition = new RootBeanDefinition(Class.forName(component.getAttribute("class")));
            definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
            components.registerBeanDefinition(component.getAttribute("key"), definition);
        }
        // The refresh builds all singleton components at once, so any failure in a constructor
        // throws out of loadComponents.
        context.refresh();
        // The count covers the declared components only, not the imported services.
        out.println("host: " + components.getBeanDefinitionCount() + " components built");
    }

    /**
     * Calls the host extensions the plan side reaches the host through, and the agile version
     * bridges, printing what each answers. Issues are created for two items of the plan, which
     * the plan links to them, one depending on the other; the links and the sync go through those.
     */
    public void callExtensions(final String planId) throws Exception
    {
        // The project and the version made in addHostData.
        final Project project = host.getProjectManager().getProjectObjects().get(0);
        final Long versionId = host.getProjectManager().getVersions(project.getId()).get(0).getId();
        final WorkItemExtension workItemExtension = getComponent(WorkItemExtension.class);
        final PortfolioWorkItemPersistence workItems = getComponent(PortfolioWorkItemPersistence.class);
        final IPlan plan = getComponent(PortfolioPlanPersistence.class).get(planId);
        // Each report runs on its own: an exception becomes the printed answer, and the next
        // report still runs.
        report("projects", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return getComponent(ProjectExtension.class).listProjects(ProjectAccess.BROWSE, null, 10,
                        Collections.<Long>emptySet(), false);
            }
        });
        report("versions", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return getComponent(VersionExtension.class).findVersions(project.getId(), "", Collections.<Long>emptySet(), 10)
                        .getVersions();
            }
        });
        report("releases", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                return getComponent(ReleaseExtension.class).getReleaseName(versionId);
            }
        });
        report("users", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return getComponent(UserExtension.class).listUsers(null, null, 10);
            }
        });
        report("groups", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return getComponent(UserExtension.class).listGroups(null, null, 10);
            }
        });
        report("agile", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return "version " + getComponent(JiraAgileAccessor.class).getVersion();
            }
        });
        report("agile boards", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // the descriptor declares the board bridges but no proxy: the bridge of the agile version is picked as for ranks
                List<AgileBoardServiceBridge> bridges = Lists.newArrayList(components.getBeansOfType(AgileBoardServiceBridge.class).values());
                // An anonymous subclass of the proxy over every board bridge bean. get() returns
                // the bridge the proxy chooses for the agile add-on that the plugin accessor
                // reports.
                AgileBoardServiceBridge boards = new AgileVersionAwareSpringProxy<AgileBoardServiceBridge>(host.getPluginAccessor(), bridges,
                        AgileBoardServiceBridge.class)
                {
                }.get();
                ApplicationUser user = host.getAuthenticationContext().getUser();
                Long filterId = host.getSearchRequestService().findFilter("Demo stories").getId();
                // Creates two boards on the same filter. The search for "scrum" that follows shows
                // which of them the bridge matches.
                boards.createAgileBoard(user, "Demo scrum board", filterId);
                boards.createAgileBoard(user, "Demo kanban board", filterId);
                return boards.getClass().getSimpleName() + " found " + new Gson().toJson(boards.findAgileBoards(user, "scrum"));
            }
        });
        report("agile ranks", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // Unlike the board bridges, the rank bridge is reached through a proxy component
                // that the descriptor declares.
                AgileRankServiceBridge ranks = getComponent(AgileRankServiceBridgeProxy.class).get();
                ranks.someRankingOperation();
                return ranks.getClass().getSimpleName() + " ran its ranking operation";
            }
        });
        // Filled inside the report. If creating either issue throws, fewer than two results remain
        // and the rest of the method is skipped.
        final List<CreateIssueResult> created = Lists.newArrayList();
        report("issue create", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                List<String> keys = Lists.newArrayList();
                for (String title : new String[] { "Design the feature", "Build the feature" })
                {
                    // The request is written as JSON and read by Gson into the REST entity, in the
                    // same way the REST layer receives it. It names the Story type id 10001 and
                    // the project's id.
                    CreateIssueResult result = workItemExtension.createIssue(new Gson().fromJson("{\"projectId\":" + project.getId()
                            + ",\"issueTypeId\":\"10001\",\"title\":\"" + title + "\",\"originalEstimate\":3600}",
                            RestCreateIssueRequest.class));
                    created.add(result);
                    // the host's workflow puts each new issue in its first status
                    ((MemoryIssue) host.getIssueManager().getIssueObject(result.getIssueKey())).setStatusObject(OPEN);
                    keys.add(result.getIssueId() + " " + result.getIssueKey());
                }
                return keys;
            }
        });
        // Both issues are needed for the dependency link below. Without them, every report from
        // here on is skipped, including filters, version create, settings, features, info and
        // licence.
        if (created.size() < 2)
        {
            return;
        }
        final String design = addLinkedWorkItem(plan, "Design the feature", created.get(0).getIssueKey());
        final String build = addLinkedWorkItem(plan, "Build the feature in two steps", created.get(1).getIssueKey());
        // build depends on design, so the link request for build has design's issue at its other
        // end.
        workItems.setDependencies(build, Collections.singletonList(design));
        report("issue links", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // Adds a new "Blocks" link type on every run; the link request names its id as a
                // string.
                String linkTypeId = String.valueOf(host.getIssueLinkService().addLinkType("Blocks").getId());
                CreateIssueLinksResult result = workItemExtension.createIssueLinksForDependencies(
                        DefaultIssueLinkRequest.createFromRestCreateIssueLinkRequest(new RestCreateIssueLinkRequest(build, linkTypeId),
                                getComponent(PortfolioExtensionLinkPersistence.class), workItems));
                List<String> linked = Lists.newArrayList();
                Issue issue = host.getIssueManager().getIssueObject(created.get(1).getIssueKey());
                // Lists every issue linked to the second issue, which shows whether the dependency
                // became an issue link.
                for (Issue other : host.getIssueLinkService().getIssueLinks(host.getAuthenticationContext().getUser(), issue)
                        .getLinkCollection().getAllIssues())
                {
                    linked.add(other.getKey());
                }
                return "violations " + new Gson().toJson(result.getViolations()) + ", " + issue.getKey() + " linked to " + linked;
            }
        });
        report("issue link data", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                String key = created.get(0).getIssueKey();
                // The status data of the first issue, under the progress configuration of the
                // plan.
                return workItemExtension.getExtensionLinkData(RestProgressConfiguration.from(plan.getPlanConfiguration()),
                        Collections.singleton(key)).getStatusData(key);
            }
        });
        report("issue sync", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // Only the title and estimates of build are synced. The item's title, "Build the
                // feature in two steps", differs from its issue's summary, "Build the feature", so
                // a pushed title shows up in the printed summary.
                WorkItemSyncConfiguration configuration = new Gson().fromJson("{\"ids\":[\"" + build
                        + "\"],\"syncTitle\":true,\"syncEstimates\":true}", RestWorkItemSyncConfiguration.class);
                // Runs with an empty stage list, an empty stage estimate map and the plan's
                // planning unit.
                List<ViolationMessage> violations = workItemExtension.syncToExtention(workItems.get(build), configuration,
                        plan.getPlanConfiguration().getPlanningUnit(), Collections.<IStage>emptyList(),
                        Collections.<String, Double>emptyMap(), null);
                Issue issue = host.getIssueManager().getIssueObject(created.get(1).getIssueKey());
                // A null answer from the sync is printed as "no violations".
                return (violations == null ? "no violations" : "violations " + new Gson().toJson(violations)) + ", " + issue.getKey()
                        + " is now \"" + issue.getSummary() + "\"";
            }
        });
        report("issue update", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // epics follow their issues' titles (the plan syncs epics both ways)
                MutableIssue issue = addIssue("Epic", "The feature");
                // Linked under the same link key as the stories, but with the epic type.
                String feature = addLinkedWorkItem(plan, WorkItems.Types.EPIC, issue.getSummary(), issue.getKey());
                // the user edits the issue once the plug-in has pushed the stored epic to it
                awaitPushes();
                // Fires an update event whose change log names the summary field. The epic's title
                // is read straight after the event is published.
                updateSummary(issue, issue.getSummary() + ", tested");
                return "epic " + feature + " is now \"" + workItems.get(feature).getTitle() + "\"";
            }
        });
        // Two import searches: one by the project's key and one by the saved filter's id.
        for (final String query : new String[] { "project = " + project.getKey(),
                "filter = " + host.getSearchRequestService().findFilter("Demo stories").getId() })
        {
            report("import search " + query, new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    List<String> found = Lists.newArrayList();
                    // Returns up to 100 results with no exclusions; see importRequest.
                    for (IIssueData issue : workItemExtension.find(importRequest(query)).getIssues())
                    {
                        found.add(issue.getKey() + " " + issue.getTitle() + " (" + issue.getIssueTypeName() + ", " + issue.getStatusName() + ")");
                    }
                    return found;
                }
            });
        }
        report("filters", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return getComponent(FiltersExtension.class).listFilters("demo").getFilters();
            }
        });
        report("version create", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // The release date is passed as epoch milliseconds of a UTC midnight, with a
                // description and a null argument.
                Long id = getComponent(VersionExtension.class).createVersion(new RestCreateVersionRequest(project.getId(), "2.0",
                        "The next release", null, new DateTime(2027, 3, 31, 0, 0, DateTimeZone.UTC).getMillis()));
                // Reads the version list again after the create, next to the id of the new
                // version.
                return ImmutableMap.of("created", id, "versions", getComponent(VersionExtension.class).findVersions(project.getId(), "",
                        Collections.<Long>emptySet(), 10).getVersions());
            }
        });
        report("settings", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                SettingsExtension settings = getComponent(SettingsExtension.class);
                return settings.getHoursPerDaySetting() + " hours per day, working days " + settings.getWorkingDaysSetting();
            }
        });
        report("features", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return "local calculation " + getComponent(FeatureExtension.class).isLocalCalculationEnabled();
            }
        });
        report("info", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                // Checks whether the host version set in addHostData meets 6.1.
                return "host meets 6.1: " + getComponent(InfoExtension.class).meetsVersionRequirements(new Version("6.1"));
            }
        });
        report("licence", new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return getComponent(LicenseExtension.class).getLicenseData();
            }
        });
    }

    /**
     * Schedules a plan on the host (the local calculation) and syncs it through the plan sync route, POST
     * /plans/{id}/sync (work items, then releases): a team with one member, an estimated story of an epic,
     * linked to a new issue, in a release without fixed dates, linked to the project's first version. The sync
     * pushes the story's scheduled end to the issue as its due date and the release's scheduled interval to the
     * version as its dates; the route checks the licence first, so with no licence installed it answers 402 and
     * pushes nothing.
     */
    public void callScheduledSync() throws Exception
    {
        // A separate plan, so this scheduling does not see the items that callExtensions made.
        final IPlan plan = getComponent(PortfolioPlanPersistence.class).get(addPlan("Scheduled plan"));
        final PortfolioWorkItemPersistence workItems = getComponent(PortfolioWorkItemPersistence.class);
        // The team and the person are stored first. The resource then ties the two together, and
        // its id becomes the member assigned to the story below.
        RestTeam restTeam = new RestTeam(null, "Team", null);
        restTeam.setPlan(plan);
        RestPerson person = new RestPerson(null, "Ann", null, null);
        person.setPlan(plan);
        RestResource member = new RestResource((String) null);
        member.setTeam(getComponent(PortfolioTeamPersistence.class).persist(restTeam));
        member.setPerson(getComponent(PortfolioPersonPersistence.class).persist(person));
        String memberId = getComponent(PortfolioResourcePersistence.class).persist(member).getId();
        RestStream restStream = new RestStream(null, "Stream", null);
        restStream.setPlan(plan);
        // A release with no dates, in a new stream of this plan.
        RestRelease restRelease = new RestRelease(null, "1.0", null, null, null, null, null);
        restRelease.setStream(getComponent(PortfolioStreamPersistence.class).persist(restStream));
        final String release = getComponent(PortfolioReleasePersistence.class).persist(restRelease).getId();
        final Long versionId = host.getProjectManager().getVersions(host.getProjectManager().getProjectObjects().get(0).getId()).get(0).getId();
        // Links the release to the first version by its id, so the sync has a version to push the
        // release's dates to.
        getComponent(PortfolioExtensionLinkPersistence.class).addExtensionLink(AORelease.class, release, "release", String.valueOf(versionId));
        final MemoryIssue issue = (MemoryIssue) addIssue("Story", "Ship the feature");
        // The story is linked to a new issue, and that issue is where the pushed due date lands.
        final String story = addLinkedWorkItem(plan, issue.getSummary(), issue.getKey());
        // the calculation schedules a story in its epic
        RestWorkItem epic = new RestWorkItem(null, "The feature to ship", null);
        epic.setPlan(plan);
        epic.setType(WorkItems.Types.EPIC);
        // Makes the new epic the story's parent.
        workItems.setParent(story, workItems.persist(epic).getId());
        workItems.setStreamReleaseAssignment(story, restRelease.getStream().getId(), release, false);
        workItems.setResourceAssignments(story, member.getTeam().getId(), Collections.singletonList(memberId), false);
        // Gives the story a total estimate of 3.0 in the default data mode.
        getComponent(PortfolioEstimatePersistence.class).setTotalEstimate(story, new RestEstimate(3.0), DataMode.Default);
        report("scheduled sync", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                Scheduling scheduling = getComponent(Scheduling.class);
                // Triggers the calculation and then blocks on its future, so the solution read
                // next is complete.
                scheduling.triggerSolution(plan.getId());
                scheduling.getSolutionForPlan(plan.getId()).get().getFuture().get();
                IPlanSolution solution = scheduling.getSolutionForPlan(plan.getId()).get().getPlanSolution();
                // Keeps the latest end over all of the story's assignments. With intervals ending
                // on two different days, the later day is kept.
                DateTime end = null;
                for (ISchedulingAssignment assignment : solution.getSchedulingAssignments())
                {
                    if (assignment.getWorkItemId().equals(story) && (end == null || end.isBefore(assignment.getWorkInterval().getEnd())))
                    {
                        end = assignment.getWorkInterval().getEnd();
                    }
                }
                // Asks only for the story's due date and for the release's start and release
                // dates.
                RestSyncConfiguration config = new Gson().fromJson("{\"workItems\":{\"ids\":[\"" + story + "\"],\"syncDueDate\":true},"
                        + "\"releases\":{\"ids\":[\"" + release + "\"],\"syncStartDate\":true,\"syncReleaseDate\":true}}", RestSyncConfiguration.class);
                // The REST resource is created per call by constructor autowiring and is not
                // registered as a component.
                PlanSyncService service = (PlanSyncService) components.createBean(PlanSyncService.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
                Response answer = service.sync(plan.getId(), config);
                com.atlassian.jira.project.version.Version pushed = host.getProjectManager().getVersion(versionId);
                Interval interval = solution.getReleaseInterval(release).get();
                // Prints the scheduled dates beside what reached the issue and the version,
                // together with the route's status and body.
                return ImmutableMap.of("scheduled", "story ends " + end.toLocalDate() + ", release runs " + interval.getStart().toLocalDate()
                        + " to " + interval.getEnd().toLocalDate(), "pushed", issue.getKey() + " due " + day(issue.getDueDate())
                        + ", version " + pushed.getName() + " starts " + day(pushed.getStartDate()) + ", released "
                        + day(pushed.getReleaseDate()), "answer", answer.getStatus() + " " + new Gson().toJson(answer.getEntity()));
            }
        });
    }

    /**
     * A null date prints as "none"; any other date prints as its local date in the default time
     * zone.
     */
    private static String day(java.util.Date date)
    {
        return date == null ? "none" : new LocalDate(date).toString();
    }

    /**
     * Waits until the plug-in's background pushes of stored items to their issues have run.
     */
    public void awaitPushes() throws InterruptedException
    {
        // Looks up the executor that the entity event handler's pushes run on, by that handler's
        // class name. The cast assumes the pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pushes = (ThreadPoolExecutor) getComponent(IndexedThreadPoolManager.class)
                .executorService(JiraEntityEventHandler.class.getName(), 5);
        // Task counts are approximate, and a task submitted later raises the total. The loop ends
        // only once every task counted so far has completed, polling every 20 ms with no timeout.
        while (pushes.getCompletedTaskCount() < pushes.getTaskCount())
        {
            Thread.sleep(20);
        }
    }

    /**
     * A plan as the user makes it on the plans page.
     */
    public String addPlan(String title) throws Exception
    {
        return getComponent(PortfolioPlanPersistence.class).persist(new RestPlan(null, title, null)).getId();
    }

    /**
     * An issue of the named type a user creates in the host's first project; the workflow puts it
     * in its first status.
     */
    public MutableIssue addIssue(String issueTypeName, String summary) throws Exception
    {
        Project project = host.getProjectManager().getProjectObjects().get(0);
        MutableIssue issue = host.getIssueManager().getIssue();
        issue.setProjectObject(project);
        // The last type with a matching name wins. With no match, the issue is left without a
        // type.
        for (IssueType issueType : project.getIssueTypes())
        {
            if (issueType.getName().equals(issueTypeName))
            {
                issue.setIssueTypeObject(issueType);
            }
        }
        issue.setSummary(summary);
        // Created as the logged-in user; its status is set afterwards, as the workflow would set
        // it.
        host.getIssueManager().createIssueObject(host.getAuthenticationContext().getUser(), issue);
        ((MemoryIssue) issue).setStatusObject(OPEN);
        return issue;
    }

    /**
     * A story of the plan, linked to an issue of the host.
     */
    private String addLinkedWorkItem(IPlan plan, String title, String issueKey) throws Exception
    {
        return addLinkedWorkItem(plan, WorkItems.Types.STORY, title, issueKey);
    }

    private String addLinkedWorkItem(IPlan plan, Integer type, String title, String issueKey) throws Exception
    {
        RestWorkItem item = new RestWorkItem(null, title, null);
        item.setPlan(plan);
        item.setType(type);
        String id = getComponent(PortfolioWorkItemPersistence.class).persist(item).getId();
        // The link key is the issue link key of the plug-in's link accessor, and the link value is
        // the issue key.
        getComponent(PortfolioExtensionLinkPersistence.class).addExtensionLink(AOWorkItem.class, id, JiraIssueLinkAccessor.JIRA_ISSUE_LINK_KEY, issueKey);
        return id;
    }

    /**
     * Downloads a plan as the user does: asks the REST module for the export (GET /export/{id}),
     * waits for the task, then fetches the file from the servlet the descriptor declares, with the
     * key the task answered, and prints what the servlet answers. Returns the servlet's status.
     */
    public int callExportServlet(String planId) throws Exception
    {
        // The REST resource is created per call by constructor autowiring.
        ExportService exportService = (ExportService) components.createBean(ExportService.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        // The export runs as a long-running task, and its id is all the first answer carries.
        String serviceId = ((Result) exportService.exportPlan(planId, false, false).getEntity()).getData(RestLongRunningTaskId.class).getId();
        // Polls every 20 ms until the task leaves RUNNING, with no timeout.
        while (LongRunningService.getState(serviceId) == LongRunningService.State.RUNNING)
        {
            Thread.sleep(20);
        }
        String key = null;
        // A failed export is printed, and the servlet is still called, without a key.
        try
        {
            key = ((Result) LongRunningService.fetch(serviceId).getEntity()).getData(RestKey.class).getKey();
        }
        catch (Throwable e)
        {
            out.println("host: export of plan " + planId + " -> " + e);
        }
        // Only the first servlet and its first URL pattern are used; the path gets the host's
        // servlet prefix in front.
        Element servlet = elements(descriptor, "servlet").get(0);
        String path = "/plugins/servlet" + elements(servlet, "url-pattern").get(0).getTextContent().trim();
        HttpServlet exportServlet = (HttpServlet) components.createBean(Class.forName(servlet.getAttribute("class")),
                AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        Map<String, String> parameters = Maps.newHashMap();
        if (key != null)
        {
            parameters.put("key", key);
        }
        final Map<String, Object> answer = Maps.newHashMap();
        // Starts at 200, the status a servlet response has when nothing else is set.
        answer.put("Status", 200);
        final StringWriter body = new StringWriter();
        // A minimal response. getWriter writes into body. Each set call is recorded under its name
        // without the "set" prefix, so setStatus is recorded as Status and setContentType as
        // ContentType, while setHeader is recorded under the header's name. Any other method
        // throws.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HostExample.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        if ("getWriter".equals(method.getName()))
                        {
                            // Returns a new auto-flushing writer on each call; all of them append
                            // to the same body.
                            return new PrintWriter(body, true);
                        }
                        if (method.getName().startsWith("set") && args != null)
                        {
                            // Stores the last argument. For example,
                            // setHeader("Content-Disposition", v) stores v under
                            // Content-Disposition.
                            answer.put(method.getName().equals("setHeader") ? (String) args[0] : method.getName().substring(3),
                                    args[args.length - 1]);
                            return null;
                        }
                        throw new UnsupportedOperationException("The example's response has no " + method.getName());
                    }
                });
        exportServlet.service(request("GET", path, parameters), response);
        String text = body.toString();
        // Shows at most the first 80 characters of the body, with line breaks turned into spaces.
        out.println("host: GET " + path + (key != null ? "?key=" + key : " (no key)") + " -> " + answer.get("Status")
                + (answer.containsKey("Content-Disposition") ? " " + answer.get("Content-Disposition") + " " + answer.get("ContentType") : "")
                + ", " + text.length() + " characters"
                + (text.length() > 0 ? ": " + text.substring(0, Math.min(80, text.length())).replace('\n', ' ') + "..." : ""));
        // The status as last set; setStatus stores its int boxed as an Integer.
        return (Integer) answer.get("Status");
    }

    /**
     * Runs one call and prints its answer as JSON. An exception from the call is printed with
     * toString, and an answer that Gson cannot serialise falls back to String.valueOf.
     */
    private void report(String name, Callable<Object> call)
    {
        Object answer;
        try
        {
            answer = call.call();
        }
        catch (Exception e)
        {
            // Only Exception is caught, so an Error still ends the run.
            answer = e;
        }
        String text;
        try
        {
            text = answer instanceof Exception ? answer.toString() : new Gson().toJson(answer);
        }
        catch (RuntimeException e)
        {
            text = String.valueOf(answer);
        }
        out.println("host: " + name + " -> " + text);
    }

    /**
     * The host's issue event, as the host sends it to every registered listener.
     */
    public void fireIssueEvent(Issue issue, Long eventTypeId)
    {
        fireIssueEvent(issue, null, eventTypeId);
    }

    /**
     * The host's issue event with the change log of an update.
     */
    public void fireIssueEvent(Issue issue, GenericValue changeLog, Long eventTypeId)
    {
        // Published through the host's event publisher as the current user. Events that are not
        // updates carry a null change log.
        host.getEventPublisher().publish(new IssueEvent(issue, host.getAuthenticationContext().getUser(), changeLog, eventTypeId));
        out.println("host: issue event " + eventTypeId + " for " + issue.getKey() + " published");
    }

    /**
     * A user renames an issue on the host: the issue's summary changes and the update event goes out
     * with the change in its change log.
     */
    public void updateSummary(MutableIssue issue, String summary)
    {
        issue.setSummary(summary);
        // The change log is a ChangeGroup with one related ChangeItem, carrying field "summary"
        // and the new summary as its newstring.
        GenericValue changeLog = new GenericValue("ChangeGroup", ImmutableMap.<String, Object>of());
        changeLog.addRelated("ChildChangeItem", new GenericValue("ChangeItem", ImmutableMap.of("field", "summary", "newstring", summary)));
        fireIssueEvent(issue, changeLog, EventType.ISSUE_UPDATED_ID);
    }

    /**
     * An import of up to 100 issues that the query finds, none excluded, with their time estimates.
     */
    private static IIssueRequest importRequest(final String query)
    {
        return new IIssueRequest()
        {
            @Override
            public String getQuery()
            {
                return query;
            }

            @Override
            public Set<String> getExcludedLinks()
            {
                return Collections.emptySet();
            }

            @Override
            public long getResultsLimit()
            {
                return 100;
            }

            @Override
            public boolean isEpicFetchEnabled()
            {
                return false;
            }

            @Override
            public EstimationMethod getEstimationMethod()
            {
                return EstimationMethod.ESTIMATES;
            }
        };
    }

    /**
     * Serves a web resource of the plug-in as the host does with the transformer the descriptor
     * declares: the transformer writes the user's locale into the resource's URL and the resource is
     * served with the locale read back from that URL. Prints the query string and what is served.
     */
    public void callTransformer() throws Exception
    {
        // Only the first web-resource-transformer element is used; the factory is created by
        // constructor autowiring.
        Element element = elements(descriptor, "web-resource-transformer").get(0);
        WebResourceTransformerFactory transformer = (WebResourceTransformerFactory) components.createBean(
                Class.forName(element.getAttribute("class")), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        TransformerParameters parameters = new TransformerParameters()
        {
        };
        // Keeps the order in which the transformer adds keys, so the printed query string follows
        // that order.
        final Map<String, String> query = Maps.newLinkedHashMap();
        // The URL builder only collects query pairs. The same map then answers the QueryParams
        // lookups, so the resource sees exactly what was written into its URL.
        transformer.makeUrlBuilder(parameters).addToUrl(new UrlBuilder()
        {
            @Override
            public void addToQueryString(String key, String value)
            {
                query.put(key, value);
            }
        });
        // A fixed JavaScript body, which the transformer receives as the next resource.
        final DownloadableResource resource = new DownloadableResource()
        {
            @Override
            public String getContentType()
            {
                return "application/javascript";
            }

            @Override
            public void streamResource(OutputStream stream) throws IOException
            {
                stream.write("var plans = [];\n".getBytes(StandardCharsets.UTF_8));
            }
        };
        DownloadableResource served = transformer.makeResourceTransformer(parameters).transform(new TransformableResource()
        {
            @Override
            public DownloadableResource nextResource()
            {
                return resource;
            }
        }, new QueryParams()
        {
            @Override
            public String get(String key)
            {
                return query.get(key);
            }
        });
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Streaming is what runs the transformation; the output is read back as UTF-8.
        served.streamResource(body);
        out.println("host: web resource ?" + Joiner.on('&').withKeyValueSeparator("=").join(query) + " -> " + served.getContentType()
                + " " + body.toString("UTF-8").trim());
    }

    /**
     * Finds beans only. Services registered as resolvable dependencies in loadComponents are not
     * found here, and more than one bean of the type makes getBean throw.
     */
    public <T> T getComponent(Class<T> type)
    {
        return components.getBean(type);
    }

    /**
     * The host's start signals: every lifecycle-aware component is started, then the plug-in's
     * enabled event goes out.
     */
    public void start()
    {
        // Starts every component that implements LifecycleAware, before the enabled event goes
        // out.
        for (LifecycleAware lifecycleAware : components.getBeansOfType(LifecycleAware.class).values())
        {
            lifecycleAware.onStart();
        }
        // The event carries the descriptor's key, its name and the text of its first version
        // element.
        host.getEventPublisher().publish(new PluginEnabledEvent(plugin(getPluginKey(), descriptor.getAttribute("name"),
                elements(descriptor, "version").get(0).getTextContent().trim())));
        out.println("host: plug-in " + getPluginKey() + " enabled");
    }

    /**
     * Runs every upgrade task the descriptor lists, in its order, from model version 0, then brings
     * the schema to the entities the descriptor lists, as the host does before the plug-in uses its
     * storage.
     */
    @SuppressWarnings("unchecked")
    public void runUpgradeTasks() throws Exception
    {
        // Only the first ao element is read.
        Element ao = elements(descriptor, "ao").get(0);
        for (Element upgradeTask : elements(ao, "upgradeTask"))
        {
            // Upgrade tasks are created by constructor autowiring and are not registered as
            // components.
            ActiveObjectsUpgradeTask task = (ActiveObjectsUpgradeTask) components.createBean(
                    Class.forName(upgradeTask.getTextContent().trim()), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
            // Every task is told that the current model version is 0, whatever the earlier tasks
            // reported.
            task.upgrade(ModelVersion.valueOf("0"), this.ao);
            out.println("host: upgrade task " + task.getClass().getSimpleName() + " -> model version " + task.getModelVersion());
        }
        List<Class<? extends RawEntity<?>>> entities = Lists.newArrayList();
        for (Element entity : elements(ao, "entity"))
        {
            // asSubclass throws ClassCastException when a listed class is not an entity.
            entities.add((Class<? extends RawEntity<?>>) Class.forName(entity.getTextContent().trim()).asSubclass(RawEntity.class));
        }
        // Migrates after the upgrade tasks, with the entities in descriptor order.
        this.ao.migrate(entities.toArray(new Class[entities.size()]));
        out.println("host: schema of " + entities.size() + " entities migrated");
    }

    public List<String> getActionAliases()
    {
        // Returned in descriptor order, and main opens each one in that order.
        List<String> aliases = Lists.newArrayList();
        for (Element action : elements(descriptor, "action"))
        {
            aliases.add(action.getAttribute("alias"));
        }
        return aliases;
    }

    public String callScreen(String alias, Map<String, String> parameters) throws Exception
    {
        // Renders into a writer the caller never sees.
        return callScreen(alias, parameters, new StringWriter());
    }

    /**
     * Opens a screen (alias.jspa) with the given request parameters and renders the template the
     * descriptor maps the action's result to into page, with the action, as the host's renderer
     * does: returns the result and prints it with the template and the page's first line.
     */
    public String callScreen(String alias, Map<String, String> parameters, StringWriter page) throws Exception
    {
        // An unknown alias throws IllegalArgumentException before any action is built.
        Element action = findAction(alias);
        JiraWebActionSupport screen = (JiraWebActionSupport) components.createBean(
                Class.forName(action.getAttribute("name")), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        // Set as the executing request so the action can read its parameters. It is cleared in
        // finally, so it never carries over to the next screen.
        ExecutingHttpRequest.set(request("GET", "/secure/" + alias + ".jspa", parameters));
        try
        {
            String result = screen.execute();
            VelocityContext velocityContext = new VelocityContext();
            velocityContext.put("action", screen);
            // The template is the one whose view name equals the result. With no such view, "no
            // view" is handed to Velocity as the template name.
            velocity.mergeTemplate(view(action, result), "UTF-8", velocityContext, page);
            // Prints the page's length and only its first line.
            out.println("host: " + alias + ".jspa -> " + result + " (" + view(action, result) + ", " + page.getBuffer().length()
                    + " characters): " + page.toString().split("\n", 2)[0]);
            return result;
        }
        finally
        {
            ExecutingHttpRequest.clear();
        }
    }

    /**
     * Opens the plans menu: the link factory the descriptor declares, for the logged-in user,
     * printing each link.
     */
    public List<SimpleLink> callLinkFactory() throws Exception
    {
        // Only the first simple-link-factory element is used, and the factory gets an empty
        // parameter map.
        Element factory = elements(descriptor, "simple-link-factory").get(0);
        SimpleLinkFactory linkFactory = (SimpleLinkFactory) components.createBean(
                Class.forName(factory.getAttribute("class")), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        List<SimpleLink> links = linkFactory.getLinks(host.getAuthenticationContext().getUser(), Collections.<String, Object>emptyMap());
        for (SimpleLink link : links)
        {
            out.println("host: plans menu -> " + link.getLabel() + " " + link.getUrl());
        }
        return links;
    }

    private Element findAction(String alias)
    {
        // The first action with a matching alias wins.
        for (Element action : elements(descriptor, "action"))
        {
            if (alias.equals(action.getAttribute("alias")))
            {
                return action;
            }
        }
        throw new IllegalArgumentException("No action " + alias);
    }

    private static String view(Element action, String result)
    {
        // The first view whose name equals the result wins.
        for (Element view : elements(action, "view"))
        {
            if (view.getAttribute("name").equals(result))
            {
                return view.getTextContent().trim();
            }
        }
        return "no view";
    }

    static Plugin plugin(final String key, final String name, String version)
    {
        // The plug-in answers its key, its name and version information that holds only the
        // version.
        final PluginInformation information = new PluginInformation();
        information.setVersion(version);
        return new Plugin()
        {
            @Override
            public String getKey()
            {
                return key;
            }

            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public PluginInformation getPluginInformation()
            {
                return information;
            }
        };
    }

    /**
     * A request that carries only its parameters.
     */
    private static HttpServletRequest request(final String httpMethod, final String path, final Map<String, String> parameters)
    {
        // One value per name, wrapped in an array to match the shape of getParameterMap.
        final Map<String, String[]> parameterMap = Maps.newHashMap();
        for (Map.Entry<String, String> parameter : parameters.entrySet())
        {
            parameterMap.put(parameter.getKey(), new String[] { parameter.getValue() });
        }
        // Answers only getParameter, getParameterMap, getMethod and getRequestURI; any other call
        // throws UnsupportedOperationException.
        return (HttpServletRequest) Proxy.newProxyInstance(HostExample.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        if ("getParameter".equals(method.getName()))
                        {
                            return parameters.get(args[0]);
                        }
                        if ("getParameterMap".equals(method.getName()))
                        {
                            return parameterMap;
                        }
                        if ("getMethod".equals(method.getName()))
                        {
                            return httpMethod;
                        }
                        if ("getRequestURI".equals(method.getName()))
                        {
                            return path;
                        }
                        throw new UnsupportedOperationException("The example's request has no " + method.getName());
                    }
                });
    }

    private static List<Element> elements(Element parent, String tagName)
    {
        List<Element> elements = Lists.<Element>newArrayList();
        // getElementsByTagName searches all descendants, not just the children, so nested elements
        // of the same name are included, in document order.
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
