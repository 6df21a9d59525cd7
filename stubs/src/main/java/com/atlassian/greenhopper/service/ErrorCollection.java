/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.ErrorCollection), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service;

import java.util.ArrayList;
import java.util.List;

public class ErrorCollection {

    public static class ErrorItem {

        private final String messageKey;
        private final Object[] params;

        public ErrorItem(final String messageKey, final Object... params) {
            this.messageKey = messageKey;
            this.params = params;
        }

        public String getMessageKey() {
            return messageKey;
        }

        public Object[] getParams() {
            return params;
        }
    }

    private final List<ErrorItem> errors = new ArrayList<ErrorItem>();

    public void addError(final String messageKey, final Object... params) {
        errors.add(new ErrorItem(messageKey, params));
    }

    public List<ErrorItem> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}
