package com.syteza.filemanager.utils.persist;

import com.activeandroid.Model;

/**
 * This is the base class for database entities
 * 
 * @param <T>
 *            the class that extends from
 */
public abstract class DBModel<T> extends Model {

    /**
     * Subclasses must return their own type, which lets CustomDBHelper.queryById hand out copies.
     */
    @Override
    public abstract T clone();

}
