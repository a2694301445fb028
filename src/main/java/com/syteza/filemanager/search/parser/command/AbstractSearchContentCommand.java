/*
 * Base for search commands that hold a raw command string. The constructor fills commandType from
 * the runtime subclass, and haveWildcard checks the stored string for wildcard symbols.
 */
package com.syteza.filemanager.search.parser.command;

public abstract class AbstractSearchContentCommand<T> implements SearchCommand<T> {

    protected String command;

    protected CommandType commandType;

    public boolean haveWildcard() {
        return SearchWildcardSymbol.haveWildcard(this.command);
    }

    public AbstractSearchContentCommand() {
        // getClass() returns the concrete subclass, so each subclass gets its type without setting
        // it; setCommandType can still replace it later.
        commandType = CommandType.fromClass((Class<? extends SearchCommand<?>>) getClass());
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }
}
