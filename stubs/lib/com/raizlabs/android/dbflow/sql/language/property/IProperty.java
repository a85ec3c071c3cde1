// Stand-in for the DBFlow library: a column of a model's table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/**
 * Common type of the column constants in a Model_Table.
 */
public interface IProperty {

    NameAlias getNameAlias();
}
