// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    /**
     * Mismatches throw this private type rather than Brigadier's built-in literalIncorrect, so
     * checking getType() against the built-in type will not match, although the message text is
     * the same.
     */
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(v -> new LiteralMessage("Expected literal " + v));

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override public String getName() { return literal; }

    @Override public String getUsageText() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.getString().startsWith(literal, start)) {
            int end = start + literal.length();
            reader.setCursor(end);
            if (!reader.canRead() || reader.peek() == ' ') {
                contextBuilder.withNode(this, StringRange.between(start, end));
                return;
            }
            reader.setCursor(start);
        }
        throw LITERAL_INCORRECT.createWithContext(reader, literal);
    }

    @Override
    public LiteralArgumentBuilder<S> createBuilder() {
        LiteralArgumentBuilder<S> builder = LiteralArgumentBuilder.<S>literal(literal).requires(getRequirement());
        if (getCommand() != null) builder.executes(getCommand());
        return builder;
    }

    @Override public String toString() { return "<literal " + literal + ">"; }
}
