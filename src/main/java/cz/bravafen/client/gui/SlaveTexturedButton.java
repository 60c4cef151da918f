/*
 * Button that stretches a single 70x14 texture to whatever size it is given, using a hover variant
 * when hovered or focused. It centres its label in light grey when active and darker grey when
 * inactive, and its press runs the supplied Runnable.
 */
package cz.bravafen.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Simple textured button for the slave profession screen.
 */
/* Client GUI: render callbacks, widgets, tooltips and layout state live only on client. */
public class SlaveTexturedButton extends AbstractButton {
	private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves",
			"textures/gui/slaves/buttons/button.png");
	private static final ResourceLocation BUTTON_HOVER_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves",
			"textures/gui/slaves/buttons/button_hover.png");
	/**
	 * The source texture is 70x14; blit scales the whole image to the button size, so a 91 px
	 * button stretches it horizontally.
	 */
	private static final int TEXTURE_WIDTH = 70;
	private static final int TEXTURE_HEIGHT = 14;

	private final Runnable onPress;

	public SlaveTexturedButton(int x, int y, int width, int height, Component message, Runnable onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	@Override
	public void onPress() {
		this.onPress.run();
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Hidden buttons draw nothing, neither texture nor label.
		if (!this.visible) {
			return;
		}
		ResourceLocation texture = this.isHoveredOrFocused() ? BUTTON_HOVER_TEXTURE : BUTTON_TEXTURE;
		graphics.blit(texture, this.getX(), this.getY(), this.width, this.height, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT,
				TEXTURE_WIDTH, TEXTURE_HEIGHT);

		int textColor = this.active ? 0xFFE0E0E0 : 0xFF808080;
		// The label's vertical position assumes 8 px glyphs; e.g. with a height of 14 it is drawn
		// 3 px below the top.
		graphics.drawCenteredString(Minecraft.getInstance().font, this.getMessage(),
				this.getX() + this.width / 2,
				this.getY() + (this.height - 8) / 2,
				textColor);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		this.defaultButtonNarrationText(output);
	}

}
