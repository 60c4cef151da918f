/*
 * Draws the cockroach trap's screen: the panel background, a centred percentage whenever the menu
 * reports progress, and a ghost rotten-flesh hint over the bait slot. The hint is drawn after
 * super.render and before the tooltip, so it appears over the slots but under any tooltip.
 */
package cz.bravafen.client.gui;

import cz.bravafen.menu.CockroachTrapMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.recipebook.GhostRecipe;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public class CockroachTrapScreen extends AbstractContainerScreen<CockroachTrapMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/cockroach_trap/trap_menu.png");

    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;
    private static final int PROGRESS_TEXT_Y = 39;
    private static final int PROGRESS_TEXT_X_OFFSET = 1;
    /**
     * Built once and reused each frame; the ingredient position is relative to the panel, and
     * render adds leftPos and topPos to it.
     */
    private final GhostRecipe fleshGhostRecipe = new GhostRecipe();

    public CockroachTrapScreen(final CockroachTrapMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        this.imageWidth = 230;
        this.imageHeight = 188;
        // Rotten flesh drawn over the bait slot. It is shown only while slot 0 is empty.
        this.fleshGhostRecipe.addIngredient(Ingredient.of(Items.ROTTEN_FLESH), CockroachTrapMenu.BAIT_SLOT_LEFT, CockroachTrapMenu.SLOT_TOP);
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderFleshGhostIngredient(graphics, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        graphics.blit(
                BACKGROUND,
                left,
                top,
                0.0F,
                0.0F,
                this.imageWidth,
                this.imageHeight,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );
        if (this.menu.showsProgress()) {
            String progressText = this.menu.getProgressPercent() + "%";
            int textWidth = this.font.width(progressText);
            // Centres the text across the panel width, then shifts it one pixel right. Example: a
            // 17-pixel-wide "45%" gives (230 - 17) / 2 = 106 by integer division, plus 1, so the
            // text starts at left + 107.
            int textX = left + (this.imageWidth - textWidth) / 2 + PROGRESS_TEXT_X_OFFSET;
            int textY = top + PROGRESS_TEXT_Y;
            // The colour is white, and the final argument turns on a drop shadow.
            graphics.drawString(this.font, progressText, textX, textY, 0xFFFFFF, true);
        }
    }

    private void renderFleshGhostIngredient(final GuiGraphics graphics, final float partialTick) {
        // Any item in slot 0 hides the hint, so the ghost appears only while that slot is empty.
        if (!this.menu.getSlot(0).getItem().isEmpty()) {
            return;
        }
        // false marks that no large result slot is involved.
        this.fleshGhostRecipe.render(graphics, this.minecraft, this.leftPos, this.topPos, false, partialTick);
    }
}
