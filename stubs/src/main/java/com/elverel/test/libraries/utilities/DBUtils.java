// Replacement for the maker's outside test library, which is not available here:
// one-shot JDBC helpers (PostgreSQL) for scalar queries and updates.
package com.elverel.test.libraries.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class DBUtils {

    private DBUtils() {
    }

    /**
     * Runs the query with params bound in order and returns the first column of the first row as
     * text, or null when there is no row.
     */
    public static String execQueryScalar(String sql, String connStr, String db, String user, String pwd, String... params)
            throws SQLException {
        try (Connection connection = DriverManager.getConnection(jdbcUrl(connStr, db), user, pwd);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    statement.setString(i + 1, params[i]);
                }
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        }
    }

    /** Runs an insert, update or delete and returns the number of affected rows. */
    public static Integer execUpdate(String sql, String connStr, String db, String user, String pwd) throws SQLException {
        try (Connection connection = DriverManager.getConnection(jdbcUrl(connStr, db), user, pwd);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            return statement.executeUpdate();
        }
    }

    /**
     * "host:port" gives jdbc:postgresql://host:port/db. A "jdbc:" URL is used as is, with "/db"
     * added when it names no database.
     */
    private static String jdbcUrl(String connStr, String db) throws SQLException {
        if (connStr == null || connStr.isEmpty()) {
            throw new SQLException("No database connection string configured");
        }
        if (connStr.startsWith("jdbc:")) {
            int hostStart = connStr.indexOf("//");
            String afterScheme = hostStart < 0 ? "" : connStr.substring(hostStart + 2);
            boolean namesDatabase = hostStart < 0 || afterScheme.indexOf('/') >= 0;
            return namesDatabase || db == null || db.isEmpty() ? connStr : connStr + "/" + db;
        }
        return "jdbc:postgresql://" + connStr + "/" + db;
    }
}
