/*
 * Search command whose payload is a list of date ranges held as pairs of longs. getSearchCommand
 * and getSearchDates return the same stored list, which is null until setSearchDates runs.
 */
package com.syteza.filemanager.search.parser.command;

import java.util.List;

public class SearchDateCommand extends AbstractSearchContentCommand<List<Pair<Long, Long>>> {

    private List<Pair<Long, Long>> searchDates;

    @Override
    public List<Pair<Long, Long>> getSearchCommand() {
        return searchDates;
    }

    public List<Pair<Long, Long>> getSearchDates() {
        return searchDates;
    }

    public void setSearchDates(List<Pair<Long, Long>> searchDates) {
        this.searchDates = searchDates;
    }
}
