/*
 * Wildcard symbols allowed in search keywords, with a check for whether a keyword contains any of
 * them.
 */
package com.syteza.filemanager.search.parser.command;

import java.util.Arrays;

/**
 * 搜索中的通配符
 */
public enum SearchWildcardSymbol {
    ALL("*"),//匹配多个
    ANY_ONE("?");//匹配一个
    private final String symbol;

    SearchWildcardSymbol(String symbol) {
        this.symbol = symbol;
    }

    private static boolean containsSymbol(String keyword, SearchWildcardSymbol searchSymbol) {
        return keyword.contains(searchSymbol.getSymbol());
    }

    /**
     * Plain substring test over every constant, e.g. "a?c" gives true. A null keyword throws
     * NullPointerException.
     */
    public static boolean haveWildcard(String keyword) {
        return Arrays.stream(values()).anyMatch(searchWildcardSymbol -> containsSymbol(keyword, searchWildcardSymbol));
    }

    public String getSymbol() {
        return symbol;
    }
}
