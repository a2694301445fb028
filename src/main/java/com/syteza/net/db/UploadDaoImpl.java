/*
 * Lazily created singleton data-access object bound to the "upload" table, built on its own
 * DBHelper.
 */
package com.syteza.net.db;

public class UploadDaoImpl extends AbsDao {

    private UploadDaoImpl() {
        super(new DBHelper());
    }

    public static UploadDaoImpl getInstance() {
        return UploadDaoHolder.instance;
    }

    @Override
    public String getTableName() {
        return "upload";
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the JVM creates the
     * instance once.
     */
    private static class UploadDaoHolder {
        private static final UploadDaoImpl instance = new UploadDaoImpl();
    }
}
