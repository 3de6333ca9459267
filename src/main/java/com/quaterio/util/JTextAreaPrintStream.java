package com.quaterio.util;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * A PrintStream that appends what is printed to a text area.
 */
public class JTextAreaPrintStream extends PrintStream {
	public JTextAreaPrintStream(final JTextArea textArea) {
		super(new OutputStream() {
			public void write(int b) {
				textArea.append(String.valueOf((char)b));
			}

			public void write(byte[] b, int off, int len) {
				textArea.append(new String(b, off, len));
			}
		}, true);
	}
}
