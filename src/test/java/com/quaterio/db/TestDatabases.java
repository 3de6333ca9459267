package com.quaterio.db;

/**
 * Connection settings of the test databases, from system properties or the environment
 * (for example -Dmysql.url or MYSQL_URL), with the localhost defaults that .ci/run sets up.
 */
public class TestDatabases {
	public static final String[] VENDORS = {"hsqldb", "mysql", "postgresql", "firebird"};

	private static int memoryCount = 0;

	/**
	 * Returns a new Database for the vendor; a second database is the empty copy used by
	 * restore tests. HSQLDB databases are new in-memory ones.
	 */
	public static Database get(String vendor, boolean second) {
		String suffix = second ? "2" : "";
		if(vendor.equals("hsqldb"))
			return new Database("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:test" + (memoryCount++), "SA", "");
		if(vendor.equals("mysql"))
			return new Database("org.mariadb.jdbc.Driver",
					setting(vendor, "url" + suffix, "jdbc:mariadb://localhost:3306/quaterio" + suffix),
					setting(vendor, "user", "quaterio"), setting(vendor, "password", "quaterio"));
		if(vendor.equals("postgresql"))
			return new Database("org.postgresql.Driver",
					setting(vendor, "url" + suffix, "jdbc:postgresql://localhost:5432/quaterio" + suffix),
					setting(vendor, "user", "quaterio"), setting(vendor, "password", "quaterio"));
		return new Database("org.firebirdsql.jdbc.FBDriver",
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
