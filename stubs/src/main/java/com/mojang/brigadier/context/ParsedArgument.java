// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
    public ParsedArgument(int start, int end, T result) { this(StringRange.between(start, end), result); }
}
