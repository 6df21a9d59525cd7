/*
 * Stand-in for the host's API (com.atlassian.mail.MailException), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.mail;

public class MailException extends Exception {

    public MailException(String message) {
        super(message);
    }

    public MailException(String message, Throwable cause) {
        super(message, cause);
    }
}
