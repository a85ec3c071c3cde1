// Stand-in for the DBFlow library: a "column = value" condition.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Made by Property.eq. The value is bound as a parameter: numbers as their decimal text (the
 * column's INTEGER affinity compares them as numbers), booleans as 1 or 0; null becomes IS NULL.
 */
public class Operator<T> implements SQLOperator {

    private final NameAlias column;
    private final T value;

    public Operator(NameAlias column, T value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(column.getQuery());
        if (value == null) {
            query.append(" IS NULL");
        } else {
            query.append("=?");
            if (value instanceof Boolean) {
                args.add((Boolean) value ? "1" : "0");
            } else {
                args.add(String.valueOf(value));
            }
        }
    }
}
