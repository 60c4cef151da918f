/*
 * Maps fruit blocks in the namespace held in MOD_ID to the item each one should yield, using a
 * table filled once at class initialization. The lookups test whether a block or item id is a
 * table key and turn a harvested stack into the mapped item. chop removes a mapped block without
 * vanilla drops and returns one mapped item. When an id is unknown or its target item is not
 * registered, the code leaves things unchanged or returns an empty list.
 */
package cz.bravafen.farming;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class PamHc2TreesFruitDropHelper {
    private static final String MOD_ID = "pamhc2trees";
    /**
     * Keys are always block ids in the MOD_ID namespace. Values are item ids in either that
     * namespace or minecraft. The linked map keeps insertion order, and a repeated key would
     * overwrite the earlier entry.
     */
    private static final Map<ResourceLocation, ResourceLocation> BLOCK_TO_ITEM = new LinkedHashMap<>();

    private PamHc2TreesFruitDropHelper() {
    }

    public static boolean isPamFruitBlock(BlockState state) {
        return BLOCK_TO_ITEM.containsKey(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /**
     * The item's own id is looked up among the block-id keys, so this matches only when the item
     * is registered under the same id as its block.
     */
    public static boolean isPamFruitBlockItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return BLOCK_TO_ITEM.containsKey(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * For example, a stack of 3 whose item id is MOD_ID:pamlemon becomes 3 lemonitem. The new
     * stack carries only the item and count, not the original stack's other data. An unmapped id,
     * or a mapped item that resolves to AIR, returns the input stack itself.
     */
    public static ItemStack normalizeHarvestStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return stack;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation mappedId = BLOCK_TO_ITEM.get(itemId);
        if (mappedId == null) {
            return stack;
        }

        // The item registry resolves an unknown id to its default air entry, so the AIR check is
        // what catches a target that is not installed.
        Item mappedItem = BuiltInRegistries.ITEM.get(mappedId);
        if (mappedItem == null || mappedItem == Items.AIR) {
            return stack;
        }

        return new ItemStack(mappedItem, stack.getCount());
    }

    /**
     * The id lookup happens before destroyBlock, so an unmapped block or a missing item leaves the
     * world untouched. Passing false suppresses the block's normal drops. The result is always
     * exactly one mapped item per call, whatever the block's state.
     */
    public static List<ItemStack> chop(ServerLevel level, BlockPos pos, BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        ResourceLocation itemId = BLOCK_TO_ITEM.get(blockId);
        if (itemId == null) {
            return List.of();
        }

        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null || item == Items.AIR) {
            return List.of();
        }

        level.destroyBlock(pos, false);
        return List.of(new ItemStack(item));
    }

    private static void sameMod(String blockPath, String itemPath) {
        BLOCK_TO_ITEM.put(id(MOD_ID, blockPath), id(MOD_ID, itemPath));
    }

    private static void vanillaItem(String blockPath, String itemPath) {
        BLOCK_TO_ITEM.put(id(MOD_ID, blockPath), id("minecraft", itemPath));
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    static {
        // Static initializers run in textual order, so the BLOCK_TO_ITEM field declaration must
        // stay above this block or these puts would hit a null map. vanillaItem entries yield
        // minecraft items instead of MOD_ID ones.
        sameMod("pamacorn", "acornitem");
        sameMod("pamalmond", "almonditem");
        vanillaItem("pamapple", "apple");
        sameMod("pamapricot", "apricotitem");
        sameMod("pamavocado", "avocadoitem");
        sameMod("pambanana", "bananaitem");
        sameMod("pambreadfruit", "breadfruititem");
        sameMod("pamcandlenut", "candlenutitem");
        sameMod("pamcashew", "cashewitem");
        sameMod("pamcherry", "cherryitem");
        sameMod("pamchestnut", "chestnutitem");
        sameMod("pamcinnamon", "cinnamonitem");
        sameMod("pamcoconut", "coconutitem");
        sameMod("pamdate", "dateitem");
        sameMod("pamdragonfruit", "dragonfruititem");
        sameMod("pamdurian", "durianitem");
        sameMod("pamfig", "figitem");
        sameMod("pamgooseberry", "gooseberryitem");
        sameMod("pamgrapefruit", "grapefruititem");
        sameMod("pamguava", "guavaitem");
        sameMod("pamhazelnut", "hazelnutitem");
        sameMod("pamjackfruit", "jackfruititem");
        sameMod("pamlemon", "lemonitem");
        sameMod("pamlime", "limeitem");
        sameMod("pamlychee", "lycheeitem");
        sameMod("pammaple", "maplesyrupitem");
        sameMod("pammango", "mangoitem");
        sameMod("pamnutmeg", "nutmegitem");
        sameMod("pamolive", "oliveitem");
        sameMod("pamorange", "orangeitem");
        sameMod("pampapaya", "papayaitem");
        vanillaItem("pampaperbark", "paper");
        sameMod("pampassionfruit", "passionfruititem");
        sameMod("pampawpaw", "pawpawitem");
        sameMod("pampeach", "peachitem");
        sameMod("pampear", "pearitem");
        sameMod("pampecan", "pecanitem");
        sameMod("pampeppercorn", "peppercornitem");
        sameMod("pampersimmon", "persimmonitem");
        sameMod("pampinenut", "pinenutitem");
        sameMod("pampistachio", "pistachioitem");
        sameMod("pamplum", "plumitem");
        sameMod("pampomegranate", "pomegranateitem");
        sameMod("pamrambutan", "rambutanitem");
        sameMod("pamsoursop", "soursopitem");
        vanillaItem("pamspiderweb", "string");
        sameMod("pamstarfruit", "starfruititem");
        sameMod("pamtamarind", "tamarinditem");
        sameMod("pamvanillabean", "vanillabeanitem");
        sameMod("pamwalnut", "walnutitem");
    }
}
