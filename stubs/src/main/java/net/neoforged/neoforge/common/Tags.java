// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common;

import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

// Common ("c" namespace) tags; which entries they hold is up to the tag data of the registries.
public final class Tags {
    private Tags() {}

    public static final class Blocks {
        public static final TagKey<Block> ORES = tag("ores");

        // NeoForge's own tag data puts the vanilla ores into c:ores.
        static {
            ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addToTag(ORES, Stream.of("coal", "iron", "copper", "gold", "redstone", "emerald", "lapis", "diamond")
                    .flatMap(ore -> Stream.of(ore + "_ore", "deepslate_" + ore + "_ore")).map(ResourceLocation::withDefaultNamespace).toArray(ResourceLocation[]::new));
        }

        private Blocks() {}

        private static TagKey<Block> tag(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name)); }
    }

    public static final class Items {
        public static final TagKey<Item> GLASS_PANES = tag("glass_panes");
        public static final TagKey<Item> GUNPOWDERS = tag("gunpowders");

        private Items() {}

        private static TagKey<Item> tag(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name)); }
    }
}
