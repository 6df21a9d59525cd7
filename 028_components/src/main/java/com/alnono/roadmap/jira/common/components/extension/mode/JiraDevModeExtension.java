/*
 * Spring component that reports dev mode as not allowed, because isDevModeAllowed always returns a
 * constant false.
 */
package com.alnono.roadmap.jira.common.components.extension.mode;

import com.alnono.roadmap.common.extensions.mode.DevModeExtension;

import org.springframework.stereotype.Component;

@Component
public class JiraDevModeExtension implements DevModeExtension {
    @Override
    public boolean isDevModeAllowed() {
        return false;
    }
}
