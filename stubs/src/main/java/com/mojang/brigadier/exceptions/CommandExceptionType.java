// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
