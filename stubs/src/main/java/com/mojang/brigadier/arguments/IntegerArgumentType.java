// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import java.util.List;

public class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Range errors use this stub's own exception types and name only the bound, while Brigadier
     * throws its built-in integerTooLow and integerTooHigh errors, which also name the value
     * found.
     */
    private static final DynamicCommandExceptionType TOO_SMALL = new DynamicCommandExceptionType(v -> new LiteralMessage("Integer must not be less than " + v));
    private static final DynamicCommandExceptionType TOO_BIG = new DynamicCommandExceptionType(v -> new LiteralMessage("Integer must not be more than " + v));

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw TOO_SMALL.createWithContext(reader, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw TOO_BIG.createWithContext(reader, maximum);
        }
        return result;
    }

    @Override
    public Collection<String> getExamples() { return List.of("0", "123", "-123"); }

    @Override
    public boolean equals(Object o) { return o instanceof IntegerArgumentType t && minimum == t.minimum && maximum == t.maximum; }

    @Override
    public int hashCode() { return 31 * minimum + maximum; }

    /**
     * Brigadier leaves out default bounds here and prints integer() or integer(min) instead.
     */
    @Override
    public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
