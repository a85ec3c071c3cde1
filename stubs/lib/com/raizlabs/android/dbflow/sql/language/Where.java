// Stand-in for the DBFlow library: the WHERE and ORDER BY parts of a query, and running it.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL with ? placeholders, binds the condition values as parameters and runs it.
 */
public class Where<T> {

    private final Class<T> table;
    private final boolean count;
    private final SQLOperator[] conditions;
    private final List<String> orderBy = new ArrayList<>();

    Where(Class<T> table, boolean count, SQLOperator[] conditions) {
        this.table = table;
        this.count = count;
        this.conditions = conditions;
    }

    /** Adds an ORDER BY term; ascending false sorts descending. */
    public Where<T> orderBy(NameAlias column, boolean ascending) {
        orderBy.add(column.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    /** Every matching row, loaded into new model objects. */
    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        DatabaseWrapper database = FlowManager.getDatabaseForTable(table).getWritableDatabase();
        List<String> args = new ArrayList<>();
        String sql = buildQuery(adapter, args);
        List<T> result = new ArrayList<>();
        FlowCursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Whether any row matches. */
    public boolean hasData(DatabaseWrapper database) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<String> args = new ArrayList<>();
        String sql = buildQuery(adapter, args);
        FlowCursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return !count || cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private String buildQuery(ModelAdapter<T> adapter, List<String> args) {
        StringBuilder sql = new StringBuilder(count ? "SELECT COUNT(*) FROM " : "SELECT * FROM ");
        sql.append(adapter.getTableName());
        if (conditions.length > 0) {
            sql.append(" WHERE ");
            for (int i = 0; i < conditions.length; i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                conditions[i].appendConditionToQuery(sql, args);
            }
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ",").append(orderBy.get(i));
        }
        return sql.toString();
    }
}
