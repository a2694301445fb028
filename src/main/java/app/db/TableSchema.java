package app.db;

/**
 * The expected layout of one database table: its name and the names of its columns, in order.
 */
public class TableSchema {
    public final String name;
    private final String[] columns;

    public TableSchema(String name, String... columns) {
        this.name = name;
        this.columns = columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    /**
     * The position of the column in this schema, or -1 when the schema has no such column.
     */
    public int getColumnIndex(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }
}
