/*
 * Generates the mod's crafting and furnace recipe data. buildRecipes calls one private helper per
 * product, and each helper configures a vanilla shaped, shapeless or smelting builder and saves it
 * into the RecipeOutput that the data generator passes in. Helpers whose result also has another
 * recipe pass an explicit "slaves" ResourceLocation, so no two saves share an id. The collar and
 * landmine helpers wrap the output with a NeoForge condition, so those two recipes load only when
 * the condition holds. The recipes form a chain: fragments or ore smelt into ingots, the hammer
 * and snips turn ingots into sheets and wire, and those feed the chips, batteries, casings and
 * machines further down.
 */
package cz.bravafen.datagen;

import cz.bravafen.recipe.LandmineCraftingEnabledCondition;
import cz.bravafen.recipe.SlaveCollarCraftingEnabledCondition;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * The constructor only forwards the pack output and the registry lookup future to RecipeProvider.
 * That base class then calls buildRecipes during the data run and writes each accepted recipe to
 * its JSON file.
 */
public class SlaveRecipeProvider extends RecipeProvider {
	/**
	 * Cook time in ticks, shared by all four smelting recipes in this class. At the game's 20
	 * ticks per second, 200 ticks is 10 seconds per item, the same as a standard vanilla furnace
	 * cook.
	 */
	private static final int DEFAULT_SMELTING_TIME = 200;

