/*
 * Global loot modifier that can add one random collar part to vanilla chest loot. It returns the
 * loot untouched unless chest loot and slave acquisition are both enabled, the table is in the
 * minecraft namespace under "chests/", and a random roll falls below the configured chance. The
 * Nether uses its own chance, which replaces the overworld value.
 */
package cz.bravafen.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.util.CollarParts;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class CollarPartChestLootModifier extends LootModifier {

	/**
	 * The codec carries only the shared loot conditions; this modifier has no fields of its own.
	 */
	public static final MapCodec<CollarPartChestLootModifier> CODEC = RecordCodecBuilder.mapCodec(i ->
			LootModifier.codecStart(i).apply(i, CollarPartChestLootModifier::new)
	);

	public CollarPartChestLootModifier(LootItemCondition[] conditions) {
		super(conditions);
	}

	@Override
	protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		if (!SlavesConfig.CHEST_LOOT_ENABLED.get() || !SlavesConfig.isSlaveAcquisitionEnabled()) {
			return generatedLoot;
		}
		ResourceLocation lootTableId = context.getQueriedLootTableId();
		// Only vanilla chest tables qualify: "minecraft:chests/simple_dungeon" passes, while any
		// entity table or a chest table from another namespace returns the loot as it was.
		if (lootTableId == null || !"minecraft".equals(lootTableId.getNamespace())
				|| !lootTableId.getPath().startsWith("chests/")) {
			return generatedLoot;
		}
		float chance = SlavesConfig.CHEST_LOOT_CHANCE.get().floatValue();
		ServerLevel level = context.getLevel();
		// A null level keeps the default chance; in the Nether the separate config value is used
		// instead.
		if (level != null && level.dimension() == Level.NETHER) {
			chance = SlavesConfig.NETHER_CHEST_LOOT_CHANCE.get().floatValue();
		}
		// nextFloat is in [0, 1), so with chance 0.25 a roll of 0.3 adds nothing; a chance of 0
		// never adds a part and 1 always does.
		if (context.getRandom().nextFloat() >= chance) {
			return generatedLoot;
		}
		// One single part, picked by CollarParts with the same random source as the roll.
		generatedLoot.add(new ItemStack(CollarParts.randomPart(context.getRandom()), 1));
		return generatedLoot;
	}

	@Override
	public MapCodec<? extends IGlobalLootModifier> codec() {
		return CODEC;
	}
}
