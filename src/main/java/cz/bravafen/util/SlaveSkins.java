/*
 * Holds the fixed lists of male and female skin ids and picks random ones. It maps any id to a
 * texture path, falling back to DEFAULT for null, blank or unknown ids.
 */
package cz.bravafen.util;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class SlaveSkins {
    public static final String DEFAULT = "male/m_slave1";

    private static final String[] MALE = {
            "male/m_slave1",
            "male/m_slave2",
            "male/m_slave3",
            "male/m_slave4",
            "male/m_slave5",
            "male/m_slave6"
    };
    private static final String[] FEMALE = {
            "female/f_slave1",
            "female/f_slave2",
            "female/f_slave3",
            "female/f_slave4",
            "female/f_slave5"
    };

    private SlaveSkins() {
    }

    public static String randomMale(final RandomSource random) {
        return MALE[random.nextInt(MALE.length)];
    }

    public static String randomFemale(final RandomSource random) {
        return FEMALE[random.nextInt(FEMALE.length)];
    }

    /**
     * Returns the matching constant from the lists, not the argument, so only listed ids reach
     * texture.
     */
    public static String normalize(final @Nullable String skinId) {
        if (skinId == null || skinId.isBlank()) {
            return DEFAULT;
        }
        for (final String id : MALE) {
            if (id.equals(skinId)) {
                return id;
            }
        }
        for (final String id : FEMALE) {
            if (id.equals(skinId)) {
                return id;
            }
        }
        return DEFAULT;
    }

    public static boolean isFemale(final @Nullable String skinId) {
        // Looks only at the prefix of the raw id, without normalizing it first.
        return skinId != null && skinId.startsWith("female/");
    }

    public static ResourceLocation texture(final @Nullable String skinId) {
        final String id = normalize(skinId);
        // For example, "female/f_slave2" gives slaves:textures/entity/female/f_slave2.png.
        return ResourceLocation.fromNamespaceAndPath("slaves", "textures/entity/" + id + ".png");
    }
}
