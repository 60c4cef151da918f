/*
 * Shows a recipe preview from the menu's variant list, one variant at a time, picked by a
 * client-side index that the two arrow buttons cycle with wraparound. The scan button sends a
 * ResearchUnlockPayload carrying the container id and the current index, and changes no screen
 * state itself. Scanning, unlocked and seconds-remaining state are all read back from the menu.
 * Each frame, render first decides whether the scan button is shown, then draws the background,
 * widgets, labels, the 3x3 ingredient grid and the result, and tooltips last. renderLabels and
 * renderRecipePreview reset the index to zero whenever the variant list has shrunk below it.
 */
package cz.bravafen.client.gui;

import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.craft.RecipeVariantPreview;
import cz.bravafen.menu.ResearchTerminalMenu;
import cz.bravafen.network.payload.ResearchUnlockPayload;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Terminal screen showing one recipe variant at a time and starting its unlock scan with a button.
 */
/* Client GUI: render callbacks, widgets, tooltips and layout state live only on client. */
public class ResearchTerminalScreen extends AbstractContainerScreen<ResearchTerminalMenu> {
	private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/research/research_terminal_menu.png"
	);
	private static final ResourceLocation ARROW_LEFT = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/research/widget/research_arrow_left.png"
	);
	private static final ResourceLocation ARROW_LEFT_HOVER = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/research/widget/research_arrow_left_hover.png"
	);
	private static final ResourceLocation ARROW_RIGHT = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/research/widget/research_arrow_right.png"
	);
	private static final ResourceLocation ARROW_RIGHT_HOVER = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/research/widget/research_arrow_right_hover.png"
	);
	private static final ResourceLocation UNLOCK = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/buttons/button.png"
	);
	private static final ResourceLocation UNLOCK_HOVER = ResourceLocation.fromNamespaceAndPath(
			"slaves",
			"textures/gui/research_fabricator/buttons/button_hover.png"
	);

	/**
	 * The background sheet is treated as 256x256, so blit maps the 178x224 panel one-to-one from
	 * its top-left corner.
	 */
	private static final int TEXTURE_SIZE = 256;
	/**
	 * Offset of the top-left ingredient cell inside the panel; the following cells step by 18 px
	 * in each direction.
	 */
	private static final int GRID_LEFT = 16;
	private static final int GRID_TOP = 50;
	/**
	 * Offset of the result cell, which uses the same 18 px cell size as the grid.
	 */
	private static final int RESULT_LEFT = 110;
	private static final int RESULT_TOP = 66;

	/**
	 * Index into menu.getVariants(), starting at 0; the list can shrink under it, so every reader
	 * checks the range first.
	 */
	private int variantIndex;
	/**
	 * Kept so its visible and active flags can be toggled; it is null before init, which
	 * updateScanButtonVisibility checks for.
	 */
	private TextureButton scanButton;

	public ResearchTerminalScreen(ResearchTerminalMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 178;
		this.imageHeight = 224;
		// The inventory label sits 94 px above the bottom edge, at y 130.
		this.inventoryLabelY = this.imageHeight - 94;
		this.titleLabelY = 6;
	}

	@Override
	protected void init() {
		super.init();

		// Both arrows share row y+118 (left at x 8, right at x 150) and have empty labels, so
		// TextureButton draws only their texture.
		this.addRenderableWidget(new TextureButton(
				this.leftPos + 8,
				this.topPos + 118,
				18,
				14,
				ARROW_LEFT,
				ARROW_LEFT_HOVER,
				Component.empty(),
				() -> cycleVariant(-1)
		));
		this.addRenderableWidget(new TextureButton(
				this.leftPos + 150,
				this.topPos + 118,
				18,
				14,
				ARROW_RIGHT,
				ARROW_RIGHT_HOVER,
				Component.empty(),
				() -> cycleVariant(1)
		));

		// The scan button is at least 48 px wide and otherwise the label width plus 6 px per side;
		// e.g. a 50 px label gives 62, centred at x (178-62)/2 = 58.
		Component scanLabel = SlaveMessages.text("gui.slaves.research_terminal.scan_button");
		int scanWidth = Math.max(48, this.font.width(scanLabel) + 12);
		int scanX = this.leftPos + (this.imageWidth - scanWidth) / 2;
		this.scanButton = this.addRenderableWidget(new TextureButton(
				scanX,
				this.topPos + 118,
				scanWidth,
				14,
				UNLOCK,
				UNLOCK_HOVER,
				scanLabel,
				this::unlockCurrent
		));
		// Sets the initial visibility before the first frame, since the button was null during any
		// earlier calls.
		updateScanButtonVisibility();
	}

	/**
	 * While a scan runs the arrows do nothing, so the shown variant cannot change mid-scan.
	 */
	private void cycleVariant(int delta) {
		if (this.menu.isClientScanning()) {
			return;
		}
		List<RecipeVariantPreview> variants = this.menu.getVariants();
		// With no variants the index is pinned to 0, so it is valid once variants appear.
		if (variants.isEmpty()) {
			this.variantIndex = 0;
			this.updateScanButtonVisibility();
			return;
		}
		int size = variants.size();
		// floorMod wraps in both directions; e.g. index 0, delta -1, size 4 gives 3, where % would
		// give -1.
		this.variantIndex = Math.floorMod(this.variantIndex + delta, size);
		this.updateScanButtonVisibility();
	}

	/**
	 * No packet is sent while scanning, for an already unlocked variant or for an out-of-range
	 * index, so repeated clicks do not queue duplicate requests.
	 */
	private void unlockCurrent() {
		if (this.menu.isClientScanning() || this.isCurrentVariantUnlocked()) {
			return;
		}
		List<RecipeVariantPreview> variants = this.menu.getVariants();
		if (variants.isEmpty() || this.variantIndex < 0 || this.variantIndex >= variants.size()) {
			return;
		}
		PacketDistributor.sendToServer(new ResearchUnlockPayload(this.menu.containerId, this.variantIndex));
	}

	/**
	 * Returns false for an empty list or a bad index; updateScanButtonVisibility then still hides
	 * the button through its own empty-list check.
	 */
	private boolean isCurrentVariantUnlocked() {
		List<RecipeVariantPreview> variants = this.menu.getVariants();
		if (variants.isEmpty() || this.variantIndex < 0 || this.variantIndex >= variants.size()) {
			return false;
		}
		return this.menu.isClientRecipeUnlocked(variants.get(this.variantIndex).recipeId());
	}

	private void updateScanButtonVisibility() {
		if (this.scanButton == null) {
			return;
		}
		// The button shows only when idle, with variants present and the current one still locked.
		boolean show = !this.menu.isClientScanning()
				&& !this.menu.getVariants().isEmpty()
				&& !isCurrentVariantUnlocked();
		// visible and active are set together so a hidden button can neither be clicked nor render
		// as enabled.
		this.scanButton.visible = show;
		this.scanButton.active = show;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Recomputed every frame because scanning and unlock state come from the menu and can
		// change without any input on this screen.
		updateScanButtonVisibility();
		super.render(graphics, mouseX, mouseY, partialTick);
		// Drawn after super.render so items sit above the background and widgets; tooltips come
		// last so they overlay everything.
		this.renderRecipePreview(graphics, mouseX, mouseY);
		this.renderTooltip(graphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, TEXTURE_SIZE, TEXTURE_SIZE);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// The countdown and the cost or completed line below share the spot at x centre+10, y 98;
		// only one of them is drawn at a time.
		if (this.menu.isClientScanning()) {
			graphics.drawCenteredString(
					this.font,
					SlaveMessages.text(
							"gui.slaves.research_terminal.scan_time",
							this.menu.getClientSecondsRemaining()
					),
					this.imageWidth / 2 + 10,
					98,
					0xFFE0C040
			);
		}

		List<RecipeVariantPreview> variants = this.menu.getVariants();
		// An empty list shows "no recipes" only when idle; during a scan it draws nothing more.
		if (variants.isEmpty() && !this.menu.isClientScanning()) {
			graphics.drawString(this.font, SlaveMessages.text("gui.slaves.research_terminal.no_recipes"), this.imageWidth / 2 - 3, 96, 0xFF808080, false);
			return;
		}
		if (variants.isEmpty()) {
			return;
		}
		// Resets the index when the list has shrunk below it, before it is used with get.
		if (this.variantIndex >= variants.size()) {
			this.variantIndex = 0;
		}
		RecipeVariantPreview current = variants.get(this.variantIndex);

		// The counter is 1-based; e.g. index 2 of 5 variants reads "3 / 5".
		graphics.drawCenteredString(this.font, (this.variantIndex + 1) + " / " + variants.size(), this.imageWidth / 2, 46, 0xFFE0E0E0);

		if (!this.menu.isClientScanning()) {
			if (this.menu.isClientRecipeUnlocked(current.recipeId())) {
				graphics.drawCenteredString(this.font, SlaveMessages.text("gui.slaves.research_terminal.completed"), this.imageWidth / 2 + 10, 98, 0xFF70C070);
			} else {
				// Cost = max(1, filled slots) × SECONDS_PER_INGREDIENT; e.g. 4 non-empty slots
				// give 4 units, and a recipe with no filled slots still costs 1.
				int ingredients = (int) current.ingredientSlots().stream().filter(options -> !options.isEmpty()).count();
				int seconds = Math.max(1, ingredients) * ResearchTerminalBlockEntity.SECONDS_PER_INGREDIENT;
				graphics.drawCenteredString(this.font, SlaveMessages.text("gui.slaves.research_terminal.scan_cost", seconds), this.imageWidth / 2 + 10, 98, 0xFFA0A0A0);
			}
		}
	}

	private void renderRecipePreview(GuiGraphics graphics, int mouseX, int mouseY) {
		List<RecipeVariantPreview> variants = this.menu.getVariants();
		if (variants.isEmpty()) {
			return;
		}
		if (this.variantIndex >= variants.size()) {
			this.variantIndex = 0;
		}
		RecipeVariantPreview preview = variants.get(this.variantIndex);
		// Game time drives the ingredient cycling; with no client instance the tick count is 0, so
		// the first option of each slot is shown.
		long ticks = this.minecraft == null ? 0L : this.minecraft.level.getGameTime();

		List<List<ItemStack>> slots = preview.ingredientSlots();
		// At most nine slots are drawn; extra entries are ignored.
		for (int i = 0; i < 9 && i < slots.size(); i++) {
			List<ItemStack> options = slots.get(i);
			if (options.isEmpty()) {
				continue;
			}
			// Each slot switches to its next option every 20 ticks; e.g. tick 130 with 3 options
			// gives 130/20 = 6, 6 % 3 = 0, so the first option.
			ItemStack stack = options.get((int) ((ticks / 20L) % options.size()));
			// Slot i maps to column i%3 and row i/3; e.g. i = 5 gives column 2, row 1, at panel
			// offset (52, 68).
			int col = i % 3;
			int row = i / 3;
			int x = this.leftPos + GRID_LEFT + col * 18;
			int y = this.topPos + GRID_TOP + row * 18;
			// The item is inset 1 px in its 18 px cell, while the hover test below covers the full
			// cell.
			graphics.renderItem(stack, x + 1, y + 1);
			graphics.renderItemDecorations(this.font, stack, x + 1, y + 1);
			if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
				graphics.renderTooltip(this.font, stack, mouseX, mouseY);
			}
		}

		ItemStack result = preview.result();
		int rx = this.leftPos + RESULT_LEFT;
		int ry = this.topPos + RESULT_TOP;
		graphics.renderItem(result, rx + 1, ry + 1);
		graphics.renderItemDecorations(this.font, result, rx + 1, ry + 1);
		if (mouseX >= rx && mouseX < rx + 18 && mouseY >= ry && mouseY < ry + 18) {
			graphics.renderTooltip(this.font, result, mouseX, mouseY);
		}
	}

	/**
	 * Button that swaps to its hover texture when hovered or focused and draws its whole texture
	 * at the button's own size. It centres its label assuming 8 px glyphs, greys it when inactive
	 * and skips it when the text is empty.
	 */
	private static final class TextureButton extends AbstractButton {
		private final ResourceLocation texture;
		private final ResourceLocation hoverTexture;
		private final Runnable action;

		private TextureButton(int x, int y, int width, int height, ResourceLocation texture, ResourceLocation hoverTexture, Component message, Runnable action) {
			super(x, y, width, height, message);
			this.texture = texture;
			this.hoverTexture = hoverTexture;
			this.action = action;
		}

		@Override
		public void onPress() {
			this.action.run();
		}

		@Override
		protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			ResourceLocation tex = this.isHoveredOrFocused() ? this.hoverTexture : this.texture;
			graphics.blit(tex, this.getX(), this.getY(), 0, 0, this.width, this.height, this.width, this.height);

			if (!this.getMessage().getString().isEmpty()) {
				graphics.drawCenteredString(
						Minecraft.getInstance().font,
						this.getMessage(),
						this.getX() + this.width / 2,
						this.getY() + (this.height - 8) / 2,
						this.active ? 0xFFE0E0E0 : 0xFF808080
				);
			}
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			this.defaultButtonNarrationText(output);
		}
	}
}
