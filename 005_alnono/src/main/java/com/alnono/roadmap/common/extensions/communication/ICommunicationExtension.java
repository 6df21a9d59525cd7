package com.alnono.roadmap.common.extensions.communication;

import java.util.List;

import javax.mail.internet.MimeBodyPart;

/**
 * Platform-specific functionality for sending mails.
 * 
 */
public interface ICommunicationExtension {

	/**
	 * Sends an email.
	 * 
	 * @param sender the sender of the email
	 * @param recipients the recipients of the email
	 * @param subject the subject of the email
	 * @param bodyText the body of the email
	 * @param bodyHtml the HTML body
	 * @param attachments the attachments to add, if any
	 * @throws Exception
	 */
	public void sendMail(final String sender, final String recipients, final String subject,
		final String bodyText, final String bodyHtml, final List<MimeBodyPart> attachments)
		throws Exception;

}
