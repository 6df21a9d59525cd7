/*
 * Implements JiraAgileAccessor by delegation. Version and availability questions go to a
 * JiraAgileAPIAccessor that the class creates itself. Role questions go to the user role service
 * bridge, which is fetched anew on every call, and are asked for the user of the current request.
 * isUsable combines the two sides.
 */
package com.alnono.roadmap.jira.common.components.agile;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jpo.jira.api.roles.UserRoleServiceBridgeProxy;
import com.google.common.base.Optional;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileAPIAccessor;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import org.osgi.framework.Version;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Answers from the Agile plug-in's services and from the user roles of the running host version.
 */
@Component
public class DefaultJiraAgileAccessor implements JiraAgileAccessor {

    /**
     * Created here rather than injected, so the Spring context cannot replace it.
     */
    private final JiraAgileAPIAccessor agileAPIAccessor = new JiraAgileAPIAccessor();
    private final UserRoleServiceBridgeProxy userRoleServiceBridgeProxy;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    public DefaultJiraAgileAccessor(UserRoleServiceBridgeProxy userRoleServiceBridgeProxy,
            JiraAuthenticationContext authenticationContext) {
        this.userRoleServiceBridgeProxy = userRoleServiceBridgeProxy;
        this.authenticationContext = authenticationContext;
    }

    @Override
    public Optional<String> getVersion() {
        Optional<Version> version = agileAPIAccessor.getVersion();
        // Converts the OSGi Version to its string form and keeps absent as absent.
        return version.isPresent() ? Optional.of(version.get().toString()) : Optional.<String>absent();
    }

    @Override
    public boolean isAvailable() {
        return JiraAgile.isAvailable(agileAPIAccessor);
    }

    @Override
    public boolean isAvailableAndLicensed() {
        return JiraAgile.isAvailableAndLicensed(agileAPIAccessor);
    }

    @Override
    public boolean isRenaissanceEnabled() {
        return userRoleServiceBridgeProxy.get().isRenaissanceEnabled();
    }

    @Override
    public boolean isSoftwareUser() {
        // Asks about the current request's user, so the answer can differ from one request to the
        // next.
        return userRoleServiceBridgeProxy.get().hasSoftwareRole(authenticationContext.getUser());
    }

    @Override
    public boolean isUsable() {
        // Availability and licence are checked first; the short-circuit skips the role lookup when
        // Agile is missing or unlicensed.
        return isAvailableAndLicensed() && isSoftwareUser();
    }
}
