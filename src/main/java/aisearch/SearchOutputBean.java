/*
 * Wraps the list of result entries from a server-side plugin search and prints it for logging.
 */
package aisearch;

import java.util.List;

/**
 * AI插件 服务端搜索返回的 output参数bean
 */
public class SearchOutputBean {

    /**
     * 搜索结果数据列表
     */
    public List<Object> files;
    /**
     * Stores the caller's list reference, so later changes to that list show through files.
     */
    public SearchOutputBean(List<Object> files) {
        this.files = files;
    }

    @Override
    public String toString() {
        return "AIPluginSearchOutputDataBean{" +
                "files=" + files +
                '}';
    }
}
