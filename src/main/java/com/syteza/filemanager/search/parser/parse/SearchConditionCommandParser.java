/*
 * Maps a token to the condition enum constant whose symbol equals it exactly. It returns null when
 * the content is null, empty or matches no symbol.
 */
package com.syteza.filemanager.search.parser.parse;

import android.text.TextUtils;

import com.syteza.filemanager.search.parser.command.SearchConditionCommand;

public class SearchConditionCommandParser implements CommandParser<SearchConditionCommand> {

    @Override
    public SearchConditionCommand parse(String content) {
        SearchConditionCommand[] conditionCommands = SearchConditionCommand.values();
        for (SearchConditionCommand conditionCommand : conditionCommands) {
            // Equality is exact and case-sensitive, so a token with surrounding spaces or
            // different case finds no constant.
            if (!TextUtils.isEmpty(content) && content.equals(conditionCommand.getSymbol())) {
                return conditionCommand;
            }
        }
        return null;
    }
}
