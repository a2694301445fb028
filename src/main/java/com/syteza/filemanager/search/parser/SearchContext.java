/*
 * Carries one parsed search: the raw query, the command list from SearchCommandParser, and request
 * settings such as device registration id, type, size and smart search limits. The static helpers
 * turn a command list into an SQL WHERE fragment, build an exact-match LIKE clause for one
 * keyword, and reduce a query string to plain keyword pieces. The keyword helper goes through the
 * shared parser instance.
 */
package com.syteza.filemanager.search.parser;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteza.filemanager.search.parser.command.Pair;
import com.syteza.filemanager.search.parser.command.SearchCommand;
import com.syteza.filemanager.search.parser.command.SearchConditionCommand;
import com.syteza.filemanager.search.parser.command.SearchDateCommand;
import com.syteza.filemanager.search.parser.command.SearchKeywordCommand;
import com.syteza.filemanager.search.parser.command.SearchWildcardSymbol;
import com.syteza.filemanager.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class SearchContext {

    private Long subscriberId;

    private String deRegId;

    private Integer type;

    private Boolean searchImg = true;

    private Boolean needLargeThumbnailUrl = false;

    private Integer size;

    private String rawContent;

    private List<SearchCommand<?>> commands;

    /**
     * Default limits for smart search. The file name threshold is initialised from the image
     * threshold's value at construction, so both start at 0.
     */
    private Integer smartFileSize = 20;
    private Float smartImgScoreThresh = 0.f;
    private Float smartFileNameScoreThresh = smartImgScoreThresh;
    private Integer smartImgSize = 100;

    public String getDeRegId() {
        return deRegId;
    }

    public void setDeRegId(String deRegId) {
        this.deRegId = deRegId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }


    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    public List<SearchCommand<?>> getCommands() {
        return commands;
    }

    public void setCommands(List<SearchCommand<?>> commands) {
        this.commands = commands;
    }

    public Integer getSmartFileSize() {
        return smartFileSize;
    }

    public void setSmartFileSize(Integer smartFileSize) {
        this.smartFileSize = smartFileSize;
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
            ", commands=" + commandsToString() +
            ", smartFileSize=" + smartFileSize +
            ", smartImgScoreThresh=" + smartImgScoreThresh +
            ", smartFileNameScoreThresh=" + smartFileNameScoreThresh +
            ", smartImgSize=" + smartImgSize +
            '}';
    }

    /**
     * The list's declared generic type is passed to Gson; a null command list serialises as the
     * text null.
     */
    public String commandsToString() {
        Gson gson = new Gson();
        List<SearchCommand<?>> temp = commands;
        return gson.toJson(temp, new TypeToken<List<SearchCommand<?>>>() {
        }.getType());
    }

    /**
     * Builds a left-nested expression where each condition wraps everything before it in a
     * bracket, and the next content command closes it. Example with column name and [a, or, b]: a
     * gives (name like '%a%'). The or turns that into ((name like '%a%') followed by the
     * condition's string form. Then b appends (name like '%b%') and the closing bracket.
     */
    public static String generateSQL(List<SearchCommand<?>> searchCommands, String dataParamNameInDB, String timeParamNameInDB) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean needEndBracket = false;
        final String regex = "[%_]+";

        for (SearchCommand<?> searchCommand : searchCommands) {
            if (searchCommand instanceof SearchKeywordCommand) {
                String command = ((SearchKeywordCommand) searchCommand).getCommand();
                // Double single quotes so the keyword stays inside the SQL string literal
                command = command.replace("'", "''");

                // With wildcards, * becomes % and ? becomes _, and no surrounding % is added, so
                // the pattern must cover the whole value. Without wildcards the keyword is wrapped
                // in %, giving a substring match.
                if (SearchWildcardSymbol.haveWildcard(command)) {
                    command = command.replace("*", "%").replace("?", "_");
                    // A pattern made only of % and _ gets a / in front and an escape clause.
                    // Example: ** becomes %%, giving '/%%' escape '/', so the first % is literal
                    // and the second is a wildcard.
                    if (command.matches(regex)) {
                        command = "/" + command + "' escape '/";
                    }
                } else {
                    command = "%" + command + "%";
                }
                command = "'" + command + "'";
                stringBuilder.append("(").append(dataParamNameInDB).append(" like ").append(command).append(")");
                if (needEndBracket) {
                    stringBuilder.append(")");
                    needEndBracket = false;
                }
            } else if (searchCommand instanceof SearchDateCommand) {
                StringBuilder dateStrBuilder = new StringBuilder();
                List<Pair<Long, Long>> datesPairList = ((SearchDateCommand) searchCommand).getSearchDates();
                int size = datesPairList.size();
                for (int i = 0; i < size; ++i) {
                    Pair<Long, Long> pair = datesPairList.get(i);
                    // Pair bounds are in milliseconds and are truncated to whole seconds, both
                    // inclusive. Example: 1000500 to 2000999 gives >= 1000 and <= 2000. The
                    // formatted strings are only used for the log line.
                    long start = pair.getFirst() / 1000;
                    long end = pair.getSecond() / 1000;
                    SimpleDateFormat formatter;
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String strStart = formatter.format(new Date(start * 1000));
                    String strEnd = formatter.format(new Date(end * 1000));

                    AppLogger.d("search parsed data", "start:" + strStart + " end:" + strEnd);
                    if (i > 0) {
                        dateStrBuilder.append(
                            " or "
                        );
                    }
                    dateStrBuilder.append("(")
                        .append(timeParamNameInDB)
                        .append(" >= ")
                        .append(start)
                        .append(" and ")
                        .append(timeParamNameInDB)
                        .append(" <= ")
                        .append(end)
                        .append(")");
                }
                // Several ranges are OR-ed and wrapped in one bracket, so a following or preceding
                // condition applies to the whole date group.
                if (size > 1) {
                    dateStrBuilder.insert(
                        0, "("
                    ).append(")");
                }

                stringBuilder.append(dateStrBuilder);

                if (needEndBracket) {
                    stringBuilder.append(")");
                    needEndBracket = false;
                }
            } else if (searchCommand instanceof SearchConditionCommand) {
                stringBuilder.insert(0, "(")
                    .append(
                        " ").append(searchCommand).append(" ");
                needEndBracket = true;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The whole keyword becomes the LIKE pattern, with no added %, and its first character is
     * escaped by /. Example: % gives (name like '/%' escape '/'), which matches only the literal
     * value %.
     */
    public static String generateSpecialSQL(String keyword, String dataParamNameInDB) {
        StringBuilder stringBuilder = new StringBuilder();
        String likeSeq = "'/" + keyword.replace("'", "''") + "' escape '/'";
        stringBuilder.append("(")
            .append(dataParamNameInDB)
            .append(" like ")
            .append(likeSeq)
            .append(")");
        return stringBuilder.toString();
    }

    /**
     * The filter is lower-cased with the English locale before parsing, so the keywords come back
     * lower-case. Only keyword commands contribute; date and condition commands are ignored.
     */
    public static ArrayList<String> generateKeywordList(String filter) {
        String keyword = filter.toLowerCase(Locale.ENGLISH);
        SearchContext searchContext = SearchCommandParser.getInstance().parse(keyword);
        ArrayList<String> keywordList = new ArrayList<>();
        List<SearchCommand<?>> searchCommands = searchContext.getCommands();
        for (SearchCommand<?> searchCommand : searchCommands) {
            if (searchCommand instanceof SearchKeywordCommand) {
                String command = ((SearchKeywordCommand) searchCommand).getCommand();
                if (command.isEmpty()) {
                    continue;
                }
                // ? is folded into *, so both wildcards become split points. Example: a*b?c yields
                // a, b and c.
                if (SearchWildcardSymbol.haveWildcard(command)) {
                    command = command.replace("?", "*");
                }

                String[] subKeywords = command.split("\\*");
                // split drops trailing empty strings, so a command made only of wildcards, such as
                // ** or ?, yields no pieces. It is then added whole, for example ** or *.
                if (subKeywords.length == 0) {
                    keywordList.add(command);
                }

                for (String str : subKeywords) {
                    if (str.isEmpty()) {
                        continue;
                    }
                    keywordList.add(str);
                }
            }
        }
        return keywordList;
    }
}
