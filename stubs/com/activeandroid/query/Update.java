/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: start of an
 * UPDATE of the rows of a Model class.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    /**
     * @param set the SET part, e.g. "status = ?", with its values
     */
    public Set set(String set, Object... args) {
        return new Set(table, set, args);
    }
}
