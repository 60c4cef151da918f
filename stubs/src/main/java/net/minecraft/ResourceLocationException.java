// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
