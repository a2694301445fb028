package com.syteza.filemanager.search.parser.parse;

import com.syteza.filemanager.search.parser.command.SearchCommand;

/**
 * Base of the parsers that turn a piece of search text (not a condition symbol) into a command.
 * parse returns null when the text is not of the parser's kind.
 */
public abstract class AbstractContentCommandParser<T extends SearchCommand<?>> implements CommandParser<T> {
}
