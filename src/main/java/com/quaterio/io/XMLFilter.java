package com.quaterio.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and .xml files in a file chooser.
 */
public class XMLFilter extends FileFilter {
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription() {
		return "XML Files (*.xml)";
	}
}
