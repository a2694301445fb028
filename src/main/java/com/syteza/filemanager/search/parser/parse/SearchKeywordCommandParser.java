/*
 * Wraps any input unchanged as a keyword command, including null or empty text; it does no
 * validation and never returns null.
 */
package com.syteza.filemanager.search.parser.parse;

import com.syteza.filemanager.search.parser.command.SearchKeywordCommand;

public class SearchKeywordCommandParser extends AbstractContentCommandParser<SearchKeywordCommand> {

    @Override
    public SearchKeywordCommand parse(String content) {
        SearchKeywordCommand keywordCommand = new SearchKeywordCommand();
        keywordCommand.setCommand(content);
        return keywordCommand;
    }
}
