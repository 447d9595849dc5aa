package unnamed;

/**
 * Resource id lists, one per load batch. Files are data/<id>.png (images and bitmap fonts),
 * data/<id>.mid (sounds) and data/<id>.txt (course holes). A course list is indexed by hole
 * 1..9; its entry 0 is the world's tile sheet.
 */
public final class SpriteIds {
    public static final long[] splashImages = {1L, 2L};
    public static final long[] introAssets = {74L};
    public static final long[] baseAssets = {3L, 4L};
    public static final long[] fontAssets = {89L, 90L, 92L, 93L, 94L};
    public static final long[] menuAssets = {5L, 6L, 91L};
    public static final long[] hudAssets = {9L, 11L, 13L, 14L};
    public static final long[] playerAssets = {10L, 12L};
    public static final long[] effectAssets = {7L, 8L};
    /**
     * Nine sound ids, each read as data/<id>.mid and handed over as a SoundData slice.
     */
    public static final long[] soundAssets = {75L, 76L, 77L, 78L, 79L, 80L, 81L, 82L, 83L};
    public static final long[] extraAssets = {28L, 29L};

    public static final long[] world0Assets = {42L, 43L, 44L, 25L};
    public static final long[] world1Assets = {55L, 56L, 57L, 58L};
    public static final long[] world2Assets = {69L, 70L, 71L, 72L, 73L};
    /**
     * Indexed by hole number: entry 0 is the world's tile sheet and entries 1..9 are holes 1..9,
     * so each course list needs exactly ten ids.
     */
    public static final long[] world0Courses = {45L, 46L, 47L, 48L, 49L, 50L, 51L, 52L, 53L, 54L};
    public static final long[] world1Courses = {59L, 60L, 61L, 62L, 63L, 64L, 65L, 66L, 67L, 68L};
    public static final long[] world2Courses = {104L, 105L, 106L, 107L, 108L, 109L, 110L, 111L, 112L, 113L};

    public static final long[] courseSprites = {16L, 19L, 20L, 21L, 22L, 23L, 24L, 26L, 27L, 30L, 88L};
    public static final long[] hudSprites = {9L};
    public static final long[] ballSprite0 = {84L, 85L, 86L, 87L};
    public static final long[] ballSprite1 = {95L, 96L, 97L, 98L, 99L};
    public static final long[] ballSprite2 = {100L, 101L, 102L, 103L};

    private SpriteIds() {
    }
}
