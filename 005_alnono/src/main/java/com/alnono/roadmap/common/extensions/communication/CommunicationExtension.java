package com.alnono.roadmap.common.extensions.communication;

import java.util.List;

/**
 * Sends mail through the host's mail server.
 */
public interface CommunicationExtension {

    void sendMail(String from, String fromName, String to, String subject, String message, List<?> attachments) throws Exception;
}
