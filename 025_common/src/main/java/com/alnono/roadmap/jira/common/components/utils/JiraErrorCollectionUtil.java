package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;

import java.util.Collection;
import java.util.List;

/**
 * Turns the errors the issue tracker reports for a rejected request into violation messages.
 */
public class JiraErrorCollectionUtil {

    /**
     * One "raw" violation per error: the tracker's messages are already readable text. General
     * messages come first, then the messages bound to a field.
     */
    public static Collection<ViolationMessage> handleValidationErrors(ErrorCollection errors) {
        List<ViolationMessage> messages = Lists.newArrayList();
        for (String message : errors.getErrorMessages()) {
            messages.add(new ViolationMessage.Impl("raw", message));
        }
        for (String message : errors.getErrors().values()) {
            messages.add(new ViolationMessage.Impl("raw", message));
        }
        return messages;
    }
}
