// Replacement for the maker's outside test library, which is not available here:
// JDBC access to the server's repository database (PostgreSQL) configured in ServerTestConfig.
package com.elverel.test.server.utils;

import com.elverel.test.server.configuration.DatabaseConnection;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Keeps one connection, opened on first use, and the result of the last query.
 */
public class DatabaseHelper {
    private static final Logger s_logger = Logger.getLogger(DatabaseHelper.class);
    private static final ObjectMapper s_mapper = new ObjectMapper();

    private Connection m_connection;
    private Statement m_statement;
    private ResultSet m_resultSet;

    public DatabaseHelper() {
    }

    /** Opens the connection now. A failure is logged; the next call that needs it tries again. */
    public void establishDatabaseConnection() {
        try {
            getConnection();
        } catch (SQLException e) {
            s_logger.error("Could not connect to the repository database", e);
        }
    }

    public Connection getConnection() throws SQLException {
        if (m_connection == null || m_connection.isClosed()) {
            DatabaseConnection db = ServerTestConfig.getInstance().getDatabase();
            if (db == null) {
                throw new SQLException("No database configured in ServerTestConfig");
            }
            String url = String.format("jdbc:postgresql://%s:%s/%s", db.getServerName(),
                    db.getPort() == null ? 5432 : db.getPort(), db.getDatabaseName());
            m_connection = DriverManager.getConnection(url, db.getUserName(), db.getPassword());
        }
        return m_connection;
    }

    /** Runs the query; its rows are then available from getResultSet(). */
    public ResultSet queryDatabase(String sql) throws SQLException {
        closeStatement();
        m_statement = getConnection().createStatement();
        m_resultSet = m_statement.executeQuery(sql);
        return m_resultSet;
    }

    public ResultSet getResultSet() {
        return m_resultSet;
    }

    /** Runs an insert, update or delete and returns the number of affected rows. */
    public int updateDatabase(String sql) throws SQLException {
        try (Statement statement = getConnection().createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    public void close() {
        closeStatement();
        if (m_connection != null) {
            try {
                m_connection.close();
            } catch (SQLException e) {
                s_logger.warn("Failed to close the database connection", e);
            }
            m_connection = null;
        }
    }

    private void closeStatement() {
        if (m_statement != null) {
            try {
                m_statement.close(); // also closes its result set
            } catch (SQLException e) {
                s_logger.warn("Failed to close a database statement", e);
            }
        }
        m_statement = null;
        m_resultSet = null;
    }

    /** The remaining rows as a JSON array of flat objects keyed by column label. */
    public static String convertToJSON(ResultSet resultSet) throws SQLException {
        ArrayNode rows = s_mapper.createArrayNode();
        ResultSetMetaData meta = resultSet.getMetaData();
        int columns = meta.getColumnCount();
        while (resultSet.next()) {
            ObjectNode row = rows.addObject();
            for (int i = 1; i <= columns; i++) {
                String name = meta.getColumnLabel(i);
                Object value = resultSet.getObject(i);
                if (value == null) {
                    row.putNull(name);
                } else if (value instanceof Boolean) {
                    row.put(name, (Boolean) value);
                } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
                    row.put(name, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    row.put(name, ((Number) value).doubleValue());
                } else if (value instanceof BigDecimal) {
                    row.put(name, (BigDecimal) value);
                } else {
                    row.put(name, value.toString());
                }
            }
        }
        return rows.toString();
    }
}
