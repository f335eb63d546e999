// Stand-in for SQLCipher for Android, whose native library is built for Android only. It hands on to
// sqlite-jdbc (SQLite with FTS5) on the same file; the password is not applied.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sqlite.JDBC;

public class SQLiteDatabase {
    private final Connection connection;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * The cursor factory, hook and error handler are ignored as well, so no hook runs on open as
     * in SQLCipher.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, Object cursorFactory,
                                                      Object hook, Object errorHandler) {
        try {
            return new SQLiteDatabase(JDBC.createConnection(JDBC.PREFIX + path, new Properties()));
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; selectionArgs != null && i < selectionArgs.length; i++) {
                statement.setString(i + 1, selectionArgs[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                String[] columns = new String[metaData.getColumnCount()];
                for (int i = 0; i < columns.length; i++) columns[i] = metaData.getColumnLabel(i + 1);
                // Every row is copied into a MatrixCursor before the statement closes, unlike
                // SQLCipher's cursor, which fills its window on demand; values keep the JDBC types
                // returned by getObject.
                MatrixCursor cursor = new MatrixCursor(columns);
                while (resultSet.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) row[i] = resultSet.getObject(i + 1);
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }
}
