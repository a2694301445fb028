package greendao.query;

/**
 * Plain holder of query parts (table, DAO, join properties, condition, limit SQL) with no
 * behavior.
 */
public class QueryBuilder {
    String limitSql;
    org.greenrobot.greendao.Property firstJoin;
    org.greenrobot.greendao.Property secondJoin;
    org.greenrobot.greendao.AbstractDao database;
    String table;
    org.greenrobot.greendao.query.WhereCondition condition;

}
