// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Hands and armour live in the inventory. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public GameProfile getGameProfile() { return gameProfile; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();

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
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
                else inventory.offhand.set(0, stack);
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> { }
        }
    }
}
