/*
 * Tests two global loot modifiers. One adds a collar part to vanilla chest tables while slaves can
 * be acquired; the other adds herb seeds to Nether chests. Each modifier is built from its
 * registered codec with an empty conditions list and applied to a loot list holding one bone, so
 * any addition shows up as a second entry. The chances are forced to 1.0 so results do not depend
 * on the roll, and every changed setting is restored afterwards.
 */
package cz.bravafen.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.MapCodec;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModLootModifiers;
import cz.bravafen.util.CollarParts;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChestLootModifiersTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final ResourceLocation DUNGEON = ResourceLocation.withDefaultNamespace("chests/simple_dungeon");

    @AfterEach
    void restoreConfig() {
        SlavesConfig.CHEST_LOOT_CHANCE.set(SlavesConfig.CHEST_LOOT_CHANCE.getDefault());
        SlavesConfig.HERB_SEEDS_NETHER_CHEST_LOOT_CHANCE.set(SlavesConfig.HERB_SEEDS_NETHER_CHEST_LOOT_CHANCE.getDefault());
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.getDefault());
    }

    /** The modifier as a global loot modifier file with no conditions gives it to its registered codec. */
    private static IGlobalLootModifier load(MapCodec<? extends IGlobalLootModifier> codec) {
        CompoundTag json = new CompoundTag();
        // An empty list means no loot conditions guard the modifier, so only its own checks
        // decide.
        json.put("conditions", new ListTag());
        // getOrThrow fails the test if the codec cannot read this input.
        return codec.codec().parse(NbtOps.INSTANCE, (Tag) json).getOrThrow();
    }

    private static List<ItemStack> roll(IGlobalLootModifier modifier, ServerLevel level, ResourceLocation table) {
        // The lone bone is the baseline: a size of 1 means nothing was added.
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(List.of(new ItemStack(Items.BONE)));
        // The context carries the level and the id of the table being rolled, with no other
        // parameters and zero luck.
        LootContext context = new LootContext.Builder(new LootParams(level, Map.of(), 0)).create(Optional.of(table));
        return modifier.apply(loot, context);
    }

    @Test
    void collarPartsAreAddedToVanillaChestsOnlyWhileSlavesCanBeAcquired() {
        IGlobalLootModifier modifier = load(ModLootModifiers.COLLAR_PART_IN_CHESTS.get());
        ServerLevel overworld = EXAMPLE.server.overworld();
        SlavesConfig.CHEST_LOOT_CHANCE.set(1.0);

        List<ItemStack> loot = roll(modifier, overworld, DUNGEON);
        assertEquals(2, loot.size());
        // Whatever part is added must be one of the known collar parts.
        assertTrue(CollarParts.all().contains(loot.get(1).getItem()));
        // An entity table is not a chest, so nothing is added.
        assertEquals(1, roll(modifier, overworld, ResourceLocation.withDefaultNamespace("entities/zombie")).size());
        // A chest table outside the vanilla namespace gets nothing either.
        assertEquals(1, roll(modifier, overworld, ResourceLocation.fromNamespaceAndPath("othermod", "chests/vault")).size());
        // A cap of 0 means slaves cannot be acquired, so the part is withheld.
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(0);
        assertEquals(1, roll(modifier, overworld, DUNGEON).size());
    }

    @Test
    void aRolledVanillaChestTableGetsACollarPartWhenTheChanceSaysSo() {
        SlavesConfig.CHEST_LOOT_CHANCE.set(1.0);
        // The real dungeon table is rolled here, so the modifier must be wired into loot
        // generation as the server loads it.
        LootTable dungeon = EXAMPLE.server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, DUNGEON));

        // With the chance at 1.0, the roll always includes a part.
        List<ItemStack> loot = dungeon.getRandomItems(new LootParams(EXAMPLE.server.overworld(), Map.of(), 0));
        assertTrue(loot.stream().anyMatch(stack -> CollarParts.all().contains(stack.getItem())));
    }

    @Test
    void herbSeedsAreAddedToNetherChestsOnly() {
        IGlobalLootModifier modifier = load(ModLootModifiers.HERB_SEEDS_IN_NETHER_CHESTS.get());
        SlavesConfig.HERB_SEEDS_NETHER_CHEST_LOOT_CHANCE.set(1.0);

        assertEquals(1, roll(modifier, EXAMPLE.server.overworld(), DUNGEON).size());
        // A level is built for the Nether key so that the modifier sees the Nether dimension.
        List<ItemStack> loot = roll(modifier, new ServerLevel(EXAMPLE.server, Level.NETHER), ResourceLocation.withDefaultNamespace("chests/nether_bridge"));
        assertEquals(2, loot.size());
        assertTrue(loot.get(1).is(ModItems.CRIMSON_HERB_SEEDS.get()));
        // The seed stack holds between 1 and 4.
        assertTrue(loot.get(1).getCount() >= 1 && loot.get(1).getCount() <= 4);
    }
}
