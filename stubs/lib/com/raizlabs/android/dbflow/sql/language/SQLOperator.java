// Stand-in for the DBFlow library: one condition of a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Writes its SQL (with ? placeholders) to the query and adds the placeholder values to args, in
 * order.
 */
public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<String> args);
}
