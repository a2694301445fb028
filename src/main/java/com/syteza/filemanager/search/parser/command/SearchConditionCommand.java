/*
 * Condition operators that join keywords, each pairing its constant name with the symbol typed in
 * a query.
 */
package com.syteza.filemanager.search.parser.command;

public enum SearchConditionCommand implements SearchCommand<String> {
    //条件查询，空格表示 and 即必须同时匹配，| 表示  or ，即任一匹配即可
    and(" "), or("|");
    private final String symbol;

    SearchConditionCommand(String symbol) {
        this.symbol = symbol;
    }

    public Object getSearchCommand() {
        return getCommandString();
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns the constant name, e.g. "or", not the symbol "|"; getSearchCommand yields that same
     * name.
     */
    public String getCommandString() {
        return toString();
    }
}
