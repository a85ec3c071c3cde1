/*
 * Migration on the Message table that adds a TEXT column named headType in onPreMigrate, matching
 * the column that Message_Table reads and writes.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UpDataBase extends AlterTableMigration<Message> {

    public UpDataBase(Class<Message> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT,"headType");
    }
}
