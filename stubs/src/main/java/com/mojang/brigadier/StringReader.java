// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Reads like Brigadier's StringReader but has no readLong, readFloat, readQuotedString or expect,
 * so nothing here throws EXPECTED_START_OF_QUOTE or EXPECTED_SYMBOL.
 */
public class StringReader implements ImmutableStringReader {
    private static final char SYNTAX_ESCAPE = '\\';
    private static final char SYNTAX_DOUBLE_QUOTE = '"';
    private static final char SYNTAX_SINGLE_QUOTE = '\'';
    static final SimpleCommandExceptionType EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
    static final DynamicCommandExceptionType INVALID_INT = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid integer '" + v + "'"));
    static final SimpleCommandExceptionType EXPECTED_DOUBLE = new SimpleCommandExceptionType(new LiteralMessage("Expected double"));
    static final DynamicCommandExceptionType INVALID_DOUBLE = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid double '" + v + "'"));
    static final SimpleCommandExceptionType EXPECTED_BOOL = new SimpleCommandExceptionType(new LiteralMessage("Expected bool"));
    static final DynamicCommandExceptionType INVALID_BOOL = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid bool, expected true or false but found '" + v + "'"));
    static final SimpleCommandExceptionType EXPECTED_START_OF_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    static final DynamicCommandExceptionType INVALID_ESCAPE = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid escape sequence '" + v + "' in quoted string"));
    static final DynamicCommandExceptionType EXPECTED_SYMBOL = new DynamicCommandExceptionType(v -> new LiteralMessage("Expected '" + v + "'"));

    private final String string;
    private int cursor;

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public StringReader(String string) { this.string = string; }

    @Override public String getString() { return string; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    @Override public int getRemainingLength() { return string.length() - cursor; }

    @Override public int getTotalLength() { return string.length(); }

    @Override public int getCursor() { return cursor; }

    @Override public String getRead() { return string.substring(0, cursor); }

    @Override public String getRemaining() { return string.substring(cursor); }

    @Override public boolean canRead(int length) { return cursor + length <= string.length(); }

    @Override public boolean canRead() { return canRead(1); }

    @Override public char peek() { return string.charAt(cursor); }

    @Override public char peek(int offset) { return string.charAt(cursor + offset); }

    public char read() { return string.charAt(cursor++); }

    public void skip() { cursor++; }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }

    public static boolean isQuotedStringStart(char c) { return c == SYNTAX_DOUBLE_QUOTE || c == SYNTAX_SINGLE_QUOTE; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw EXPECTED_INT.createWithContext(this);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw INVALID_INT.createWithContext(this, number);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw EXPECTED_DOUBLE.createWithContext(this);
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw INVALID_DOUBLE.createWithContext(this, number);
        }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != SYNTAX_ESCAPE) {
                    cursor--;
                    throw INVALID_ESCAPE.createWithContext(this, String.valueOf(c));
                }
                result.append(c);
                escaped = false;
            } else if (c == SYNTAX_ESCAPE) {
                escaped = true;
            } else if (c == terminator) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw EXPECTED_END_OF_QUOTE.createWithContext(this);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char next = peek();
        if (isQuotedStringStart(next)) {
            skip();
            return readStringUntil(next);
        }
        return readUnquotedString();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) throw EXPECTED_BOOL.createWithContext(this);
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw INVALID_BOOL.createWithContext(this, value);
    }
}
