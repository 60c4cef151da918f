/*
 * Per-side I/O mode of an energy orb, cycled by `next` and shown in its tooltip colour.
 */
package cz.bravafen.energy;

import net.minecraft.network.chat.TextColor;

public enum EnergyOrbSideMode {
	INPUT,
	OUTPUT,
	DISABLED;

	/**
	 * Cycles INPUT, OUTPUT, DISABLED, then back to INPUT.
	 */
	public EnergyOrbSideMode next() {
		return switch (this) {
			case INPUT -> OUTPUT;
			case OUTPUT -> DISABLED;
			case DISABLED -> INPUT;
		};
	}

	public TextColor tooltipColor() {
		return switch (this) {
			case INPUT -> TextColor.fromRgb(0x4F8812);
			case OUTPUT -> TextColor.fromRgb(0x2F1A8B);
			case DISABLED -> TextColor.fromRgb(0x8F1024);
		};
	}
}
