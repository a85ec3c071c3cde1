// Stand-in for the DBFlow library: starting points of queries.
package com.raizlabs.android.dbflow.sql.language;

/**
 * SQLite.select().from(Model.class).where(...)... builds and runs a SELECT.
 */
public final class SQLite {

    private SQLite() {
    }

    /** SELECT * ... */
    public static Select select() {
        return new Select(false);
    }

    /** SELECT COUNT(*) ... */
    public static Select selectCountOf() {
        return new Select(true);
    }
}
