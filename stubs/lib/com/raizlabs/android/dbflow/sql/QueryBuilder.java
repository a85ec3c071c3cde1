// Stand-in for the DBFlow library: SQL text helpers.
package com.raizlabs.android.dbflow.sql;

/**
 * Quoting of SQL names with backticks.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    /** "name" becomes "`name`"; a name already in backticks (or null) is returned as it is. */
    public static String quoteIfNeeded(String name) {
        if (name == null || (name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) {
            return name;
        }
        return "`" + name + "`";
    }
}
