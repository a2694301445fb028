/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: start of a query
 * that deletes rows; execute() on its From runs it.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
