/*
 * Turns a search string into a list of SearchCommands. splitCommands scans the input character by
 * character, treats each character the condition parser recognizes as an operator, and parses the
 * text between operators with the first matching rule; groupConditions then collapses each run of
 * operators between two operands into one AND or OR command. parse wraps the result in a
 * SearchKeywords together with the raw input.
 */
package search.parser;

import android.text.TextUtils;

import com.syteza.filemanager.search.parser.command.SearchCommand;
import com.syteza.filemanager.search.parser.command.SearchConditionCommand;
import com.syteza.filemanager.utils.AppLogger;

import com.syteza.filemanager.search.parser.parse.CommandParser;
import com.syteza.filemanager.search.parser.parse.SearchConditionCommandParser;
import com.syteza.filemanager.search.parser.parse.SearchKeywordCommandParser;
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符解析器，用于把字符串转换成SearchCommand，
 */
public class QueryParser {

    static QueryParser instance;

    /**
     * Rules are tried in insertion order and the first non-null result wins, so SearchDateCommandParser is
     * consulted before SearchKeywordCommandParser.
     */
    private final List<CommandParser<?>> parsers = new ArrayList<>();
    /**
     * Recognizes operator characters one at a time in splitCommands.
     */
    private final SearchConditionCommandParser conditionMatcher = new SearchConditionCommandParser();

    {
        parsers.add(new SearchDateCommandParser());
        parsers.add(new SearchKeywordCommandParser());
    }

    /**
     * 组合命令
     *
     * @param commands SearchConditionCommands
     * @return 组合后的 SearchConditionCommand
     */
    private SearchCommand<?> combineConditions(List<SearchConditionCommand> commands) {
        //如果列表为空，直接返回空
        if (commands.isEmpty()) {
            return null;
        }

        //只要存在OR，就合并成OR，否则合并成AND
        boolean canMergeAsOne = commands.stream().anyMatch(QueryParser::isOr);

        // Returns the shared constants, not the list's own elements; e.g. [AND, OR] yields
        // SearchConditionCommand.or.
        return canMergeAsOne ? SearchConditionCommand.or : SearchConditionCommand.and;
    }

    /**
     * 将命令分组
     *
     * @param commands 命令列表
     */
    private List<SearchCommand<?>> groupConditions(List<SearchCommand<?>> commands) {
        List<SearchCommand<?>> mergedCommands = new ArrayList<>(commands.size());
        List<SearchConditionCommand> backlog = new ArrayList<>();
        for (SearchCommand<?> command : commands) {
            if (command instanceof SearchConditionCommand) {
                // An operator before any operand is dropped, since nothing on its left can be
                // combined with it.
                if (!mergedCommands.isEmpty()) {
                    backlog.add((SearchConditionCommand) command);
                }
            } else {
                // Reaching an operand closes the pending run of operators: e.g. [k1, AND, OR, k2]
                // becomes [k1, OR, k2]. Operators still in the backlog after the last operand are
                // not added.
                SearchCommand<?> searchCommand = combineConditions(backlog);
                if (searchCommand != null) {
                    mergedCommands.add(searchCommand);
                }
                mergedCommands.add(command);
                backlog.clear();
            }
        }
        return mergedCommands;
    }

    /**
     * 生成单例对象
     *
     * @return QueryParser对象
     */
    public static QueryParser getInstance() {
        // Built on the first call and returned unchanged afterwards.
        if (instance == null) {
            instance = new QueryParser();
        }
        return instance;
    }

    private static boolean isOr(SearchConditionCommand command) {
        return command == SearchConditionCommand.or;
    }

    /**
     * 将单个字符串转换成SearchCommand
     *
     * @param raw 需要解析的字符串
     * @return 解析出来的SearchCommand
     */
    private SearchCommand<?> parseSingle(String raw) throws Exception {
        // Null, empty or blank text yields null rather than an error, so splitCommands adds no
        // operand for it.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        raw = raw.trim();
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        // 根据规则解析指令，命中第一个规则所解析的指令
        for (CommandParser<?> parser : parsers) {
            // A throwing rule is logged and the next rule is tried; this method throws only when
            // every rule throws or returns null.
            try {
                SearchCommand<?> command = parser.parse(raw);
                if (command != null) {
                    return command;
                }
            } catch (Exception ignore) {
                AppLogger.errorWithThrowable("search parse error, content:{}, parser:{}", raw + parser.getClass().getSimpleName(), ignore);
            }
        }
        throw new Exception("parse command error");
    }

    private List<SearchCommand<?>> splitCommands(String rawInput) {
        // 拆分指令
        List<SearchCommand<?>> resultCommands = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();
        int len = rawInput.length();

        // Counts parsed operands only; operators added to the list are not counted.
        int countCommand = 0;
        for (int index = 0; index < len; index++) {
            String currentChar = String.valueOf(rawInput.charAt(index));

            // Each single character is tested, so only one-character operators can split the
            // input.
            SearchConditionCommand isNewCommand = conditionMatcher.parse(currentChar);

            if (isNewCommand == null) {
                buffer.append(currentChar);
                continue;
            }

            // 发现新指令了，把buffer和新指令加入解析列表
            String rawData = buffer.toString();

            try {
                SearchCommand<?> singleCommand = parseSingle(rawData);
                if (singleCommand != null) {
                    resultCommands.add(singleCommand);
                    countCommand++;
                    // Stops at the tenth operand, before that operator is added; the remaining
                    // text is not parsed, because the final block below is skipped as well.
                    if (countCommand >= 10) {
                        break;
                    }
                }

                //将命令添加到列表中
                resultCommands.add(isNewCommand);
                // The buffer is cleared only after a successful parse, so on failure its text,
                // without the operator character, is carried into the next segment.
                buffer.setLength(0);
            } catch (Exception e) {
                AppLogger.error("search SearchCommandParser", e.getMessage());
            }
        }

        // 如果最后还剩下存在buffer，当成一个指令解析了，加入解析列表
        if (countCommand < 10) {
            try {
                SearchCommand<?> singleCommand = parseSingle(buffer.toString());
                if (singleCommand != null) {
                    resultCommands.add(singleCommand);
                }
            } catch (Exception e) {
                AppLogger.error("search SearchCommandParser", e.getMessage());
            }
        }
        return resultCommands;
    }

    public SearchKeywords parse(String rawInput) {
        // Input is used as given, so any case folding happens in callers such as extractKeywords.
        List<SearchCommand<?>> searchCommands = splitCommands(rawInput);
        List<SearchCommand<?>> commands = groupConditions(searchCommands);
        AppLogger.debug("search parse", "raw:" + rawInput + "---commands:" + commands);

        SearchKeywords context = new SearchKeywords();
        context.setCommands(commands);
        context.setRawContent(rawInput);
        return context;
    }
}
