/*
 * Turns a raw search string into a flat list of commands. Each character is offered to the
 * condition parser, and the text between condition characters is handed to the content parsers,
 * date first and keyword second. The resulting sequence is then cleaned so that no conditions lead
 * it and each run of conditions becomes a single one. At most ten content commands are kept.
 */
package com.syteza.filemanager.search.parser;

import android.text.TextUtils;

import com.syteza.filemanager.search.parser.command.SearchCommand;
import com.syteza.filemanager.search.parser.command.SearchConditionCommand;
import com.syteza.filemanager.search.parser.parse.AbstractContentCommandParser;
import com.syteza.filemanager.search.parser.parse.SearchConditionCommandParser;
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser;
import com.syteza.filemanager.search.parser.parse.SearchKeywordCommandParser;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchCommandParser {

    /**
     * Created lazily by getInstance; after the first call every caller shares this one instance
     * and its parser objects.
     */
    static SearchCommandParser mSearchCommandParser;
    private final List<AbstractContentCommandParser<?>> contentParers;
    private final SearchConditionCommandParser conditionParser;
    private static final int MAX_SEARCH_WORD = 10;
    private static final String TAG = "search SearchCommandParser";

    /**
     * The order of adding sets the priority: a segment is offered to the date parser first, and to
     * the keyword parser only if the date parser yields nothing.
     */
    public SearchCommandParser() {
        this.contentParers = new ArrayList<>();
        this.conditionParser = new SearchConditionCommandParser();
        this.contentParers.add(new SearchDateCommandParser());
        this.contentParers.add(new SearchKeywordCommandParser());
    }

    public static SearchCommandParser getInstance() {
        if (mSearchCommandParser == null) {
            mSearchCommandParser = new SearchCommandParser();
        }
        return mSearchCommandParser;
    }

    /**
     * A null searchContent throws when its length is read. The returned context holds only the
     * filtered commands and the raw text; its other fields keep their defaults.
     */
    public SearchContext parse(String searchContent) {
        List<SearchCommand<?>> commands = parseStrToCommands(searchContent);
        List<SearchCommand<?>> filterCommands = this.filterExtraCommand(commands);
        AppLogger.d("search parse", "raw:" + searchContent + "---commands:" + filterCommands);
        SearchContext searchContext = new SearchContext();
        searchContext.setCommands(filterCommands);
        searchContext.setRawContent(searchContent);
        return searchContext;
    }

    /**
     * For input x, c, y, where only c is recognised as a condition, "x" is flushed as a content
     * command when c is seen, c is added after it, and "y" is flushed after the loop, giving x, c,
     * y.
     */
    private List<SearchCommand<?>> parseStrToCommands(String searchContext) {
        List<SearchCommand<?>> commands = new ArrayList<>();
        StringBuilder[] commandBuilder = new StringBuilder[] {new StringBuilder()};
        int contentLength = searchContext.length();
        int contentCommandCount = 0;

        for (int i = 0; i < contentLength; ++i) {
            String content = String.valueOf(searchContext.charAt(i));
            SearchConditionCommand conditionCommand = this.conditionParser.parse(content);
            if (conditionCommand == null) {
                commandBuilder[0].append(content);
            } else {
                try {
                    SearchCommand<?> contentCommand = parseContentCommand(commandBuilder[0].toString());
                    if (contentCommand != null) {
                        commands.add(contentCommand);
                        ++contentCommandCount;
                        // When the tenth content command is added, the loop stops. The condition
                        // that triggered the flush and all remaining text are dropped.
                        if (contentCommandCount >= MAX_SEARCH_WORD) {
                            break;
                        }
                    }

                    commands.add(conditionCommand);
                    commandBuilder[0].setLength(0);
                } catch (Exception exception) {
                    AppLogger.e(TAG, exception.getMessage());
                }
            }
        }

        // The trailing segment is parsed only if the cap was not reached. A failure here is
        // logged, and the commands gathered so far are kept.
        if (contentCommandCount < MAX_SEARCH_WORD) {
            try {
                SearchCommand<?> contentCommand = parseContentCommand(commandBuilder[0].toString());
                if (contentCommand != null) {
                    commands.add(contentCommand);
                }
            } catch (Exception exception) {
                AppLogger.e(TAG, exception.getMessage());
            }
        }

        return commands;
    }

    /**
     * Conditions are emitted only just before a content command, so trailing conditions are also
     * lost. Example: [and, A, and, or, B, or] becomes [A, or, B].
     */
    private List<SearchCommand<?>> filterExtraCommand(List<SearchCommand<?>> commands) {
        List<SearchCommand<?>> filterCommands = new ArrayList<>(commands.size());
        List<SearchConditionCommand> conditionSeriesCommands = new ArrayList<>();

        for (SearchCommand<?> command : commands) {
            if (command instanceof SearchConditionCommand) {
                // Leading conditions are dropped; later ones collapse into one before the next content command
                if (!filterCommands.isEmpty()) {
                    conditionSeriesCommands.add((SearchConditionCommand) command);
                }
                continue;
            }

            SearchCommand<?> conditionCommand = this.filterConditionCommand(conditionSeriesCommands);
            if (conditionCommand != null) {
                filterCommands.add(conditionCommand);
            }

            filterCommands.add(command);
            conditionSeriesCommands.clear();
        }
        return filterCommands;
    }


    private SearchCommand<?> filterConditionCommand(List<SearchConditionCommand> commands) {
        if (commands.isEmpty()) {
            return null;
        } else {
            // Any or in a run wins; a run made only of other conditions collapses to and.
            return commands.stream().anyMatch((e) -> e == SearchConditionCommand.or) ? SearchConditionCommand.or : SearchConditionCommand.and;
        }
    }

    /**
     * Returns null for empty or blank text, which callers skip. Otherwise the trimmed text goes to
     * each parser in turn and the first non-null command wins. A parser that throws is logged and
     * the next one is tried. If none produces a command, this throws, and parseStrToCommands
     * catches it.
     */
    private SearchCommand<?> parseContentCommand(String content) throws Exception {
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            String trimContent = content.trim();
            if (TextUtils.isEmpty(trimContent)) {
                return null;
            } else {
                Iterator<AbstractContentCommandParser<?>> iterator = this.contentParers.iterator();

                while (iterator.hasNext()) {
                    AbstractContentCommandParser<?> parser = iterator.next();

                    try {
                        SearchCommand<?> command = parser.parse(trimContent);
                        if (command != null) {
                            return command;
                        }
                    } catch (Exception exception) {
                        AppLogger.e("search parse error, content:{}, parser:{}",trimContent + parser.getClass().getSimpleName() , exception);
                    }
                }

                throw new Exception("parse command error");
            }
        }
    }
}