	public SlaveRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		super(output, registries);
	}

	@Override
	protected void buildRecipes(RecipeOutput output) {
		// Each helper saves into output on its own, so the call order does not change what is
		// generated. Every saved id must be distinct, because the vanilla provider throws on a
		// recipe id it has already seen and the data run then fails.
		slaveCollarRecipe(output);
		feedingTroughRecipe(output);
		cockroachTrapRecipe(output);
		slopsRecipe(output);
		riftSeedsRecipe(output);
		cockroachSmasherRecipe(output);
		squashedCockroachRecipe(output);
		slaveRemoteRecipe(output);
		quantumIngotRecipe(output);
		quantumIngotFromOreRecipes(output);
		rubberFromLatexRecipe(output);
		resonanceCoilFromCrystalAndRolledQuantumRecipe(output);
		tinSnipsRecipe(output);
		rolledQuantumSheetRecipe(output);
		strippedQuantumWireRecipe(output);
		batteryCasingRecipe(output);
		quantumBatteryRecipe(output);
		quantumWireRecipe(output);
		quantumBlockRecipe(output);
		smithingHammerRecipe(output);
		quantumSheetRecipe(output);
		configuratorRecipe(output);
		accessCardRecipe(output);
		accessTerminalRecipe(output);
		storageModuleRecipe(output);
		machineCasingRecipe(output);
		roughCobblestoneBricksRecipe(output);
		solarPanelRecipe(output);
		diskFrameRecipe(output);
		antiGravityDiskRecipe(output);
		nightVisionGogglesRecipe(output);
		camouflageFrameRecipe(output);
		camouflageBlockRecipe(output);
		landmineRecipe(output);
		fabricatorRecipe(output);
		processingInterfaceRecipe(output);
		researchTerminalRecipe(output);
		basicChipRecipe(output);
		advancedChipRecipe(output);
		slaveMasterRecipe(output);
		ledDiodeRecipe(output);
		lightPanelRecipe(output);
		resistorRecipe(output);
		converterRecipe(output);
		dynamoRecipe(output);
		capacitorRecipe(output);
		quantumCpuRecipe(output);
		miningDrillRecipe(output);
		minerDroneRecipe(output);
	}

	/**
	 * Needs all four collar parts at the corners, with slime balls filling the edges. Criteria
	 * added through unlockedBy are alternatives, so holding any one part reveals the recipe in the
	 * recipe book. Saving through withConditions adds the collar condition to the generated JSON,
	 * and the recipe is skipped at load time when that condition is false. The explicit id fixes
	 * the file name under the slaves namespace.
	 */
	private void slaveCollarRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SLAVE_COLLAR.get())
				.pattern("CSA")
				.pattern("S S")
				.pattern("DSB")
				.define('A', ModItems.COLLAR_PART_A.get())
				.define('B', ModItems.COLLAR_PART_B.get())
				.define('C', ModItems.COLLAR_PART_C.get())
				.define('D', ModItems.COLLAR_PART_D.get())
				.define('S', Items.SLIME_BALL)
				.unlockedBy("has_collar_part_a", has(ModItems.COLLAR_PART_A.get()))
				.unlockedBy("has_collar_part_b", has(ModItems.COLLAR_PART_B.get()))
				.unlockedBy("has_collar_part_c", has(ModItems.COLLAR_PART_C.get()))
				.unlockedBy("has_collar_part_d", has(ModItems.COLLAR_PART_D.get()))
				.save(output.withConditions(SlaveCollarCraftingEnabledCondition.INSTANCE),
						ResourceLocation.fromNamespaceAndPath("slaves", "slave_collar"));
	}

	/**
	 * The item tags let any plank fill P and any wooden slab fill S. The blank top row is trimmed
	 * when the pattern is built, so the two-row trough shape matches in either the upper or the
	 * lower two rows of the grid.
	 */
	private void feedingTroughRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.FEEDING_TROUGH.get())
				.pattern("   ")
				.pattern("P P")
				.pattern("SSS")
				.define('P', ItemTags.PLANKS)
				.define('S', ItemTags.WOODEN_SLABS)
				.unlockedBy("has_planks", has(Items.OAK_PLANKS))
				.save(output);
	}

	/**
	 * W uses the wooden slab tag, but T is the oak trapdoor item itself, so other trapdoor types
	 * do not match that centre slot.
	 */
	private void cockroachTrapRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.COCKROACH_TRAP.get())
				.pattern("WWW")
				.pattern("STS")
				.pattern("WWW")
				.define('W', ItemTags.WOODEN_SLABS)
				.define('S', Items.STICK)
				.define('T', Items.OAK_TRAPDOOR)
				.unlockedBy("has_stick", has(Items.STICK))
				.save(output);
	}

	/**
	 * One of each of the three ingredients yields 2 slops. The squashed cockroach comes only from
	 * squashedCockroachRecipe, so this recipe sits behind the smasher chain.
	 */
	private void slopsRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.SLOPS.get(), 2)
				.requires(Items.SPIDER_EYE)
				.requires(Items.ROTTEN_FLESH)
				.requires(ModItems.SQUASHED_COCKROACH.get())
				.unlockedBy("has_squashed_cockroach", has(ModItems.SQUASHED_COCKROACH.get()))
				.save(output);
	}

	/**
	 * One wheat seed plus one quantum fragment, the same fragment that quantumIngotRecipe smelts
	 * into an ingot.
	 */
	private void riftSeedsRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.RIFT_SEEDS.get())
				.requires(Items.WHEAT_SEEDS)
				.requires(ModItems.QUANTUM_FRAGMENT.get())
				.unlockedBy("has_quantum_fragment", has(ModItems.QUANTUM_FRAGMENT.get()))
				.save(output);
	}

	/**
	 * Registered under the combat category. Its result is also an ingredient of
	 * squashedCockroachRecipe.
	 */
	private void cockroachSmasherRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.COCKROACH_SMASHER.get())
				.pattern("OIO")
				.pattern(" S ")
				.pattern(" S ")
				.define('O', Items.OBSIDIAN)
				.define('I', Items.IRON_BLOCK)
				.define('S', Items.STICK)
				.unlockedBy("has_obsidian", has(Items.OBSIDIAN))
				.save(output);
	}

	/**
	 * Being shapeless, the live cockroach and the smasher can sit in any two slots. Whether the
	 * smasher is returned after the craft depends on the item's own crafting remainder, not on
	 * this recipe.
	 */
	private void squashedCockroachRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.SQUASHED_COCKROACH.get())
				.requires(ModItems.LIVE_COCKROACH.get())
				.requires(ModItems.COCKROACH_SMASHER.get())
				.unlockedBy("has_live_cockroach", has(ModItems.LIVE_COCKROACH.get()))
				.save(output);
	}

	/**
	 * Six ingots frame a vertical column of wire, resonance crystal and a stone button. Each of
	 * the three criteria unlocks the recipe on its own.
	 */
	private void slaveRemoteRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SLAVE_REMOTE.get())
				.pattern("IRI")
				.pattern("IDI")
				.pattern("IBI")
				.define('I', ModItems.QUANTUM_INGOT.get())
				.define('R', ModItems.QUANTUM_WIRE.get())
				.define('D', ModItems.RESONANCE_CRYSTAL.get())
				.define('B', Items.STONE_BUTTON)
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.unlockedBy("has_quantum_wire", has(ModItems.QUANTUM_WIRE.get()))
				.unlockedBy("has_resonance_crystal", has(ModItems.RESONANCE_CRYSTAL.get()))
				.save(output);
	}

	/**
	 * One fragment smelts into one ingot and gives 0.7 experience after DEFAULT_SMELTING_TIME. The
	 * explicit id is required because quantumIngotFromOreRecipes also produces QUANTUM_INGOT. If
	 * both used the default id taken from the result item, the ids would collide.
	 */
	private void quantumIngotRecipe(RecipeOutput output) {
		SimpleCookingRecipeBuilder.smelting(
						Ingredient.of(ModItems.QUANTUM_FRAGMENT.get()),
						RecipeCategory.MISC,
						ModItems.QUANTUM_INGOT.get(),
						0.7F,
						DEFAULT_SMELTING_TIME)
				.unlockedBy("has_quantum_fragment", has(ModItems.QUANTUM_FRAGMENT.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "quantum_ingot_from_fragment"));
	}

	/**
	 * Gives 0.35 experience, half the ingot value. The rubber produced here is an ingredient of
	 * both quantumWireRecipe layouts.
	 */
	private void rubberFromLatexRecipe(RecipeOutput output) {
		SimpleCookingRecipeBuilder.smelting(
						Ingredient.of(ModItems.LATEX.get()),
						RecipeCategory.MISC,
						ModItems.RUBBER.get(),
						0.35F,
						DEFAULT_SMELTING_TIME)
				.unlockedBy("has_latex", has(ModItems.LATEX.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "rubber_from_latex"));
	}

	/**
	 * Builds two separate smelting recipes, one per ore block. Each id ends with the ore's name,
	 * so the three ingot recipes in this class stay distinct. The ore blocks can be passed
	 * straight to Ingredient.of and has because blocks are ItemLike.
	 */
	private void quantumIngotFromOreRecipes(RecipeOutput output) {
		SimpleCookingRecipeBuilder.smelting(
						Ingredient.of(ModBlocks.QUANTUM_ORE.get()),
						RecipeCategory.MISC,
						ModItems.QUANTUM_INGOT.get(),
						0.7F,
						DEFAULT_SMELTING_TIME)
				.unlockedBy("has_quantum_ore", has(ModBlocks.QUANTUM_ORE.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "quantum_ingot_from_quantum_ore"));
		// Same output, experience and time as the stone ore recipe; only the input block and the
		// id differ.
		SimpleCookingRecipeBuilder.smelting(
						Ingredient.of(ModBlocks.DEEPSLATE_QUANTUM_ORE.get()),
						RecipeCategory.MISC,
						ModItems.QUANTUM_INGOT.get(),
						0.7F,
						DEFAULT_SMELTING_TIME)
				.unlockedBy("has_deepslate_quantum_ore", has(ModBlocks.DEEPSLATE_QUANTUM_ORE.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "quantum_ingot_from_deepslate_quantum_ore"));
	}

	/**
	 * Four resonance crystals in a plus shape around one rolled sheet. The recipe is saved under a
	 * long explicit id instead of the default id taken from the coil item.
	 */
	private void resonanceCoilFromCrystalAndRolledQuantumRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.RESONANCE_COIL.get())
				.pattern(" R ")
				.pattern("RIR")
				.pattern(" R ")
				.define('R', ModItems.RESONANCE_CRYSTAL.get())
				.define('I', ModItems.ROLLED_QUANTUM_SHEET.get())
				.unlockedBy("has_resonance_crystal", has(ModItems.RESONANCE_CRYSTAL.get()))
				.unlockedBy("has_rolled_quantum_sheet", has(ModItems.ROLLED_QUANTUM_SHEET.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "resonance_coil_from_crystal_and_rolled_quantum"));
	}

	/**
	 * A tool-category recipe whose pattern leaves the corners empty. The snips are an ingredient
	 * of strippedQuantumWireRecipe.
	 */
	private void tinSnipsRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.TIN_SNIPS.get())
				.pattern(" S ")
				.pattern("ITS")
				.pattern(" I ")
				.define('I', ModItems.QUANTUM_INGOT.get())
				.define('S', ModItems.QUANTUM_SHEET.get())
				.define('T', Items.STICK)
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.save(output);
	}

	/**
	 * The second hammer step: a sheet from quantumSheetRecipe plus the hammer gives one rolled
	 * sheet.
	 */
	private void rolledQuantumSheetRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.ROLLED_QUANTUM_SHEET.get())
				.requires(ModItems.QUANTUM_SHEET.get())
				.requires(ModItems.SMITHING_HAMMER.get())
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.unlockedBy("has_smithing_hammer", has(ModItems.SMITHING_HAMMER.get()))
				.save(output);
	}

	/**
	 * One sheet plus the tin snips gives 6 stripped wire. Worked numbers: quantumWireRecipe takes
	 * 6 stripped wire and 3 rubber for 6 insulated wire, so each sheet cut here covers exactly one
	 * wire craft.
	 */
	private void strippedQuantumWireRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.STRIPPED_QUANTUM_WIRE.get(), 6)
				.requires(ModItems.QUANTUM_SHEET.get())
				.requires(ModItems.TIN_SNIPS.get())
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.unlockedBy("has_tin_snips", has(ModItems.TIN_SNIPS.get()))
				.save(output);
	}

	/**
	 * Eight ingots ring a single glass pane. Here the plain glass pane item is required, while
	 * ledDiodeRecipe accepts anything in the glass pane tag.
	 */
	private void batteryCasingRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BATTERY_CASING.get())
				.pattern("QQQ")
				.pattern("QGQ")
				.pattern("QQQ")
				.define('G', Items.GLASS_PANE)
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.save(output);
	}

	/**
	 * Combines an ingot on top, stellar crystals on the sides, a battery casing in the centre and
	 * a resonance coil below. This ties the battery to both batteryCasingRecipe and
	 * resonanceCoilFromCrystalAndRolledQuantumRecipe.
	 */
	private void quantumBatteryRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.QUANTUM_BATTERY.get())
				.pattern(" I ")
				.pattern("SBS")
				.pattern(" Q ")
				.define('I', ModItems.QUANTUM_INGOT.get())
				.define('B', ModItems.BATTERY_CASING.get())
				.define('Q', ModItems.RESONANCE_COIL.get())
				.define('S', ModItems.STELLAR_CRYSTAL.get())
				.unlockedBy("has_battery_casing", has(ModItems.BATTERY_CASING.get()))
				.unlockedBy("has_resonance_coil", has(ModItems.RESONANCE_COIL.get()))
				.save(output);
	}

	/**
	 * Two layouts of the same 6-wire craft, saved under _horizontal and _vertical ids. A shaped
	 * recipe matches only its own layout and its left-right mirror, not a rotation, so the
	 * vertical variant is needed to accept rubber laid in a column. Without distinct ids the two
	 * saves would collide.
	 */
	private void quantumWireRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.QUANTUM_WIRE.get(), 6)
				.pattern("SSS")
				.pattern("RRR")
				.pattern("SSS")
				.define('S', ModItems.STRIPPED_QUANTUM_WIRE.get())
				.define('R', ModItems.RUBBER.get())
				.unlockedBy("has_stripped_quantum_wire", has(ModItems.STRIPPED_QUANTUM_WIRE.get()))
				.unlockedBy("has_rubber", has(ModItems.RUBBER.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "quantum_wire_horizontal"));
		// Vertical layout: the rubber fills the middle column instead of the middle row, with the
		// same 6 stripped wire and 3 rubber per craft.
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.QUANTUM_WIRE.get(), 6)
				.pattern("SRS")
				.pattern("SRS")
				.pattern("SRS")
				.define('S', ModItems.STRIPPED_QUANTUM_WIRE.get())
				.define('R', ModItems.RUBBER.get())
				.unlockedBy("has_stripped_quantum_wire", has(ModItems.STRIPPED_QUANTUM_WIRE.get()))
				.unlockedBy("has_rubber", has(ModItems.RUBBER.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "quantum_wire_vertical"));
	}

	/**
	 * Nine ingots compress into one block. The explicit id keeps the file under the slaves
	 * namespace.
	 */
	private void quantumBlockRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.QUANTUM_BLOCK.get())
				.pattern("III")
				.pattern("III")
				.pattern("III")
				.define('I', ModItems.QUANTUM_INGOT.get())
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.save(output, ResourceLocation.fromNamespaceAndPath("slaves", "quantum_block"));
	}

	/**
	 * Two sticks form a diagonal handle, with iron blocks at the head. The hammer is required by
	 * both quantumSheetRecipe and rolledQuantumSheetRecipe.
	 */
	private void smithingHammerRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.SMITHING_HAMMER.get())
				.pattern(" I ")
				.pattern(" SI")
				.pattern("S  ")
				.define('I', Items.IRON_BLOCK)
				.define('S', Items.STICK)
				.unlockedBy("has_iron_block", has(Items.IRON_BLOCK))
				.save(output);
	}

	/**
	 * The first hammer step: one ingot plus the hammer gives one sheet. Nearly every later
	 * component uses these sheets.
	 */
	private void quantumSheetRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.QUANTUM_SHEET.get())
				.requires(ModItems.QUANTUM_INGOT.get())
				.requires(ModItems.SMITHING_HAMMER.get())
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.unlockedBy("has_smithing_hammer", has(ModItems.SMITHING_HAMMER.get()))
				.save(output);
	}

	/**
	 * Requires a quantum CPU, so it becomes craftable only after the chip, resistor and CPU
	 * recipes further down.
	 */
	private void configuratorRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CONFIGURATOR.get())
				.pattern(" B ")
				.pattern("WCR")
				.pattern("QQQ")
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('C', ModItems.QUANTUM_CPU.get())
				.define('R', ModItems.RESONANCE_CRYSTAL.get())
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.unlockedBy("has_quantum_cpu", has(ModItems.QUANTUM_CPU.get()))
				.unlockedBy("has_quantum_battery", has(ModItems.QUANTUM_BATTERY.get()))
				.save(output);
	}

	/**
	 * An ingot cross, crystal corners and a CPU centre. Each of the two criteria unlocks it
	 * independently.
	 */
	private void accessCardRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.ACCESS_CARD.get())
				.pattern("RQR")
				.pattern("QCQ")
				.pattern("RQR")
				.define('C', ModItems.QUANTUM_CPU.get())
				.define('R', ModItems.RESONANCE_CRYSTAL.get())
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.unlockedBy("has_quantum_cpu", has(ModItems.QUANTUM_CPU.get()))
				.unlockedBy("has_resonance_crystal", has(ModItems.RESONANCE_CRYSTAL.get()))
				.save(output);
	}

	/**
	 * Uses eight distinct keys around a machine casing. Every pattern character must have a define
	 * and every define must appear in the pattern, otherwise building the recipe throws during the
	 * data run.
	 */
	private void accessTerminalRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.ACCESS_TERMINAL.get())
				.pattern("SGQ")
				.pattern("CME")
				.pattern("QBW")
				.define('S', ModItems.STELLAR_CRYSTAL.get())
				.define('G', Items.GLASS_PANE)
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('C', ModItems.QUANTUM_CPU.get())
				.define('M', ModBlocks.MACHINE_CASING.get())
				.define('E', ModItems.RESONANCE_COIL.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.unlockedBy("has_machine_casing", has(ModBlocks.MACHINE_CASING.get()))
				.unlockedBy("has_quantum_cpu", has(ModItems.QUANTUM_CPU.get()))
				.save(output);
	}

	/**
	 * Same components as the access terminal in a different arrangement, with an ingot row across
	 * the top.
	 */
	private void storageModuleRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.STORAGE_MODULE.get())
				.pattern("QQQ")
				.pattern("WMC")
				.pattern("RBS")
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('M', ModBlocks.MACHINE_CASING.get())
				.define('C', ModItems.QUANTUM_CPU.get())
				.define('R', ModItems.RESONANCE_CRYSTAL.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('S', ModItems.STELLAR_CRYSTAL.get())
				.unlockedBy("has_machine_casing", has(ModBlocks.MACHINE_CASING.get()))
				.unlockedBy("has_quantum_cpu", has(ModItems.QUANTUM_CPU.get()))
				.save(output);
	}

	/**
	 * Eight ingots around one sheet. The casing is the centre ingredient of the access terminal,
	 * storage module, fabricator and research terminal.
	 */
	private void machineCasingRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.MACHINE_CASING.get())
				.pattern("QQQ")
				.pattern("QSQ")
				.pattern("QQQ")
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('S', ModItems.QUANTUM_SHEET.get())
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.save(output);
	}

	/**
	 * Nine cobblestone give nine bricks, a one-to-one conversion done in a full grid.
	 */
	private void roughCobblestoneBricksRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.ROUGH_COBBLESTONE_BRICKS.get(), 9)
				.pattern("CCC")
				.pattern("CCC")
				.pattern("CCC")
				.define('C', Items.COBBLESTONE)
				.unlockedBy("has_cobblestone", has(Items.COBBLESTONE))
				.save(output);
	}

	/**
	 * A sheet row on top, crystals in the middle and wire at the bottom corners. Any one of the
	 * three criteria unlocks it.
	 */
	private void solarPanelRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.SOLAR_PANEL.get())
				.pattern("QQQ")
				.pattern("SRS")
				.pattern("WSW")
				.define('Q', ModItems.QUANTUM_SHEET.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('R', ModItems.RESONANCE_CRYSTAL.get())
				.define('S', ModItems.STELLAR_CRYSTAL.get())
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.unlockedBy("has_resonance_crystal", has(ModItems.RESONANCE_CRYSTAL.get()))
				.unlockedBy("has_stellar_crystal", has(ModItems.STELLAR_CRYSTAL.get()))
				.save(output);
	}

	/**
	 * Rolled sheet corners and ingot edges around a resonance coil. The frame is the centre
	 * ingredient of antiGravityDiskRecipe.
	 */
	private void diskFrameRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.DISK_FRAME.get())
				.pattern("SQS")
				.pattern("QRQ")
				.pattern("SQS")
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('S', ModItems.ROLLED_QUANTUM_SHEET.get())
				.define('R', ModItems.RESONANCE_COIL.get())
				.unlockedBy("has_rolled_quantum_sheet", has(ModItems.ROLLED_QUANTUM_SHEET.get()))
				.unlockedBy("has_resonance_coil", has(ModItems.RESONANCE_COIL.get()))
				.save(output);
	}

	/**
	 * Needs parts from six other recipes: frame, battery, wire, LED, converter, capacitor and
	 * advanced chip. That makes it one of the deepest items in the chain.
	 */
	private void antiGravityDiskRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.ANTI_GRAVITY_DISK.get())
				.pattern("OWV")
				.pattern("WFW")
				.pattern("ABL")
				.define('F', ModItems.DISK_FRAME.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('L', ModItems.LED_DIODE.get())
				.define('O', ModItems.CONVERTER.get())
				.define('A', ModItems.CAPACITOR.get())
				.define('V', ModItems.ADVANCED_CHIP.get())
				.unlockedBy("has_disk_frame", has(ModItems.DISK_FRAME.get()))
				.unlockedBy("has_advanced_chip", has(ModItems.ADVANCED_CHIP.get()))
				.save(output);
	}

	/**
	 * The bottom row uses quantum leather, which has no recipe in this class, and the two LEDs
	 * come from ledDiodeRecipe.
	 */
	private void nightVisionGogglesRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.NIGHTVISION_GOOGLES.get())
				.pattern(" W ")
				.pattern("LBL")
				.pattern("QQQ")
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('L', ModItems.LED_DIODE.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('Q', ModItems.QUANTUM_LEATHER.get())
				.unlockedBy("has_quantum_leather", has(ModItems.QUANTUM_LEATHER.get()))
				.unlockedBy("has_quantum_battery", has(ModItems.QUANTUM_BATTERY.get()))
				.save(output);
	}

	/**
	 * Sheet corners, ingot edges and a wire centre. The frame is consumed by
	 * camouflageBlockRecipe.
	 */
	private void camouflageFrameRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CAMOUFLAGE_FRAME.get())
				.pattern("EQE")
				.pattern("QWQ")
				.pattern("EQE")
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('E', ModItems.QUANTUM_SHEET.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.unlockedBy("has_quantum_wire", has(ModItems.QUANTUM_WIRE.get()))
				.save(output);
	}

	/**
	 * One frame plus one slime block yields 16 camouflage blocks.
	 */
	private void camouflageBlockRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModBlocks.CAMOUFLAGE_BLOCK.get(), 16)
				.requires(ModItems.CAMOUFLAGE_FRAME.get())
				.requires(Items.SLIME_BLOCK)
				.unlockedBy("has_camouflage_frame", has(ModItems.CAMOUFLAGE_FRAME.get()))
				.save(output);
	}

	/**
	 * Gunpowder comes from the common NeoForge tag, so any item in that tag fills the four
	 * corners. Like the collar, the recipe is saved through withConditions and stays inactive at
	 * load time whenever the landmine condition is false.
	 */
	private void landmineRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.LANDMINE.get())
				.pattern("ABA")
				.pattern("BCB")
				.pattern("ABA")
				.define('A', Tags.Items.GUNPOWDERS)
				.define('B', ModItems.QUANTUM_INGOT.get())
				.define('C', Items.HEAVY_WEIGHTED_PRESSURE_PLATE)
				.unlockedBy("has_gunpowder", has(Tags.Items.GUNPOWDERS))
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.unlockedBy("has_heavy_weighted_pressure_plate", has(Items.HEAVY_WEIGHTED_PRESSURE_PLATE))
				.save(output.withConditions(LandmineCraftingEnabledCondition.INSTANCE),
						ResourceLocation.fromNamespaceAndPath("slaves", "landmine"));
	}

	/**
	 * A machine casing in the centre, surrounded by crystals, battery, capacitor, advanced chip,
	 * wire and converter.
	 */
	private void fabricatorRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.FABRICATOR.get())
				.pattern("ZTZ")
				.pattern("BCA")
				.pattern("VWO")
				.define('C', ModBlocks.MACHINE_CASING.get())
				.define('Z', ModItems.RESONANCE_CRYSTAL.get())
				.define('T', ModItems.STELLAR_CRYSTAL.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('A', ModItems.CAPACITOR.get())
				.define('V', ModItems.ADVANCED_CHIP.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('O', ModItems.CONVERTER.get())
				.unlockedBy("has_machine_casing", has(ModBlocks.MACHINE_CASING.get()))
				.unlockedBy("has_advanced_chip", has(ModItems.ADVANCED_CHIP.get()))
				.save(output);
	}

	/**
	 * Eight sheets around one resonance crystal; it needs no casing, unlike the other machine
	 * blocks.
	 */
	private void processingInterfaceRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.PROCESSING_INTERFACE.get())
				.pattern("QQQ")
				.pattern("QRQ")
				.pattern("QQQ")
				.define('Q', ModItems.QUANTUM_SHEET.get())
				.define('R', ModItems.RESONANCE_CRYSTAL.get())
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.unlockedBy("has_resonance_crystal", has(ModItems.RESONANCE_CRYSTAL.get()))
				.save(output);
	}

	/**
	 * Built from a basic chip plus resistor, capacitor, wire and battery around a machine casing.
	 * Unlocks on the casing or on the basic chip.
	 */
	private void researchTerminalRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.RESEARCH_TERMINAL.get())
				.pattern("ITP")
				.pattern("ACW")
				.pattern("ZBZ")
				.define('C', ModBlocks.MACHINE_CASING.get())
				.define('Z', ModItems.RESONANCE_CRYSTAL.get())
				.define('T', ModItems.STELLAR_CRYSTAL.get())
				.define('I', ModItems.BASIC_CHIP.get())
				.define('P', ModItems.RESISTOR.get())
				.define('A', ModItems.CAPACITOR.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.unlockedBy("has_machine_casing", has(ModBlocks.MACHINE_CASING.get()))
				.unlockedBy("has_basic_chip", has(ModItems.BASIC_CHIP.get()))
				.save(output);
	}

	/**
	 * One sheet plus one diamond. The basic chip is the input of advancedChipRecipe and appears
	 * twice in quantumCpuRecipe.
	 */
	private void basicChipRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.BASIC_CHIP.get())
				.requires(ModItems.QUANTUM_SHEET.get())
				.requires(Items.DIAMOND)
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.save(output);
	}

	/**
	 * Upgrades one basic chip with one stellar and one resonance crystal. Being shapeless, the
	 * three can sit in any slots.
	 */
	private void advancedChipRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.ADVANCED_CHIP.get())
				.requires(ModItems.BASIC_CHIP.get())
				.requires(ModItems.STELLAR_CRYSTAL.get())
				.requires(ModItems.RESONANCE_CRYSTAL.get())
				.unlockedBy("has_basic_chip", has(ModItems.BASIC_CHIP.get()))
				.save(output);
	}

	/**
	 * A dynamo centre flanked by quantum leather, with the advanced chip, battery, converter and
	 * capacitor filling the rest.
	 */
	private void slaveMasterRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.SLAVEMASTER_9000.get())
				.pattern("EVE")
				.pattern("HDH")
				.pattern("OBA")
				.define('D', ModItems.DYNAMO.get())
				.define('H', ModItems.QUANTUM_LEATHER.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('O', ModItems.CONVERTER.get())
				.define('A', ModItems.CAPACITOR.get())
				.define('E', ModItems.QUANTUM_SHEET.get())
				.define('V', ModItems.ADVANCED_CHIP.get())
				.unlockedBy("has_dynamo", has(ModItems.DYNAMO.get()))
				.unlockedBy("has_quantum_leather", has(ModItems.QUANTUM_LEATHER.get()))
				.save(output);
	}

	/**
	 * G takes any item in the common glass pane tag. The converter at the bottom makes the LED
	 * depend on converterRecipe, and so on both crystal types.
	 */
	private void ledDiodeRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.LED_DIODE.get())
				.pattern(" G ")
				.pattern("EDE")
				.pattern("EOE")
				.define('G', Tags.Items.GLASS_PANES)
				.define('D', Items.GLOWSTONE_DUST)
				.define('O', ModItems.CONVERTER.get())
				.define('E', ModItems.QUANTUM_SHEET.get())
				.unlockedBy("has_converter", has(ModItems.CONVERTER.get()))
				.unlockedBy("has_glowstone_dust", has(Items.GLOWSTONE_DUST))
				.save(output);
	}

	/**
	 * One LED plus one sheet gives one light panel, in any slot arrangement.
	 */
	private void lightPanelRecipe(RecipeOutput output) {
		ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModBlocks.LIGHT_PANEL.get())
				.requires(ModItems.LED_DIODE.get())
				.requires(ModItems.QUANTUM_SHEET.get())
				.unlockedBy("has_led_diode", has(ModItems.LED_DIODE.get()))
				.unlockedBy("has_quantum_sheet", has(ModItems.QUANTUM_SHEET.get()))
				.save(output);
	}

	/**
	 * Stripped wire above and below a redstone centre, with rolled sheets on each side. The
	 * resistor is used in researchTerminalRecipe and quantumCpuRecipe.
	 */
	private void resistorRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.RESISTOR.get())
				.pattern(" W ")
				.pattern("SRS")
				.pattern(" W ")
				.define('S', ModItems.ROLLED_QUANTUM_SHEET.get())
				.define('R', Items.REDSTONE)
				.define('W', ModItems.STRIPPED_QUANTUM_WIRE.get())
				.unlockedBy("has_rolled_quantum_sheet", has(ModItems.ROLLED_QUANTUM_SHEET.get()))
				.unlockedBy("has_stripped_quantum_wire", has(ModItems.STRIPPED_QUANTUM_WIRE.get()))
				.save(output);
	}

	/**
	 * A stellar crystal on top and two rows of ingot, resonance crystal, ingot. The converter
	 * feeds the LED, drill, fabricator, disk and slave master recipes.
	 */
	private void converterRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CONVERTER.get())
				.pattern(" T ")
				.pattern("QZQ")
				.pattern("QZQ")
				.define('T', ModItems.STELLAR_CRYSTAL.get())
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('Z', ModItems.RESONANCE_CRYSTAL.get())
				.unlockedBy("has_stellar_crystal", has(ModItems.STELLAR_CRYSTAL.get()))
				.unlockedBy("has_resonance_crystal", has(ModItems.RESONANCE_CRYSTAL.get()))
				.save(output);
	}

	/**
	 * An asymmetric pattern; shaped recipes also match the left-right mirror, so the crystal can
	 * go in either bottom corner.
	 */
	private void dynamoRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.DYNAMO.get())
				.pattern(" E ")
				.pattern("ERE")
				.pattern("TE ")
				.define('E', ModItems.QUANTUM_SHEET.get())
				.define('R', ModItems.RESONANCE_COIL.get())
				.define('T', ModItems.STELLAR_CRYSTAL.get())
				.unlockedBy("has_resonance_coil", has(ModItems.RESONANCE_COIL.get()))
				.unlockedBy("has_stellar_crystal", has(ModItems.STELLAR_CRYSTAL.get()))
				.save(output);
	}

	/**
	 * An asymmetric pattern that is also accepted in its mirrored form. It uses four ingots and
	 * two rolled sheets per capacitor.
	 */
	private void capacitorRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.CAPACITOR.get())
				.pattern(" SQ")
				.pattern("QQ ")
				.pattern(" SQ")
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.define('S', ModItems.ROLLED_QUANTUM_SHEET.get())
				.unlockedBy("has_quantum_ingot", has(ModItems.QUANTUM_INGOT.get()))
				.unlockedBy("has_rolled_quantum_sheet", has(ModItems.ROLLED_QUANTUM_SHEET.get()))
				.save(output);
	}

	/**
	 * Two basic and three advanced chips around a sheet, with crystals and a resistor on the
	 * bottom row. The CPU is needed by the configurator, access card, terminals and miner drone.
	 */
	private void quantumCpuRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.QUANTUM_CPU.get())
				.pattern("BVB")
				.pattern("VEV")
				.pattern("ZPT")
				.define('E', ModItems.QUANTUM_SHEET.get())
				.define('V', ModItems.ADVANCED_CHIP.get())
				.define('Z', ModItems.RESONANCE_CRYSTAL.get())
				.define('T', ModItems.STELLAR_CRYSTAL.get())
				.define('P', ModItems.RESISTOR.get())
				.define('B', ModItems.BASIC_CHIP.get())
				.unlockedBy("has_advanced_chip", has(ModItems.ADVANCED_CHIP.get()))
				.unlockedBy("has_basic_chip", has(ModItems.BASIC_CHIP.get()))
				.save(output);
	}

	/**
	 * Tool-category recipe with the battery at the centre, flanked by a resonance coil and a
	 * converter.
	 */
	private void miningDrillRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.MINING_DRILL.get())
				.pattern("SWS")
				.pattern("RBC")
				.pattern(" Q ")
				.define('S', ModItems.QUANTUM_SHEET.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('R', ModItems.RESONANCE_COIL.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('C', ModItems.CONVERTER.get())
				.define('Q', ModItems.QUANTUM_INGOT.get())
				.unlockedBy("has_quantum_battery", has(ModItems.QUANTUM_BATTERY.get()))
				.unlockedBy("has_resonance_coil", has(ModItems.RESONANCE_COIL.get()))
				.save(output);
	}

	/**
	 * As in feedingTroughRecipe, the blank top row is trimmed, so the two remaining rows match at
	 * either height in the grid.
	 */
	private void minerDroneRecipe(RecipeOutput output) {
		ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.MINER_DRONE.get())
				.pattern("   ")
				.pattern("CBA")
				.pattern("SWS")
				.define('S', ModItems.QUANTUM_SHEET.get())
				.define('W', ModItems.QUANTUM_WIRE.get())
				.define('B', ModItems.QUANTUM_BATTERY.get())
				.define('C', ModItems.QUANTUM_CPU.get())
				.define('A', ModItems.ADVANCED_CHIP.get())
				.unlockedBy("has_quantum_cpu", has(ModItems.QUANTUM_CPU.get()))
				.unlockedBy("has_quantum_battery", has(ModItems.QUANTUM_BATTERY.get()))
				.save(output);
	}
}
