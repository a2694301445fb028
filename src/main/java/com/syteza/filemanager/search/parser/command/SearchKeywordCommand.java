/*
 * Keyword search command whose payload is the inherited command string itself.
 */
package com.syteza.filemanager.search.parser.command;

public class SearchKeywordCommand extends AbstractSearchContentCommand<String> {

    @Override
    public String getSearchCommand() {
        return this.command;
    }
}
