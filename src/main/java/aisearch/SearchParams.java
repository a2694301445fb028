/*
 * Holds the paging and sorting settings for a search: total, limit, offset, query and sort field.
 * These are set through setters, and the file type is fixed at LeFile.
 */
package aisearch;

public class SearchParams {
    private int total;
    private int limit;
    /**
     * offset and limit stay at 0 until set, and no bounds are checked here.
     */
    private int offset;
    private String query;
    private String sortField;
    private String fileType = "LeFile";

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
