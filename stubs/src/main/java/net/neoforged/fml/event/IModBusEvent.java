// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml.event;

// Marks events that are posted on a mod's own event bus, not on NeoForge.EVENT_BUS.
public interface IModBusEvent {
}
