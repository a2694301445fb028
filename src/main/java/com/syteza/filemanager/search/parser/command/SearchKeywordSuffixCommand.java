/*
 * Search command pairing the full keyword string with a separately stored file suffix;
 * getSearchCommand builds a new pair from both on each call.
 */
package com.syteza.filemanager.search.parser.command;

public class SearchKeywordSuffixCommand extends AbstractSearchContentCommand<Pair<String, String>> {

    private String suffix;

    @Override
    public Pair<String, String> getSearchCommand() {
        return Pair.of(this.command, this.suffix);
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
