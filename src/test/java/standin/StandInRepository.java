package standin;

import com.elverel.test.server.utils.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The repository database of the tests: the PostgreSQL of the ServerTestConfig "database" section,
 * reset to the empty stand-in schema (standin-repository-schema.sql) by {@link #load()}. There is
 * no skip: when PostgreSQL cannot be reached, the test fails.
 */
public final class StandInRepository {

    private static final String SCHEMA = "standin-repository-schema.sql";

    private StandInRepository() {
    }

    /**
     * Drops and creates the stand-in tables, so every test starts from empty tables. Starts the
     * stand-in server first, since it must set up ServerTestConfig before anything else reads it.
     */
    public static void load() throws IOException, SQLException {
        StandInSupport.start();
        String sql;
        try (InputStream in = StandInRepository.class.getClassLoader().getResourceAsStream(SCHEMA)) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** Runs an insert, update or delete with bound parameters and returns the row count. */
    public static int update(String sql, Object... params) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        }
    }

    /** The first column of the first row as text, or null when there is no row. */
    public static String scalar(String sql, Object... params) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static Connection connect() throws SQLException {
        return new DatabaseHelper().getConnection();
    }
}
