// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM("slim"), WIDE("default");

        private final String id;

        Model(String id) { this.id = id; }

        public String id() { return id; }
    }
}
