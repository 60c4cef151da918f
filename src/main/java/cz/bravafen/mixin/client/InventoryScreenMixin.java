/*
 * Appends to the inventory screen's background rendering a frame texture, drawn only when the open
 * menu holds an anti-gravity disk equip slot.
 */
package cz.bravafen.mixin.client;

import cz.bravafen.item.AntiGravityDiskEquipSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin {

	private static final ResourceLocation SLOT_FRAME_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/custom_inventory_slot/custom_inventory_slots.png");

	@Inject(method = "renderBg", at = @At("TAIL"))
	private void slaves$renderCustomInventorySlotBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
		InventoryScreen self = (InventoryScreen) (Object) this;
		for (Slot slot : self.getMenu().slots) {
			if (slot instanceof AntiGravityDiskEquipSlot) {
				// Placed relative to the GUI origin, not to the slot: with guiLeft 100 and guiTop
				// 50, the 64x32 frame is drawn at (134, 16), above the panel.
				int x = self.getGuiLeft() + 34;
				int y = self.getGuiTop() - 34;
				graphics.blit(SLOT_FRAME_TEXTURE, x, y, 0.0f, 0.0f, 64, 32, 64, 32);
				// Stops at the first match, so the frame is drawn once however many such slots
				// exist.
				return;
			}
		}
	}
}
