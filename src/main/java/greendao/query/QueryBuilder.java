package greendao.query;

/**
 * Holds builder state in package-private fields; no behaviour is defined here.
 */
public class QueryBuilder {
    String limitSql;
    org.greenrobot.greendao.f_2 firstJoin;
    org.greenrobot.greendao.f_2 secondJoin;
    org.greenrobot.greendao.a_2 database;
    String table;
    QueryCondition condition;

}
