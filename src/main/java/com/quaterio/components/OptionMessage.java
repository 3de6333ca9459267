package com.quaterio.components;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A message above a scrolling text area, to be shown in an option pane.
 */
public class OptionMessage extends JPanel {
	private JTextArea textArea;

	public OptionMessage(String message, int columns, int rows, boolean editable) {
		setLayout(new BorderLayout());
		textArea = new JTextArea(rows, columns);
		textArea.setEditable(editable);
		add(new JLabel(message), BorderLayout.NORTH);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	public JTextArea getTextArea() {
		return textArea;
	}
}
