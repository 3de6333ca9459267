package com.quaterio.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection settings of the test databases, from system properties or the environment
 * (for example -Dmysql.url or MYSQL_URL), with the localhost defaults that .ci/run sets up.
 */
public class TestDatabases {
	public static final String[] VENDORS = {"hsqldb", "mysql", "postgresql", "firebird"};

	private static int memoryCount = 0;
	private static Map settings = new HashMap();

	/**
	 * Returns a new Database and keeps its settings for connectionArgs.
	 */
	public static Database create(String driver, String url, String user, String password) {
		Database db = new Database(driver, url, user, password);
		settings.put(db, new String[] {"-v" + driver, "-r" + url, "-u" + user, "-p" + password});
		return db;
	}

	/**
	 * The -v -r -u -p arguments of the command-line programs for a database made here.
	 */
	public static String[] connectionArgs(Database db) {
		return (String[])settings.get(db);
	}

	/**
	 * Returns a new Database for the vendor; a second database is the empty copy used by
	 * restore tests. HSQLDB databases are new in-memory ones.
	 */
	public static Database get(String vendor, boolean second) {
		String suffix = second ? "2" : "";
		if(vendor.equals("hsqldb"))
			return create("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:test" + (memoryCount++), "SA", "");
		if(vendor.equals("mysql"))
			return create("org.mariadb.jdbc.Driver",
					setting(vendor, "url" + suffix, "jdbc:mariadb://localhost:3306/quaterio" + suffix),
					setting(vendor, "user", "quaterio"), setting(vendor, "password", "quaterio"));
		if(vendor.equals("postgresql"))
			return create("org.postgresql.Driver",
					setting(vendor, "url" + suffix, "jdbc:postgresql://localhost:5432/quaterio" + suffix),
					setting(vendor, "user", "quaterio"), setting(vendor, "password", "quaterio"));
		return create("org.firebirdsql.jdbc.FBDriver",
				setting(vendor, "url" + suffix, "jdbc:firebird://localhost:3050//var/lib/firebird/3.0/data/quaterio" + suffix + ".fdb"),
				setting(vendor, "user", "quaterio"), setting(vendor, "password", "quaterio"));
	}

	public static Database get(String vendor) {
		return get(vendor, false);
	}

	private static String setting(String vendor, String name, String defaultValue) {
		String value = System.getProperty(vendor + "." + name);
		if(value == null)
			value = System.getenv((vendor + "_" + name).toUpperCase());
		return value != null ? value : defaultValue;
	}
}
