// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    public static final int BUCKET_VOLUME = 1000;
    private final String descriptionId;

    public FluidType(Properties properties) { this.descriptionId = properties.descriptionId; }

    public String getDescriptionId() { return descriptionId; }

    public String getDescriptionId(FluidStack stack) { return getDescriptionId(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getDescription(FluidStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public static final class Properties {
        /**
         * When descriptionId is never set, every fluid type here shares this fixed id, while
         * NeoForge derives one from the type's registry name.
         */
        private String descriptionId = "fluid_type.unknown";

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }
    }
}
