// Stand-in for the DBFlow library: saver for tables whose key SQLite assigns.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A model whose auto-increment id is unset (null or 0) is inserted without it; the id SQLite
 * assigns is then written back into the model. A model with an id is inserted as given.
 */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        ModelAdapter<T> adapter = getModelAdapter();
        Number id = adapter.getAutoIncrementingId(model);
        if (id != null && id.longValue() != 0) {
            return super.insert(model, wrapper);
        }
        DatabaseStatement statement = wrapper.compileStatement(adapter.getInsertStatementQuery());
        long rowId;
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            rowId = statement.executeInsert();
        } finally {
            statement.close();
        }
        if (rowId != -1) {
            adapter.updateAutoIncrement(model, rowId);
        }
        return rowId;
    }
}
