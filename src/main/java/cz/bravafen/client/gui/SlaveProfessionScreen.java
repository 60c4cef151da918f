package cz.bravafen.client.gui;

import cz.bravafen.menu.SlaveProfessionMenu;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/* Client GUI: render callbacks, widgets, tooltips and layout state live only on client. */
public class SlaveProfessionScreen extends AbstractContainerScreen<SlaveProfessionMenu> implements NoInventorySortScreen {
	private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
			"slaves", "textures/gui/slaves/spec/spec_menu.png");
	/**
	 * The panel is the top-left 230x212 area of a 512x512 texture sheet.
	 */
	private static final int TEXTURE_WIDTH = 230;
	private static final int PANEL_TEXTURE_HEIGHT = 212;
	private static final int TEXTURE_FILE_WIDTH = 512;
	private static final int TEXTURE_FILE_HEIGHT = 512;

	/**
	 * BUTTON_X is the margin from both side edges: the right column starts at x 230-15-91 = 124.
	 */
	private static final int BUTTON_X = 15;
	private static final int BUTTON_Y = 70;
	private static final int BUTTON_WIDTH = 91;
	private static final int BUTTON_HEIGHT = 14;
	private static final int BUTTON_GAP = 12;
	private static final int TITLE_Y = 22;
	private static final int WARNING_Y = 36;
	private static final int HEADER_TEXT_WIDTH = 206;
	private static final int LABEL_COLOR = 0xFFE6DDD2;
	private static final int WARNING_COLOR = 0xFFFF5555;

	public SlaveProfessionScreen(SlaveProfessionMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = TEXTURE_WIDTH;
		this.imageHeight = PANEL_TEXTURE_HEIGHT;
		// A y of 10000 puts the default labels far outside the panel, so they are not seen.
		this.titleLabelY = 10000;
		this.inventoryLabelY = 10000;
	}

	@Override
	protected void init() {
		super.init();
		// Re-centres the panel from the final imageWidth and imageHeight before any button
		// positions are derived from it.
		this.leftPos = (this.width - this.imageWidth) / 2;
		this.topPos = (this.height - this.imageHeight) / 2;
		int left = this.leftPos;
		int top = this.topPos;

		addProfessionButton(left + BUTTON_X, top + BUTTON_Y, SlaveProfession.FARMER);
		addProfessionButton(left + TEXTURE_WIDTH - BUTTON_X - BUTTON_WIDTH, top + BUTTON_Y, SlaveProfession.BUTCHER);
		addProfessionButton(
				left + TEXTURE_WIDTH - BUTTON_X - BUTTON_WIDTH,
				top + BUTTON_Y + BUTTON_HEIGHT + BUTTON_GAP,
				SlaveProfession.RUNNER
		);

		// The left column continues from the second row, at y 70+14+12 = 96, then 122, 148 and so
		// on in steps of 26.
		int y = top + BUTTON_Y + BUTTON_HEIGHT + BUTTON_GAP;
		for (SlaveProfession profession : SlaveProfession.values()) {
			if (profession == SlaveProfession.FARMER
					|| profession == SlaveProfession.BUTCHER
					|| profession == SlaveProfession.RUNNER) {
				continue;
			}
			addProfessionButton(left + BUTTON_X, y, profession);
			y += BUTTON_HEIGHT + BUTTON_GAP;
		}
	}

	private void addProfessionButton(int x, int y, SlaveProfession profession) {
		// The ordinal is the id the menu receives, so reordering the enum changes which profession
		// each id means.
		int buttonId = profession.ordinal();
		addRenderableWidget(new SlaveTexturedButton(
				x,
				y,
				BUTTON_WIDTH,
				BUTTON_HEIGHT,
				SlaveMessages.text(profession.translationKey()),
				() -> sendButton(buttonId)
		));
	}

	private void sendButton(int buttonId) {
		// Does nothing when no game mode is available, as happens outside a world.
		if (this.minecraft == null || this.minecraft.gameMode == null) {
			return;
		}
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.blit(
				BACKGROUND,
				this.leftPos,
				this.topPos,
				0,
				0,
				this.imageWidth,
				this.imageHeight,
				TEXTURE_FILE_WIDTH,
				TEXTURE_FILE_HEIGHT
		);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		this.renderHeaderText(graphics);
		this.renderTooltip(graphics, mouseX, mouseY);
	}

	private void renderHeaderText(GuiGraphics graphics) {
		int centerX = this.leftPos + this.imageWidth / 2;
		drawCenteredLines(graphics, SlaveMessages.text("gui.slaves.profession.title"),
				centerX, this.topPos + TITLE_Y, LABEL_COLOR);
		// The warning is stacked under the title only for REMOTE contexts; other contexts show the
		// title alone.
		if (this.menu.getContext().type() == SlaveProfessionMenu.SlaveProfessionContext.Type.REMOTE) {
			drawCenteredLines(graphics, SlaveMessages.text("gui.slaves.profession.reset_warning"),
					centerX, this.topPos + WARNING_Y, WARNING_COLOR);
		}
	}

	private void drawCenteredLines(GuiGraphics graphics, net.minecraft.network.chat.Component text,
			int centerX, int y, int color) {
		// Text is wrapped to 206 px, and each line is centred on centerX on its own, 10 px below
		// the previous line.
		List<FormattedCharSequence> lines = this.font.split(text, HEADER_TEXT_WIDTH);
		for (FormattedCharSequence line : lines) {
			int lineWidth = this.font.width(line);
			graphics.drawString(this.font, line, centerX - lineWidth / 2, y, color, false);
			y += 10;
		}
	}

}
