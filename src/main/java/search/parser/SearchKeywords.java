/*
 * Carries the commands parsed from a search string and turns them into SQL fragments or plain
 * keywords. extractKeywords lowercases the query, runs QueryParser and splits keyword commands on
 * wildcards; buildLikeSql walks a command list, emitting a LIKE test per keyword, a seconds-range
 * test per date command and the operator text per condition, wrapping the output built so far in
 * parentheses at each operator. Quotes in keywords are doubled before they enter SQL text. toJson
 * and toString serialize the instance with Gson and string concatenation.
 */
package search.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteza.filemanager.search.parser.command.SearchCommand;
import com.syteza.filemanager.search.parser.command.SearchConditionCommand;
import com.syteza.filemanager.search.parser.command.SearchWildcardSymbol;
import com.syteza.filemanager.utils.AppLogger;

import com.syteza.filemanager.search.parser.command.Pair;
import com.syteza.filemanager.search.parser.command.SearchDateCommand;
import com.syteza.filemanager.search.parser.command.SearchKeywordCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchKeywords {
    private Long subscriberId;
    private String deRegId;
    private Integer type;
    private Boolean searchImg = true;
    private Boolean needLargeThumbnailUrl = false;
    private Integer size;
    private List<SearchCommand<?>> commands;

    private String rawContent;

    private Integer smartFileSize = 20;
    private Float smartImgScoreThresh = 0F;
    private Float smartFileNameScoreThresh = 0F;
    private Integer smartImgSize = 100;


    public static ArrayList<String> extractKeywords(String query) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, e.g. no dotless i
        // under Turkish rules.
        query = query.toLowerCase(Locale.ENGLISH);
        SearchKeywords context = QueryParser.getInstance().parse(query);

        ArrayList<String> result = new ArrayList<>();
        for (SearchCommand command : context.getCommands()) {
            if (command instanceof SearchKeywordCommand) {
                String keyword = ((SearchKeywordCommand) command).getCommand();
                if (keyword.isEmpty()) {
                    continue;
                }

                // '?' is treated like '*' so both act as split points: "a?b" gives "a" and "b".
                if (SearchWildcardSymbol.haveWildcard(keyword)) {
                    keyword = keyword.replace("?", "*");
                }

                String[] split = keyword.split("\\*");
                // split drops trailing empty strings, so a keyword of only stars such as "**"
                // splits to nothing and is kept whole.
                if (split.length == 0) {
                    result.add(keyword);
                }

                for (String item : split) {
                    // Skips the empty piece a leading star produces, e.g. "*ab" splits to "" and
                    // "ab".
                    if (item.isEmpty()) {
                        continue;
                    }
                    result.add(item);
                }
            }
        }

        return result;
    }

    public static String buildLikeSql(List<SearchCommand<?>> commands, String columnName, String dateColumnName) {
        StringBuilder resultBuilder;

        resultBuilder = new StringBuilder();

        // Set after an operator so that the next keyword or date test closes the parenthesis the
        // operator opened at the front.
        boolean requireCloseParentheses = false;
        for (SearchCommand<?> command : commands) {
            if (command instanceof SearchKeywordCommand) {
                String keyword = escapeQuotes(((SearchKeywordCommand) command).getCommand());
                if (SearchWildcardSymbol.haveWildcard(keyword)) {
                    keyword = keyword.replace("*", "%");
                    keyword = keyword.replace("?", "_");
                    // A keyword made only of wildcards gets '/' as escape character in front, so
                    // its first wildcard matches literally: "*" becomes like '/%' escape '/',
                    // which matches only a literal "%".
                    if (keyword.matches("[%_]+")) {
                        // 如果关键字仅仅是通配符，还要使用转移字符
                        keyword = "/" + keyword + "' escape '/";
                    }
                } else {
                    // Without wildcards the keyword matches anywhere in the column: "ab" becomes
                    // '%ab%'.
                    keyword = "%" + keyword + "%";
                }

                keyword = "'" + keyword + "'";

                resultBuilder.append("(")
                        .append(columnName).append(" like ").append(keyword)
                        .append(")");
                if (requireCloseParentheses) {
                    requireCloseParentheses = false;
                    resultBuilder.append(")");
                }
            } else if (command instanceof SearchDateCommand) {
                StringBuilder timeRanges = new StringBuilder();
                SearchDateCommand dateconmmand = ((SearchDateCommand) command);
                List<Pair<Long, Long>> commandTimeRanges = dateconmmand.getSearchDates();

                int count = commandTimeRanges.size();
                for (int i = 0; i < count; i++) {
                    Pair<Long, Long> range = commandTimeRanges.get(i);
                    // 时间戳转秒
                    long left = range.getFirst() / 1000;
                    long right = range.getSecond() / 1000;
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                    AppLogger.debug("search parsed data", "start:" + formatter.format(new Date(left * 1000))
                            + " end:" + formatter.format(new Date(right * 1000)));
                    if (i > 0) {
                        timeRanges.append(" or ");
                    }
                    timeRanges.append("(").append(dateColumnName).append(" >= ").append(left)
                            .append(" and ").append(dateColumnName).append(" <= ").append(right)
                            .append(")");
                }
                // Several ranges are or-joined and wrapped so they stay one operand next to an
                // operator; a single range already has its own parentheses.
                if (count > 1) {
                    timeRanges.insert(0, "(").append(")");
                }

                resultBuilder.append(timeRanges);

                if (requireCloseParentheses) {
                    requireCloseParentheses = false;
                    resultBuilder.append(")");
                }
            } else if (command instanceof SearchConditionCommand) {
                // For [k1, op, k2] this gives ((col like '%k1%') op (col like '%k2%')); each
                // further operator wraps everything so far again, so grouping runs left to right.
                resultBuilder.insert(0,"(");
                resultBuilder.append(" ")
                        .append(command)
                        .append(" ");

                requireCloseParentheses = true;
            }
        }

        return resultBuilder.toString();
    }

    public static String buildEscapedLike(String keyword, String columnName) {
        // The '/' placed before the keyword escapes its first character, e.g. "%" gives (col like
        // '/%' escape '/'), a literal percent match; later wildcards keep their meaning.
        keyword = "'/" + escapeQuotes(keyword) + "' escape '/'";
        return "(" + columnName + " like " + keyword + ")";
    }

    // 单引号加倍转义，防止关键字破坏SQL语句
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String toJson() {
        // The anonymous TypeToken keeps the generic element type so Gson serializes the list as
        // SearchCommand entries.
        return new Gson().toJson(this.commands, new TypeToken<List<SearchCommand<?>>>() {
        }.getType());
    }

    public List<SearchCommand<?>> getCommands() {
        return commands;
    }

    public void setCommands(List<SearchCommand<?>> commands) {
        this.commands = commands;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    @Override
    public String toString() {
        return "SearchContext{" +
                "subscriberId=" + subscriberId +
                ", deRegId='" + deRegId + '\'' +
                ", type=" + type +
                ", searchImg=" + searchImg +
                ", needLargeThumbnailUrl=" + needLargeThumbnailUrl +
                ", size=" + size +
                ", rawContent='" + rawContent + '\'' +
                ", commands=" + toJson() +
                ", smartFileSize=" + smartFileSize +
                ", smartImgScoreThresh=" + smartImgScoreThresh +
                ", smartFileNameScoreThresh=" + smartFileNameScoreThresh +
                ", smartImgSize=" + smartImgSize +
                '}';
    }
}
