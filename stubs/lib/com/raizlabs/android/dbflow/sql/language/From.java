// Stand-in for the DBFlow library: the FROM part of a query.
package com.raizlabs.android.dbflow.sql.language;

/**
 * The table of a model class; where() adds the conditions.
 */
public class From<T> {

    private final Class<T> table;
    private final boolean count;

    From(Class<T> table, boolean count) {
        this.table = table;
        this.count = count;
    }

    /** All conditions have to hold (AND). */
    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, count, conditions);
    }
}
