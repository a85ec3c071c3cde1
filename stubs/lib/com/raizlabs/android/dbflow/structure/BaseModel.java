// Stand-in for the DBFlow library: base class of models that write themselves to their table.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * insert/update/delete go through the adapter (Model_Table) of the model's class.
 */
public class BaseModel {

    /** Inserts this model as a new row; returns its row id, or -1 on failure. */
    public long insert() {
        return adapter().insert(this);
    }

    /** Rewrites this model's row; false when it has none. */
    public boolean update() {
        return adapter().update(this);
    }

    /** Deletes this model's row; false when it has none. */
    public boolean delete() {
        return adapter().delete(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
