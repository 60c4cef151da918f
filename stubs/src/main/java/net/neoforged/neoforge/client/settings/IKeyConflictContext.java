// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
