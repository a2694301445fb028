/*
 * Supplies fixed web-page address strings for the storage purchase and ordering pages; each getter
 * returns its own constant and computes nothing.
 */
package app.files;

public class H5Config {
    /**
     * 立即扩容
     */
    public static String getSpaceBuyUrl(){
        String url = "https://pim.cloud.example/webspace/space-buy";
        return url;
    }

    /**
     * 立即扩容
     */
    public static String getFileSpaceSkuUrl(){
        String url = "https://pim.cloud.example/lesynch5/LefileSpaceSku";
        return url;
    }

    /**
     * 简单订购
     */
    public static String getSimpleBuyUrl(){
        String url = "https://pim.cloud.example/lesynch5/simplebuy";
        return url;
    }
}
