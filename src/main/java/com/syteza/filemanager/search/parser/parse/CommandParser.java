package com.syteza.filemanager.search.parser.parse;

import com.syteza.filemanager.search.parser.command.SearchCommand;

/**
 * Turns one piece of search text into a command of type T.
 */
public interface CommandParser<T extends SearchCommand<?>> {

    /**
     * 解析命令信息
     *
     * @param content 待解析内容
     * @return 解析得到的命令
     */
    T parse(final String content);
}
