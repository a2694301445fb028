/*
 * Lazily created singleton data-access object bound to the "download" table, built on its own
 * DBHelper.
 */
package com.syteza.net.db;

public class DownloadDaoImpl extends AbsDao {

    private DownloadDaoImpl() {
        super(new DBHelper());
    }

    public static DownloadDaoImpl getInstance() {
        return DownloadDaoHolder.instance;
    }

    @Override
    public String getTableName() {
        return "download";
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the JVM creates the
     * instance once, on demand.
     */
    private static class DownloadDaoHolder {
        private static final DownloadDaoImpl instance = new DownloadDaoImpl();
    }

}
