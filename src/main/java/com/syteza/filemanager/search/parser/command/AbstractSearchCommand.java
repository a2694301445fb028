/*
 * Base search command that, on construction, resolves its CommandType by exact runtime-class
 * match, leaving it null for unlisted subclasses; the name is set separately.
 */
package com.syteza.filemanager.search.parser.command;

public abstract class AbstractSearchCommand<T> implements SearchCommand<T> {
    protected String name;
    protected CommandType commandType;

    public AbstractSearchCommand() {
        this.commandType = CommandType.fromClass((Class<? extends SearchCommand<?>>) this.getClass());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
