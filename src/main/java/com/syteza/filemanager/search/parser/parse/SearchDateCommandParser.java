package com.syteza.filemanager.search.parser.parse;

import com.syteza.filemanager.search.parser.command.Pair;
import com.syteza.filemanager.search.parser.command.SearchDateCommand;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a date written in digits as the time range it covers: a year ("2023"), a month
 * ("2023-05", "2023.5", "2023/05") or a day ("2023-05-01", "20230501"). The range runs from the
 * first to the last millisecond of that period, in the device's time zone. Any other text is not
 * a date and gives null.
 */
public class SearchDateCommandParser extends AbstractContentCommandParser<SearchDateCommand> {

    private static final Pattern SEPARATED = Pattern.compile("(\\d{4})(?:[-./](\\d{1,2})(?:[-./](\\d{1,2}))?)?");
    private static final Pattern COMPACT_DAY = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");

    /**
     * True when the text is a date that parse reads as a time range.
     */
    public static boolean isDateFormatMatched(String content) {
        return new SearchDateCommandParser().parse(content) != null;
    }

    @Override
    public SearchDateCommand parse(String content) {
        if (content == null) {
            return null;
        }
        String text = content.trim();
        Matcher matcher = COMPACT_DAY.matcher(text);
        if (!matcher.matches()) {
            matcher = SEPARATED.matcher(text);
            if (!matcher.matches()) {
                return null;
            }
        }
        int year = Integer.parseInt(matcher.group(1));
        Integer month = matcher.group(2) == null ? null : Integer.parseInt(matcher.group(2));
        Integer day = matcher.group(3) == null ? null : Integer.parseInt(matcher.group(3));
        if (month != null && (month < 1 || month > 12)) {
            return null;
        }

        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, month == null ? Calendar.JANUARY : month - 1, 1);
        if (day != null) {
            if (day < 1 || day > start.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return null;
            }
            start.set(Calendar.DAY_OF_MONTH, day);
        }
        Calendar end = (Calendar) start.clone();
        end.add(day != null ? Calendar.DAY_OF_MONTH : month != null ? Calendar.MONTH : Calendar.YEAR, 1);

        List<Pair<Long, Long>> ranges = new ArrayList<>();
        ranges.add(Pair.of(start.getTimeInMillis(), end.getTimeInMillis() - 1));
        SearchDateCommand command = new SearchDateCommand();
        command.setCommand(content);
        command.setSearchDates(ranges);
        return command;
    }
}
