package de.beldelix;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Helpers shared by the tools: dialog widgets, files, numbers and mail. */
public class Utils {

	public static Label makeLabel(Container parent, String text, GridBagLayout gridbag, GridBagConstraints c) {
		Label label = new Label(text);
		gridbag.setConstraints(label, c);
		parent.add(label);
		return label;
	}

	public static Label makeLabel(Container parent, String text, GridBagLayout gridbag, GridBagConstraints c, Color color) {
		Label label = makeLabel(parent, text, gridbag, c);
		label.setForeground(color);
		return label;
	}

	public static TextField makeTField(Container parent, String text, GridBagLayout gridbag, GridBagConstraints c, int columns) {
		TextField field = new TextField(text, columns);
		gridbag.setConstraints(field, c);
		parent.add(field);
		return field;
	}

	public static Checkbox makeCheckbox(Container parent, String text, GridBagLayout gridbag, GridBagConstraints c, boolean state) {
		Checkbox box = new Checkbox(text, state);
		gridbag.setConstraints(box, c);
		parent.add(box);
		return box;
	}

	/** Asks the user for a date in that format: null on cancel or a date that does not parse. */
	public static Date getExternalDate(String format) {
		String answer = JOptionPane.showInputDialog(null, "Date (" + format + "):", "Input date", JOptionPane.QUESTION_MESSAGE);
		if (answer == null)
			return null;
		SimpleDateFormat parser = new SimpleDateFormat(format);
		parser.setLenient(false);
		try {
			return parser.parse(answer.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** The text after the last dot of the file name, or "" when there is none. */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The full path of the file or folder the user chooses, or null on cancel. */
	public static String getJavaFullPathChooser(Component parent) {
		JFileChooser chooser = new JFileChooser(new File(".").getAbsoluteFile());
		// Files or folders: the report wizard chooses its output folder through it.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}

	public static double getMaximum(double[] values) {
		double max = Double.NEGATIVE_INFINITY;
		for (double v : values)
			max = Math.max(max, v);
		return max;
	}

	public static double getMinimum(double[] values) {
		double min = Double.POSITIVE_INFINITY;
		for (double v : values)
			min = Math.min(min, v);
		return min;
	}

	/** a / b, or 0 when b is 0. */
	public static double safeDivision(double a, double b) {
		return b == 0 ? 0.0 : a / b;
	}

	/**
	 * Sends a mail through an authenticated SMTP server (STARTTLS when offered, port 587).
	 * The system properties mail.smtp.host and mail.smtp.port, when set, point it elsewhere.
	 */
	public static void sendSMTPEmail(String host, String user, String password, String[] to, String subject,
			String body, File[] attachments) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", host));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(user));
		for (String address : to)
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		message.setSubject(subject);
		Multipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		content.addBodyPart(text);
		if (attachments != null) {
			for (File file : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new FileDataSource(file)));
				part.setFileName(file.getName());
				content.addBodyPart(part);
			}
		}
		message.setContent(content);
		Transport.send(message, user, password);
	}
}
