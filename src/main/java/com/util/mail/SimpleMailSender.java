/*
 * Each send builds a new session and message through createMessage, puts the content into an HTML
 * body part through htmlPart, adds attachments when given, and sends the multipart with
 * Transport.send; caught failures are logged and reported as false rather than thrown.
 */
package com.util.mail;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Sends an HTML mail over SMTP, with or without attached files. Both methods return false when
 * the mail could not be sent.
 */
public class SimpleMailSender {

	/** Sends the content as HTML with each file of attachments attached. */
	public boolean sendEmail(MailSenderInfo mailInfo, List<String> attachments) {
		try {
			MimeMessage mailMessage = createMessage(mailInfo);
			Multipart mainPart = new MimeMultipart();
			mainPart.addBodyPart(htmlPart(mailInfo));
			// attachments must not be null; an empty list sends the HTML part alone. Each file is
			// read when the mail is sent, so an unreadable path makes the send fail and return
			// false.
			for (String path : attachments) {
				MimeBodyPart filePart = new MimeBodyPart();
				FileDataSource source = new FileDataSource(path);
				filePart.setDataHandler(new DataHandler(source));
				// encodeText makes non-ASCII file names legal in the header; pure ASCII names pass
				// unchanged.
				filePart.setFileName(MimeUtility.encodeText(new File(path).getName()));
				mainPart.addBodyPart(filePart);
			}
			mailMessage.setContent(mainPart);
			Transport.send(mailMessage);
			return true;
		} catch (Exception ex) {
			Log.e("SimpleMailSender", "邮件发送失败", ex);
			return false;
		}
	}

	/** Sends the content as HTML. */
	public boolean sendHtmlMail(MailSenderInfo mailInfo) {
		try {
			MimeMessage mailMessage = createMessage(mailInfo);
			Multipart mainPart = new MimeMultipart();
			mainPart.addBodyPart(htmlPart(mailInfo));
			mailMessage.setContent(mainPart);
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException ex) {
			Log.e("SimpleMailSender", "邮件发送失败", ex);
			return false;
		}
	}

	private MimeMessage createMessage(MailSenderInfo mailInfo) throws MessagingException {
		Authenticator authenticator = null;
		// Without an authenticator the session has no credentials, matching mail.smtp.auth false
		// from getProperties.
		if (mailInfo.isValidate()) {
			final String userName = mailInfo.getUserName();
			final String password = mailInfo.getPassword();
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password);
				}
			};
		}
		// getInstance, not getDefaultInstance, so each mail uses its own session with this
		// server's properties.
		Session sendMailSession = Session.getInstance(mailInfo.getProperties(), authenticator);
		MimeMessage mailMessage = new MimeMessage(sendMailSession);
		// A malformed address throws AddressException, a MessagingException, here before anything
		// is sent.
		mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
		mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
		// Encoded as UTF-8 so non-ASCII subjects survive.
		mailMessage.setSubject(mailInfo.getSubject(), "UTF-8");
		mailMessage.setSentDate(new Date());
		return mailMessage;
	}

	private MimeBodyPart htmlPart(MailSenderInfo mailInfo) throws MessagingException {
		MimeBodyPart html = new MimeBodyPart();
		html.setContent(mailInfo.getContent(), "text/html; charset=utf-8");
		return html;
	}
}
