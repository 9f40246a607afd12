/*
 * Opens a modeless dialog that shows a whole file as monospaced, non-editable text in a scroll
 * pane, with a Close button that disposes it. A read failure is shown as text in the same area
 * instead of being thrown to the caller.
 */
package de.braretro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the text of a file, read only.
 */
public class ZFileViewer extends JDialog {

	private final JTextArea txtFile = new JTextArea();

	public ZFileViewer(Frame owner, String file) {
		super(owner, file, false);

		txtFile.setEditable(false);
		txtFile.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		try {
			// The whole file is read into memory at once and decoded as UTF-8.
			txtFile.setText(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			txtFile.setText("Couldn't read " + file + ": " + e.getMessage());
		}
		// Moves the caret to the start so the view opens at the first line.
		txtFile.setCaretPosition(0);

		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(e -> dispose());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnClose);

		getContentPane().add(new JScrollPane(txtFile), BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(640, 480);
		setLocationRelativeTo(owner);
	}
}
