// Stand-in for the DBFlow library: the SELECT part of a query.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Made by SQLite.select() or selectCountOf(); from() names the model's table.
 */
public class Select {

    private final boolean count;

    Select(boolean count) {
        this.count = count;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, count);
    }
}
