package com.syteza.filemanager.utils.persist;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;

import java.util.List;

/**
 * This class is a generic way to access to the dabatase.
 *
 * @param <T>
 *            a class that extends from
 */
public class CustomDBHelper<T extends DBModel<T>> {

    /**
     * Sentinel values returned by the list save; the single save passes the model's own id or -1
     * through unchanged.
     */
    public static final long DB_SAVE_FAILED = -1L;
    public static final long DB_SAVE_OK = 0L;

    private Class<? extends Model> model;

    /**
     * Default constructor
     *
     * @param clazz
     *            a class that extends from
     */
    public CustomDBHelper(Class<? extends DBModel<T>> clazz) {
        // The model class is fixed at construction and used as the table for every query and
        // delete below.
        model = clazz;
    }

    // Public Methods

    /**
     * Save a record into the database
     *
     * @param entity
     * @return the id of the entity inserted or -1 if error
     */
    public synchronized long save(final DBModel<T> entity) {
        return entity.save();
    }

    /**
     * Save records into the database in one transaction
     *
     * @param entities
     * @return 0 if all entities were saved or -1 if error
     */
    public synchronized long save(final List<? extends DBModel<T>> entities) {

        if (entities == null || entities.size() == 0) {
            // An empty or null list counts as a failure, not as a trivially successful save.
            return -1L;
        }

        // All saves share one transaction, so a later failure leaves none of the earlier rows
        // saved.
        ActiveAndroid.beginTransaction();
        try {
            for (Model entity : entities) {
                if (entity.save() == DB_SAVE_FAILED) {
                    // Returning before setTransactionSuccessful makes the finally block end the
                    // transaction without committing, which rolls back the rows already saved.
                    return DB_SAVE_FAILED;
                }
            }
            ActiveAndroid.setTransactionSuccessful();
            return DB_SAVE_OK;
        } finally {
            // Must run on every path, or the transaction stays open on the database.
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Update records
     *
     * @param values
     * @param conditions
     */
    public synchronized void update(String values, Object[] valuesParams, String conditions, Object[] conditionsParams) {

        Set set = new Update(model).set(values, valuesParams);

        // With null conditions the update has no where clause and changes every row of the table.
        if (conditions != null) {
            set.where(conditions, conditionsParams);
        }

        set.execute();
    }

    /**
     * Delete records from the database
     *
     * @param conditions
     * @param conditionsParams
     */
    public synchronized void deleteBy(String conditions, Object[] conditionsParams) {
        // The conditions are passed straight to where, so they are not checked for null here the
        // way update checks them.
        new Delete().from(model).where(conditions, conditionsParams).execute();
    }

    /**
     * Delete record from the database
     *
     * @param id
     */
    public synchronized void delete(long id) {
        Model.delete(model, id);
    }

    /**
     * Delete all records from the database
     */
    public synchronized void deleteAll() {
        new Delete().from(model).execute();
    }

    /**
     * Retrieve a object with the given id
     *
     * @param id
     * @return T
     */
    public T queryById(long id, boolean onlyCache) {
        // This read is not synchronized, unlike the writes, so it may run while another thread is
        // writing.
        T object = new Select().from(model).where("id = ?", Long.valueOf(id)).executeSingle();

        // With onlyCache the loaded instance is returned as is; otherwise the caller gets a clone
        // to change without touching that instance.
        if (object == null || onlyCache) {
            return object;
        }

        return object.clone();
    }

    /**
     * Get the number of records in the DB
     *
     * @return int
     */
    public int queryCount() {
        return new Select().from(model).count();
    }

    /**
     * Get the number of records in the DB
     *
     * @param conditions
     * @param conditionsParams
     * @return int
     */
    public int queryCount(String conditions, Object[] conditionsParams) {
        return new Select().from(model).where(conditions, conditionsParams).count();
    }

    /**
     * Get all records
     *
     * @return List<T>
     */
    public List<T> queryAll() {
        return new Select().from(model).execute();
    }

    /**
     * Get all records
     *
     * @param condition
     * @return List<T>
     */
    public List<T> queryBy(String condition, Object[] conditionsParams) {
        return new Select().from(model).where(condition, conditionsParams).execute();
    }

    /**
     * Get all records
     *
     * @param
     * @param
     * @return List<T>
     */
    public List<T> queryBy(int startCount, int limitCount) {
        From select = new Select().from(model);
        // The offset is applied together with limit; paging is by row position, not by id.
        return select.offset(startCount).limit(limitCount).execute();
    }

    /**
     * Get all records
     *
     * @param
     * @param
     * @return List<T>
     */
    public List<T> queryBy(String condition, Object[] conditionsParams, int startCount, int limitCount) {
        From select = new Select().from(model).where(condition, conditionsParams);
        return select.offset(startCount).limit(limitCount).execute();
    }

    /**
     * Get a single record
     *
     * @param conditions
     * @param conditionsParams
     * @return T
     */
    public T querySingleBy(String conditions, Object[] conditionsParams, boolean realtime) {

        // The realtime flag has no effect; the first matching row is returned, or null when none
        // matches.
        T object = new Select().from(model).where(conditions, conditionsParams).executeSingle();

        return object;
    }

    /**
     * Get all records
     *
     * @param condition
     * @param sortField
     * @return List<T>
     */
    public List<T> queryBy(String condition, Object[] conditionsParams, String sortField) {
        return new Select().from(model).where(condition, conditionsParams).orderBy(sortField).execute();
    }

    /**
     * Get all records
     *
     * @param condition
     * @param sortField
     * @return List<T>
     */
    public List<T> queryBy(String condition, Object[] conditionsParams, String sortField, int limitCount) {
        // Both limit and orderBy go into one query, so the limit is applied to the rows after
        // sorting.
        return new Select().from(model).where(condition, conditionsParams).limit(limitCount).orderBy(sortField)
                .execute();
    }

    /**
     * Get the first record
     *
     * @return T
     */
    public T queryByFirst(boolean realtime) {
        // executeSingle returns the first row in table order, or null when the table is empty.
        T object = new Select().from(model).limit(ONE).executeSingle();

        return object;
    }

    // Private Constants

    private static final int ONE = 1;

}
