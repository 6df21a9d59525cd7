/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;

// The default outgoing mail server, if one is configured.
public class MemoryMailServerManager implements MailServerManager {

    private volatile SMTPMailServer defaultSMTPMailServer;

    public void setDefaultSMTPMailServer(final SMTPMailServer defaultSMTPMailServer) {
        this.defaultSMTPMailServer = defaultSMTPMailServer;
    }

    @Override
    public boolean isDefaultSMTPMailServerDefined() {
        return defaultSMTPMailServer != null;
    }

    @Override
    public SMTPMailServer getDefaultSMTPMailServer() {
        return defaultSMTPMailServer;
    }
}
