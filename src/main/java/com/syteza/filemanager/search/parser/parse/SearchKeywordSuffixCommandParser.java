/*
 * Accepts only keywords that contain a wildcard and end in a wildcard-free extension after the
 * last dot, and returns null for every other input.
 */
package com.syteza.filemanager.search.parser.parse;

import com.syteza.filemanager.search.parser.command.SearchKeywordSuffixCommand;
import com.syteza.filemanager.search.parser.command.SearchWildcardSymbol;

public class SearchKeywordSuffixCommandParser extends AbstractContentCommandParser<SearchKeywordSuffixCommand> {

    @Override
    public SearchKeywordSuffixCommand parse(String content) {
        if (!SearchWildcardSymbol.haveWildcard(content)) {
            return null;
        }
        int suffixPosition = content.lastIndexOf(".");
        // Rejects no dot (-1), a leading dot (0) and a trailing dot; e.g. a 6-character input
        // whose last dot is at index 3 yields its final two characters as the suffix.
        if (suffixPosition <= 0 || suffixPosition == content.length() - 1) {
            return null;
        }
        String suffix = content.substring(suffixPosition + 1);
        // A suffix that holds a wildcard is refused, so any wildcard must sit before the last dot.
        if(SearchWildcardSymbol.haveWildcard(suffix)){
            return null;
        }
        SearchKeywordSuffixCommand keywordSuffixCommand = new SearchKeywordSuffixCommand();
        keywordSuffixCommand.setCommand(content);
        keywordSuffixCommand.setSuffix(suffix);
        return keywordSuffixCommand;
    }
}
