/*
 * Holds the settings for one file search. The file type is fixed and the calling app's package
 * name is read from the shared context when the object is built. The source, action, query,
 * real-time flag and result holder are filled in through setters.
 */
package aisearch;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

public class SearchConfig {

    private final String fileType;

    private boolean realTime;
    /**
     * This is read once per instance during construction, so ContextUtil's context must already be
     * set before any SearchConfig is created.
     */
    private  final String packageName = ContextUtil.getContext().getPackageName();
    private int from;
    private String action;
    private String query;
    private SearchOutputBean output;

    public SearchConfig() {
        fileType = "LeFile";
    }

    public void setOutput(SearchOutputBean output) {
        this.output = output;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
