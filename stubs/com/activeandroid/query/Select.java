/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: start of a query
 * that reads rows as Model objects.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
