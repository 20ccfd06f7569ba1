/*
 * Builds an SMTP session on each call and sends one message through JavaMail. The class passes
 * itself as the session's Authenticator, so with mail.smtp.auth set the session asks
 * getPasswordAuthentication for the account and password from Config.
 */
package com.dradato.tzfe.cmon.module.etc;

import com.dradato.tzfe.cmon.Config;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail from the contact mail account. The SMTP server is Gmail's unless the
 * system properties mail.smtp.host and mail.smtp.port name another; port 465 uses SSL.
 */
public class GMailSender extends Authenticator {

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(Config.CONTACT_MAIL_ADDRESS, Config.CONTACT_MAIL_PASSWORD);
    }

    public void sendMail(String recipient, String subject, String body) throws MessagingException {
        // SSL is switched on only for port 465; any other port, such as 587, gets "false".
        String port = System.getProperty("mail.smtp.port", "465");
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.ssl.enable", String.valueOf("465".equals(port)));

        MimeMessage message = new MimeMessage(Session.getInstance(props, this));
        message.setFrom(new InternetAddress(Config.CONTACT_MAIL_ADDRESS));
        // InternetAddress.parse accepts a comma-separated list, so one call can address several
        // recipients; a malformed address throws AddressException, a MessagingException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // Connects, sends and closes in one blocking call; a refused login or send reaches the
        // caller as MessagingException.
        Transport.send(message);
    }
}
