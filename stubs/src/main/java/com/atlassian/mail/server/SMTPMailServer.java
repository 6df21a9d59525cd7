/*
 * Stand-in for the host's API (com.atlassian.mail.server.SMTPMailServer), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.mail.server;

import com.atlassian.mail.Email;
import com.atlassian.mail.MailException;

public interface SMTPMailServer {

    void send(Email email) throws MailException;
}
