/*
 * Common interface for parsed search commands, with CommandType tying each command kind to the
 * class that implements it.
 */
package com.syteza.filemanager.search.parser.command;

public interface SearchCommand<T> {
    /**
     * What the command holds: the keyword text, the date ranges, or the condition symbol.
     */
    Object getSearchCommand();

    enum CommandType {
        DATE(SearchDateCommand.class),
        KEYWORD(SearchKeywordCommand.class),
        KEYWORD_SUFFIX(SearchKeywordSuffixCommand.class),
        CONDITION(SearchConditionCommand.class);

        private final Class<? extends SearchCommand<?>> clazz;


        CommandType(Class<? extends SearchCommand<?>> clazz) {
            this.clazz = clazz;
        }

        /**
         * Classes are compared by identity, so a subclass of a listed class does not match.
         * Returns null when no constant matches, which callers such as the AbstractSearchCommand
         * constructor must tolerate.
         */
        public static CommandType fromClass(Class<? extends SearchCommand<?>> clazz) {
            for (CommandType commandType : values()) {
                if (commandType.getClazz() == clazz) {
                    return commandType;
                }
            }
            return null;
        }

        public Class<? extends SearchCommand<?>> getClazz() {
            return clazz;
        }
    }
}
