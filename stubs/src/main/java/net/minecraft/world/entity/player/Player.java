// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Hands and armour live in the inventory; the open menu is containerMenu (the inventory menu when none is open). */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() { }
    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    public void displayClientMessage(Component message, boolean actionBar) { }
    public void closeContainer() { containerMenu = inventoryMenu; }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    public boolean canInteractWithBlock(BlockPos pos, double extraRange) { double range = blockInteractionRange() + extraRange; return new AABB(pos).distanceToSqr(getEyePosition()) < range * range; }
    public boolean mayBuild() { return abilities.mayBuild; }

    /** Adventure and spectator players can't change blocks; the others can. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        if (!gameType.isBlockPlacingRestricted()) return false;
        // Ignores the held item, unlike the game, where an adventure player may still break a
        // block that the main-hand item is marked to break.
        return gameType == GameType.SPECTATOR || !mayBuild();
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) item.setThrower(this);
        // Ignores throwRandomly and adds no spread, unlike the game, which throws in a random
        // direction when it is set and jitters the look-based throw otherwise.
        Vec3 look = getLookAngle().scale(0.3);
        item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Stores the stack without the equip handling the game runs, such as the equip sound and
        // game event.
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
                else inventory.offhand.set(0, stack);
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> { }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves only inventory, selected slot and experience, unlike the game, which also writes
        // food, abilities, score and ender chest contents.
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setUUID(gameProfile.getId());
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
    }
}
