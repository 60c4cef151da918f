/*
 * Builds resource locations in the "slaves" namespace; gui and sprite return the same location for
 * the same path.
 */
package cz.bravafen.client.gui;

import net.minecraft.resources.ResourceLocation;

/**
 * Namespaced {@link ResourceLocation}s for bundled GUI art.
 */
public final class StorageGuiTextures {

    private StorageGuiTextures() {

    }

    public static ResourceLocation gui(String path) {

        return ResourceLocation.fromNamespaceAndPath("slaves", path);

    }

    public static ResourceLocation sprite(String path) {

        return ResourceLocation.fromNamespaceAndPath("slaves", path);

    }

}
