/*
 * Global loot modifier that can add crimson herb seeds to vanilla chest loot, but only in the
 * Nether. It needs the config toggle on, a minecraft "chests/" table, a level in the Nether
 * dimension and a roll below the configured chance; any failed check returns the loot unchanged.
 */
package cz.bravafen.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class HerbSeedsChestLootModifier extends LootModifier {
	public static final MapCodec<HerbSeedsChestLootModifier> CODEC = RecordCodecBuilder.mapCodec(i ->
			LootModifier.codecStart(i).apply(i, HerbSeedsChestLootModifier::new)
	);

	public HerbSeedsChestLootModifier(LootItemCondition[] conditions) {
		super(conditions);
	}

	@Override
	protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		// Unlike the collar part modifier, this ignores the slave acquisition setting.
		if (!SlavesConfig.HERB_SEEDS_CHEST_LOOT_ENABLED.get()) {
			return generatedLoot;
		}
		ResourceLocation lootTableId = context.getQueriedLootTableId();
		if (lootTableId == null || !"minecraft".equals(lootTableId.getNamespace())
				|| !lootTableId.getPath().startsWith("chests/")) {
			return generatedLoot;
		}
		ServerLevel level = context.getLevel();
		// A missing level counts as not the Nether, so nothing is added.
		if (level == null || level.dimension() != Level.NETHER) {
			return generatedLoot;
		}
		float chance = SlavesConfig.HERB_SEEDS_NETHER_CHEST_LOOT_CHANCE.get().floatValue();
		// Same roll as the collar parts: chance 0.1 adds seeds only on rolls in [0, 0.1).
		if (context.getRandom().nextFloat() >= chance) {
			return generatedLoot;
		}
		// nextInt(4) gives 0 to 3, so each drop holds 1 to 4 seeds.
		int amount = context.getRandom().nextInt(4) + 1;
		generatedLoot.add(new ItemStack(ModItems.CRIMSON_HERB_SEEDS.get(), amount));
		return generatedLoot;
	}

	@Override
	public MapCodec<? extends IGlobalLootModifier> codec() {
		return CODEC;
	}
}
