package quadetra.android.app.view.avatar;

/**
 * Picks the look of text avatars.
 */
public final class TextAvatarFactory {

    /** Gives each key a fixed colour from a small palette, so the same name always gets the same colour. */
    public static final class ColorGenerator {
        private static final int[] COLORS = {
                0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
                0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
                0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
        };

        public static int getColor(Object key) {
            return COLORS[Math.abs(key.hashCode() % COLORS.length)];
        }
    }
}
