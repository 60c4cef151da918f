/*
 * Lists the animal kinds a butcher worker handles, each tied to an entity class and the feed items
 * it accepts. fromEntity maps a live entity to its kind, acceptsFeed and feedItems say what can
 * feed it, and createDrops builds its loot through AnimalButcherHelper with a yield multiplier.
 * RIFT_GRAZER is the only kind whose feed is not stored in the constant; it is resolved from the
 * mod item registry each time it is needed.
 */
package cz.bravafen.farming;

import cz.bravafen.entity.RiftGrazerEntity;
import cz.bravafen.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum ButcherAnimalKind {
    SHEEP(Sheep.class, Items.WHEAT),
    COW(Cow.class, Items.WHEAT),
    MOOSHROOM(MushroomCow.class, Items.WHEAT),
    GOAT(Goat.class, Items.WHEAT),
    CHICKEN(Chicken.class, Items.WHEAT_SEEDS),
    PIG(Pig.class, Items.CARROT, Items.POTATO, Items.BEETROOT),
    RABBIT(Rabbit.class, Items.CARROT, Items.GOLDEN_CARROT, Items.DANDELION),
    LLAMA(Llama.class, Items.HAY_BLOCK),
    HORSE(Horse.class, Items.GOLDEN_CARROT, Items.GOLDEN_APPLE),
    DONKEY(Donkey.class, Items.GOLDEN_CARROT, Items.GOLDEN_APPLE),
    /**
     * Built with no feed items, so the stored array is empty; feedItems and acceptsFeed
     * special-case this kind.
     */
    RIFT_GRAZER(RiftGrazerEntity.class);

    private final Class<? extends LivingEntity> entityType;
    private final Item[] feedItems;

    ButcherAnimalKind(Class<? extends LivingEntity> entityType, Item... feedItems) {
        this.entityType = entityType;
        this.feedItems = feedItems;
    }

    public Class<? extends LivingEntity> entityType() {
        return entityType;
    }

    /**
     * For RIFT_GRAZER a new single-item array is built on every call from the registry entry, so
     * the constant never reads the registry while the enum class loads.
     */
    public Item[] feedItems() {
        if (this == RIFT_GRAZER) {
            return new Item[]{ModItems.RIFT_BERRY.get()};
        }
        return feedItems;
    }

    /**
     * An empty stack is rejected first, so an empty hand never counts as feed for any kind.
     */
    public boolean acceptsFeed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (this == RIFT_GRAZER) {
            return stack.is(ModItems.RIFT_BERRY.get());
        }
        for (Item feed : feedItems) {
            if (stack.is(feed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests run in order and the first match wins. A subtype such as MushroomCow must be tested
     * before a type it extends, such as Cow, or it would be mapped to the broader kind. Returns
     * null for entities that are not butchered.
     */
    @Nullable
    public static ButcherAnimalKind fromEntity(LivingEntity entity) {
        if (entity instanceof RiftGrazerEntity) {
            return RIFT_GRAZER;
        }
        if (entity instanceof MushroomCow) {
            return MOOSHROOM;
        }
        if (entity instanceof Donkey) {
            return DONKEY;
        }
        if (entity instanceof Horse) {
            return HORSE;
        }
        if (entity instanceof Llama) {
            return LLAMA;
        }
        if (entity instanceof Goat) {
            return GOAT;
        }
        if (entity instanceof Sheep) {
            return SHEEP;
        }
        if (entity instanceof Cow) {
            return COW;
        }
        if (entity instanceof Chicken) {
            return CHICKEN;
        }
        if (entity instanceof Pig) {
            return PIG;
        }
        if (entity instanceof Rabbit) {
            return RABBIT;
        }
        return null;
    }

    /**
     * The entity must be of this kind's type, since SHEEP casts it to Sheep. Kinds that use a
     * random source take it from the entity itself.
     */
    public List<ItemStack> createDrops(LivingEntity entity, double yieldMultiplier) {
        return switch (this) {
            case SHEEP -> AnimalButcherHelper.sheepDrops((Sheep) entity, yieldMultiplier);
            case COW, MOOSHROOM -> AnimalButcherHelper.beefDrops(entity.getRandom(), yieldMultiplier);
            case GOAT -> AnimalButcherHelper.muttonDrops(entity.getRandom(), 1, 2, yieldMultiplier);
            // Chicken and rift grazer drops are a fixed single item and ignore yieldMultiplier.
            case CHICKEN -> List.of(new ItemStack(Items.CHICKEN));
            case PIG -> AnimalButcherHelper.porkDrops(entity.getRandom(), yieldMultiplier);
            case RABBIT -> AnimalButcherHelper.rabbitDrops(entity.getRandom(), yieldMultiplier);
            // Llama, horse and donkey share one leather drop call with arguments 0 and 2.
            case LLAMA, HORSE, DONKEY ->
                    AnimalButcherHelper.leatherDrops(entity.getRandom(), 0, 2, yieldMultiplier);
            case RIFT_GRAZER -> List.of(new ItemStack(ModItems.QUANTUM_LEATHER.get()));
        };
    }
}
