/*
 * Validates and prepares extension links on plan work items, with extra rules for keys that start
 * with the issue prefix, and builds an enriched response for added links. For such keys, checkLink
 * and onBeforeAdd reject links that are not text, a dash and digits, and reject stage-specific
 * keys on work items that are not stories. onBeforeAdd also clears the existing links that the new
 * one supersedes. generateResponseEntity adds status, progress and work data from
 * WorkItemExtension to each link, using the plan's progress configuration unless the request
 * carries its own. Instances are built through createSecureWorkItemExtensionLinkService, which
 * wraps the handler in a proxy.
 */
package com.alnono.roadmap.common.handlers.workitems.link;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.extensions.workitems.WorkData;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.handlers.extensionlinks.AddExtensionLinkRequest;
import com.alnono.roadmap.common.handlers.extensionlinks.BaseExtensionLinkHandler;
import com.alnono.roadmap.common.handlers.extensionlinks.InvalidLinkException;
import com.alnono.roadmap.common.handlers.extensionlinks.SecureExtensionLinkHandler;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;
import com.alnono.roadmap.common.rest.entities.workitems.links.RestWorkItemExtensionLinkResponse;
import com.alnono.roadmap.common.rest.entities.workitems.links.RestWorkItemExtensionLinks;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkItemExtensionLinkHandler extends BaseExtensionLinkHandler<IWorkItem, PortfolioWorkItemPersistence> {
    private static final Log LOGGER = Log.with(WorkItemExtensionLinkHandler.class);

    /**
     * With matches() the whole link must be one or more characters, a dash and digits. Group 1 is
     * greedy, so "AB-CD-12" yields "AB-CD" and "PROJ-42" yields "PROJ", while "PROJ-42a" fails.
     */
    public static Pattern JIRA_LINK_PATTERN = Pattern.compile( "^(.+)-\\d+" );
    public static final String JIRA_ISSUE_PREFIX = "jira-issue";
    /**
     * Begins with JIRA_ISSUE_PREFIX, so every stage key also passes the general prefix test, and
     * code must test this longer prefix first to tell the two apart.
     */
    private static final String JIRA_ISSUE_STAGE_PREFIX = "jira-issue-stage";


    /**
     * Used only to read the plan configuration that supplies the default progress settings.
     */
    private final PortfolioPlanPersistence planPersistence;

    /**
     * Source of status, progress and time data for linked issues.
     */
    private final WorkItemExtension workItemExtension;

    /**
     * Package-private, so code in other packages obtains an instance through
     * createSecureWorkItemExtensionLinkService.
     */
    WorkItemExtensionLinkHandler(PortfolioWorkItemPersistence workItemPersistence, PortfolioPlanPersistence planPersistence, PortfolioExtensionLinkPersistence extensionLinkPersistence, WorkItemExtension workItemExtension) {
        super(workItemPersistence, extensionLinkPersistence);
        this.planPersistence = planPersistence;
        this.workItemExtension = workItemExtension;
    }

    /**
     * Keys without the issue prefix are ignored. Links that fail the pattern are rejected for any
     * entity class, but existing links are removed only when the entity class is IWorkItem, and
     * which ones depends on the item type and the key.
     */
    @Override
    protected void onBeforeAdd( String id, AddExtensionLinkRequest request, Class<IWorkItem> entityClazz )
            throws InvalidLinkException, SQLException
    {
        String key = request.getKey();
        if (key.startsWith( JIRA_ISSUE_PREFIX )) {
            Matcher matcher = JIRA_LINK_PATTERN.matcher( request.getLink() );
            if (!matcher.matches()) {
                throw new InvalidLinkException();
            }
            // Example: link "PROJ-42" gives projectPrefix "PROJ-", which is used below for
            // non-story items.
            String projectPrefix = matcher.group( 1 ) + "-";
            if (entityClazz == IWorkItem.class) {
                // The item type is looked up from persistence on each call; only stories may carry
                // stage-specific links.
                if (WorkItems.Types.STORY.equals( persistence.getWorkItemType( id ) )) {
                    // This test must come before the general one, because stage keys also start
                    // with the general prefix.
                    if (key.startsWith( JIRA_ISSUE_STAGE_PREFIX )) {
                        // remove all old links (for all keys of the general prefix and all stage specific prefixes) and insert the new one
                        extensionLinkPersistence.removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, JIRA_ISSUE_PREFIX, JIRA_ISSUE_STAGE_PREFIX);
                        extensionLinkPersistence.removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, key);

                    } else if(key.startsWith( JIRA_ISSUE_PREFIX )) {
                        // A general issue link on a story clears the story's existing links
                        // matching the general prefix only.
                        extensionLinkPersistence.removeAllExtensionLinksWhereKeyLike(AOWorkItem.class, id, JIRA_ISSUE_PREFIX);
                    }
                } else {
                    if (key.startsWith( JIRA_ISSUE_STAGE_PREFIX )) {
                        // Stage-specific links are refused on any work item that is not a story,
                        // matching the rule in checkLink.
                        throw new InvalidLinkException();

                    } else if(key.startsWith( JIRA_ISSUE_PREFIX )) {
                        // For non-stories the removal is narrowed by the project prefix taken from
                        // the new link.
                        extensionLinkPersistence.removeAllExtensionLinksWhereValueStartsWith(AOWorkItem.class, id, JIRA_ISSUE_PREFIX, projectPrefix);
                    }
                }
            }
        }
    }

    /**
     * Throws when an issue-prefix key has a link that does not fully match JIRA_LINK_PATTERN, or
     * when the entity class is IWorkItem, the key is a stage key and the item is not a story.
     * Because && binds tighter than ||, the type lookup runs only for stage keys on IWorkItem.
     * Other keys are accepted without checks. Example: a stage key with link "PROJ-1" on a
     * non-story item throws.
     */
    @Override
    protected void checkLink( String id, AddExtensionLinkRequest request, Class<IWorkItem> entityClazz )
            throws InvalidLinkException, SQLException
    {
        String key = request.getKey();
        if (key.startsWith( JIRA_ISSUE_PREFIX ) && (!JIRA_LINK_PATTERN.matcher( request.getLink() ).matches()
                || entityClazz == IWorkItem.class && key.startsWith( JIRA_ISSUE_STAGE_PREFIX )
                        && !WorkItems.Types.STORY.equals( persistence.getWorkItemType( id ) ))) {
            throw new InvalidLinkException();
        }
    }

    @Override
    protected Object generateResponseEntity( EntityContext<IWorkItem> entityContext, Collection<AddExtensionLinkRequest> links )
            throws Exception
    {
        // The plan configuration is loaded once per call, even when every link brings its own
        // configuration.
        ProgressConfiguration config = getProgressConfigurationFromContext( entityContext );
        List<RestWorkItemExtensionLinkResponse> enrichedLinks = Lists.newArrayList();
        for (AddExtensionLinkRequest link : links) {
            // A per-link configuration takes precedence over the plan's.
            ProgressConfiguration configurationToUse = link.getProgressConfiguration() != null ? link.getProgressConfiguration() : config;
            enrichedLinks.add( createEnrichedLink( link, configurationToUse ) );
        }
        return new RestWorkItemExtensionLinks( enrichedLinks );
    }

    /**
     * Builds the handler and returns a proxy created by handlerFactory for the
     * SecureExtensionLinkHandler interface, with workItemPersistence also passed to the factory.
     */
    public static SecureExtensionLinkHandler<IWorkItem> createSecureWorkItemExtensionLinkService( SecuredInvocationHandlerFactory handlerFactory, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence, PortfolioExtensionLinkPersistence extensionLinkPersistence, WorkItemExtension workItemExtension )
    {
        LOGGER.debug( "create new instance" );
        return handlerFactory.createProxy(
                SecureExtensionLinkHandler.class,
                new WorkItemExtensionLinkHandler( workItemPersistence, planPersistence, extensionLinkPersistence, workItemExtension ),
                workItemPersistence
        );
    }

    private ProgressConfiguration getProgressConfigurationFromContext( EntityContext<IWorkItem> context )
            throws SQLException
    {
        // The plan id comes from the entity info of the work item context.
        IPlanConfiguration config = planPersistence.getPlanConfiguration( context.getEntityInfo().getPlanId() );
        return RestProgressConfiguration.from( config );
    }

    /**
     * Always returns a response holding the link key and the issue key; the other parts are set
     * only when matching data exists. With a null configuration no extension data is fetched at
     * all.
     */
    private RestWorkItemExtensionLinkResponse createEnrichedLink( AddExtensionLinkRequest addRequest, ProgressConfiguration progressConfiguration )
            throws Exception
    {
        String linkKey = addRequest.getKey();
        String issueKey = addRequest.getLink();
        RestWorkItemExtensionLinkResponse retVal = new RestWorkItemExtensionLinkResponse( linkKey, issueKey );

        if (progressConfiguration != null) {
            // Data is requested for this single issue key, so there is one extension lookup per
            // link.
            WorkItemExtensionLinkData extensionLinkData = workItemExtension.getExtensionLinkData( progressConfiguration, Sets.newHashSet( issueKey ) );
            StatusData statusData = extensionLinkData.getStatusData( issueKey );
            if (statusData != null) {
                retVal.setStatusInfo( RestStatusInfo.from( statusData ) );

                // Progress is read only inside the status branch, so an issue without status data
                // gets no progress even if progress data exists.
                ProgressData fullProgress = extensionLinkData.getFullProgress( issueKey );
                if (fullProgress != null) {
                    retVal.setFullProgress( RestProgress.from( fullProgress ) );
                }
                ProgressData selfProgress = extensionLinkData.getProgress( issueKey );
                if (selfProgress != null) {
                    retVal.setSelfProgress( RestProgress.from( selfProgress ) );
                }
            }

            // Time data does not depend on status data, and both self and full work info are built
            // from the same WorkData object.
            WorkData timeData = extensionLinkData.getTimeData( issueKey );
            if (timeData != null) {
                retVal.setSelfWorkInfo( RestWorkInfo.createSelfWorkInfoFrom( timeData ) );
                retVal.setFullWorkInfo( RestWorkInfo.createFullWorkInfoFrom( timeData ) );
            }
        }

        return retVal;
    }
}
