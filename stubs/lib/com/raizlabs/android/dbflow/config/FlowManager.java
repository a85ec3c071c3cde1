// Stand-in for the DBFlow library: entry point of a small working replacement over Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one app database and the table adapter of each model class. The adapter of a model
 * class Foo is the class Foo_Table beside it, created by reflection through its
 * (DatabaseDefinition) constructor the first time Foo is used; its table is created then
 * (the adapters' creation queries use IF NOT EXISTS).
 */
public final class FlowManager {

    private static DatabaseDefinition database;
    private static final Map<Class<?>, ModelAdapter<?>> ADAPTERS = new HashMap<>();

    private FlowManager() {
    }

    /**
     * Opens the app database. Calling it again (e.g. with a new Application) closes the old one
     * and starts over.
     */
    public static synchronized void init(Context context) {
        if (database != null) {
            database.close();
        }
        ADAPTERS.clear();
        database = new DatabaseDefinition(context.getApplicationContext());
    }

    /** The database that holds the table of the given model class. */
    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> modelClass) {
        if (database == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return database;
    }

    /** The adapter (Model_Table) of the given model class; its table exists afterwards. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) ADAPTERS.get(modelClass);
        if (adapter == null) {
            DatabaseDefinition definition = getDatabaseForTable(modelClass);
            String adapterName = modelClass.getName() + "_Table";
            try {
                Class<?> adapterClass = Class.forName(adapterName, true, modelClass.getClassLoader());
                Constructor<?> constructor = adapterClass.getConstructor(DatabaseDefinition.class);
                adapter = (ModelAdapter<T>) constructor.newInstance(definition);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No table adapter " + adapterName
                        + " for " + modelClass.getName(), e);
            }
            definition.getWritableDatabase().execSQL(adapter.getCreationQuery());
            ADAPTERS.put(modelClass, adapter);
        }
        return adapter;
    }
}
