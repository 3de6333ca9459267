/*
 * Keeps user settings in one static Properties object, loaded when the class initializes from
 * .quaterio.properties in the home directory if that file exists. setProperty changes memory only,
 * so nothing reaches disk until saveProperties rewrites the whole file.
 */
package com.quaterio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The user's settings, kept in .quaterio.properties in the home directory.
 */
public class ClientProperties {
	private static File file = new File(System.getProperty("user.home"), ".quaterio.properties");
	private static Properties properties = new Properties();

	static {
		try {
			if(file.exists()) {
				FileInputStream in = new FileInputStream(file);
				properties.load(in);
				in.close();
			}
		} catch(IOException e) {
			// A failed read is only printed, which leaves the settings empty or partly loaded.
			e.printStackTrace();
		}
	}

	public static void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public static void saveProperties() {
		try {
			FileOutputStream out = new FileOutputStream(file);
			properties.store(out, null);
			out.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
