/* Stand-in for SQLCipher's SQLiteDatabase, whose native library cannot load on the build host:
 * wraps Android's own (unencrypted) SQLiteDatabase. */
package net.sqlcipher.database;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }
}
