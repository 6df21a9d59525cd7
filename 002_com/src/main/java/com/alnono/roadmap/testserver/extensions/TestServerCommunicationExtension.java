/*
 * Mail extension that cannot send mail: every sendMail call throws a checked Exception with the
 * message no-mail-server-defined, whatever the arguments.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.communication.CommunicationExtension;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TestServerCommunicationExtension implements CommunicationExtension {

    @Override
    public void sendMail(String from, String fromName, String to, String subject, String message, List<?> attachments) throws Exception {
        throw new Exception("no-mail-server-defined");
    }
}
