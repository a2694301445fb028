package com.syteza.filemanager.search.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.filemanager.search.parser.command.Pair;
import com.syteza.filemanager.search.parser.command.SearchCommand;
import com.syteza.filemanager.search.parser.command.SearchConditionCommand;
import com.syteza.filemanager.search.parser.command.SearchDateCommand;
import com.syteza.filemanager.search.parser.command.SearchKeywordCommand;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search box's text as the search screens hand it to the parser, and the SQL made of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchCommandParserTest {

    @Test
    public void keywordsDatesAndConditions() {
        SearchContext context = SearchCommandParser.getInstance().parse("| report  2023-05 |budget |");
        List<SearchCommand<?>> commands = context.getCommands();
        // leading and trailing conditions dropped; a run of conditions with an "or" is one "or"
        assertEquals(5, commands.size());
        assertEquals("report", ((SearchKeywordCommand) commands.get(0)).getCommand());
        assertEquals(SearchConditionCommand.and, commands.get(1));
        Pair<Long, Long> may = ((SearchDateCommand) commands.get(2)).getSearchDates().get(0);
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2023, Calendar.MAY, 1);
        assertEquals(start.getTimeInMillis(), (long) may.getFirst());
        start.set(2023, Calendar.JUNE, 1);
        assertEquals(start.getTimeInMillis() - 1, (long) may.getSecond());
        assertEquals(SearchConditionCommand.or, commands.get(3));
        assertEquals("budget", ((SearchKeywordCommand) commands.get(4)).getCommand());

        String sql = SearchContext.generateSQL(SearchCommandParser.getInstance().parse("it's d?c").getCommands(), "name", "time");
        assertTrue(sql, sql.contains("(name like '%it''s%')"));
        assertTrue(sql, sql.contains("(name like 'd_c')"));
    }

    @Test
    public void invalidDatesAreKeywords() {
        List<SearchCommand<?>> commands = SearchCommandParser.getInstance().parse("2023-13 20230230").getCommands();
        assertTrue(commands.get(0) instanceof SearchKeywordCommand);
        assertTrue(commands.get(2) instanceof SearchKeywordCommand);
    }
}
