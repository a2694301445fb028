/*
 * Symbols that keep a keyword out of smart search: both wildcards plus the or symbol, found by
 * substring.
 */
package com.syteza.filemanager.search.parser.command;

import java.util.Arrays;

/**
 * 智能索引中排除的通配符
 */
public enum SmartSearchExcludeWildcardSymbol {
    ALL("*"),//匹配多个
    ANY_ONE("?"),//匹配一个
    OR("|");
    private final String symbol;

    SmartSearchExcludeWildcardSymbol(String symbol) {
        this.symbol = symbol;
    }

    private static boolean containsSymbol(String keyword, SmartSearchExcludeWildcardSymbol searchSymbol) {
        return keyword.contains(searchSymbol.getSymbol());
    }

    /**
     * True if any symbol appears, so "a|b" is true here even though
     * SearchWildcardSymbol.haveWildcard reports false for it.
     */
    public static boolean haveWildcard(String keyword) {
        return Arrays.stream(values()).anyMatch(searchWildcardSymbol -> containsSymbol(keyword, searchWildcardSymbol));
    }

    public String getSymbol() {
        return symbol;
    }
}
