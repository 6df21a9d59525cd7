/*
 * Reports the agile component as absent: no version, not available, not licensed, not usable, and
 * the renaissance flag off. Only isSoftwareUser returns true, so a check on that flag alone passes
 * while every availability check fails.
 */
package com.alnono.roadmap.testserver.extensions;

import com.google.common.base.Optional;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;

import org.springframework.stereotype.Component;

@Component
public class TestServerJiraAgileAccessor implements JiraAgileAccessor {

    @Override
    public Optional<String> getVersion() {
        return Optional.absent();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }//TODO Make it switchable like the features

    @Override
    public boolean isAvailableAndLicensed() {
        return false;
    }

    @Override
    public boolean isRenaissanceEnabled() {
        return false;
    }

    @Override
    public boolean isSoftwareUser() {
        return true;
    }

    @Override
    public boolean isUsable() {
        return false;
    }
}
