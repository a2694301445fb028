/*
 * Builds LimitedQueryResult instances with the stored limit and offset; each new query gets a
 * clone of the parameter template, so changes to one query's parameters do not touch the factory's
 * template.
 */
package greendao.query;

final class LimitedQueryFactory extends QueryFactory {
    
    private final int limit;
    private final int offset;

    LimitedQueryFactory(org.greenrobot.greendao.AbstractDao database, String sql, String[] initialValues, int limit, int offset) {
        super(database, sql, initialValues);
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    protected LimitedQueryResult createQuery() {
        return new LimitedQueryResult(this, database, sql, parameters.clone(), limit, offset);
    }
}
