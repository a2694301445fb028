/*
 * Carries the input fields of a plugin search request and turns them into text for logging.
 */
package aisearch;

/**
 * 插件搜索输入参数bean
 */
public class SearchInputBean {

    private String action;
    private int from;
    private boolean isRealTimeSearch;
    private int to;
    private int ver = 0;


    public SearchParams getParams() {
        return null;
    }


    /**
     * The text is labelled AIPluginInputBean, not the class name, so log searches must use that
     * label.
     */
    @Override
    public String toString() {
        return "AIPluginInputBean{" +
                "action='" + action + '\'' +
                ", from=" + from +
                ", isRealTimeSearch=" + isRealTimeSearch +
                ", to=" + to +
                ", ver=" + ver +
                ", params=" + null +
                '}';
    }
}
