/*
 * Adds a limit and offset, fixed at construction, to the shared query state inherited from
 * AbstractQuery.
 */
package greendao.query;

abstract class LimitedQuery extends AbstractQuery {
    protected final int limit;
    protected final int offset;

    protected LimitedQuery(org.greenrobot.greendao.AbstractDao database, String sql, String[] initialValues, int limit, int offset) {
        super(database, sql, initialValues);
        this.limit = limit;
        this.offset = offset;
    }
}
