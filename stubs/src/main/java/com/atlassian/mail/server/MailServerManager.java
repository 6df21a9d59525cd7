/*
 * Stand-in for the host's API (com.atlassian.mail.server.MailServerManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.mail.server;

public interface MailServerManager {

    boolean isDefaultSMTPMailServerDefined();

    SMTPMailServer getDefaultSMTPMailServer();
}
