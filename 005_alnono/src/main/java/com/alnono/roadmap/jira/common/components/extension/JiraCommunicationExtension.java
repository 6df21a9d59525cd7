/*
 * Sends mail through the host's default SMTP server. It checks that a server is configured, builds
 * a multipart body with the message text first and any attachments after it, and wraps that in an
 * Email for one recipient. It then sends the mail while the thread's context class loader is
 * temporarily switched.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.mail.Email;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;
import com.alnono.roadmap.common.extensions.communication.CommunicationExtension;

import java.util.List;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class JiraCommunicationExtension implements CommunicationExtension {

    private final MailServerManager mailServerManager;

    public JiraCommunicationExtension(MailServerManager mailServerManager) {
        this.mailServerManager = mailServerManager;
    }

    @Override
    public void sendMail(String from, String fromName, String to, String subject, String message,
                         List<?> attachments) throws Exception {
        // This fails fast, before any message parts are built, with a plain Exception whose
        // message is the key no-mail-server-defined.
        if (!mailServerManager.isDefaultSMTPMailServerDefined()) {
            throw new Exception("no-mail-server-defined");
        }

        Multipart multipart = new MimeMultipart();
        MimeBodyPart mimeMessage = new MimeBodyPart();
        mimeMessage.setText(message);
        multipart.addBodyPart(mimeMessage);

        if (attachments != null) {
            for (Object attachment : attachments) {
                // Each attachment must already be a MimeBodyPart; any other object throws
                // ClassCastException and nothing is sent.
                multipart.addBodyPart((MimeBodyPart) attachment);
            }
        }

        Email email = new Email(to);
        email.setSubject(subject);
        email.setFrom(from);
        email.setFromName(fromName);
        email.setMultipart(multipart);

        SMTPMailServer server = mailServerManager.getDefaultSMTPMailServer();

        // The caller's loader is saved so it can be restored. JavaMail looks up providers and
        // content handlers through the context class loader, so that loader must see the
        // javax.mail classes during send.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
            server.send(email);
        } finally {
            // Restoring in finally keeps the swap off the caller's thread even when send throws.
            Thread.currentThread().setContextClassLoader(classLoader);
        }
    }
}
