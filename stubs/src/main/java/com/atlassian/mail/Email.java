/*
 * Stand-in for the host's API (com.atlassian.mail.Email), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.mail;

import javax.mail.Multipart;

public class Email {

    private final String to;
    private String subject;
    private String from;
    private String fromName;
    private String body;
    private Multipart multipart;

    public Email(final String to) {
        if (to == null || to.isEmpty()) {
            throw new IllegalArgumentException("'To' is a required field");
        }
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public Email setSubject(final String subject) {
        this.subject = subject;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public Email setFrom(final String from) {
        this.from = from;
        return this;
    }

    public String getFromName() {
        return fromName;
    }

    public Email setFromName(final String fromName) {
        this.fromName = fromName;
        return this;
    }

    public String getBody() {
        return body;
    }

    public Email setBody(final String body) {
        this.body = body;
        return this;
    }

    public Multipart getMultipart() {
        return multipart;
    }

    public Email setMultipart(final Multipart multipart) {
        this.multipart = multipart;
        return this;
    }
}
