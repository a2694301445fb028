package com.syteza.filemanager.utils;

/**
 * Escapes a value that the storage code puts between single quotes in a SQL selection (an equality
 * or a LIKE pattern): every single quote is doubled, so a name like "Bob's" keeps the literal
 * closed. A null value becomes the empty string.
 */
public final class SqlLikeEscaper {

    private SqlLikeEscaper() {
    }

    public static String escapeQuote(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("'", "''");
    }

    /** For a value put into a quoted LIKE pattern. */
    public static String escapeLike(String value) {
        return escapeQuote(value);
    }

    /** Escapes only when the value holds a quote; otherwise returns it as it is. */
    public static String escapeIfNeeded(String value) {
        if (value == null || value.indexOf('\'') < 0) {
            return value == null ? "" : value;
        }
        return escapeQuote(value);
    }

    public static String escape(String value) {
        return escapeQuote(value);
    }
}
