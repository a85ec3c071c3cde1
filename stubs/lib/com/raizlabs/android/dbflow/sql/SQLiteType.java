// Stand-in for the DBFlow library: SQLite column types used in migrations.
package com.raizlabs.android.dbflow.sql;

/**
 * A column type; its name is the SQL type keyword.
 */
public enum SQLiteType {
    TEXT
}
