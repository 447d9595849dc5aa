package unnamed;

/**
 * A resource's bytes as a slice: sounds are handed to the media player through it, and course
 * data to CourseCamera.load.
 */
public final class SoundData {
    public byte[] data;
    public int offset;
    public int length;

    /**
     * The slice runs from data[offset] for length bytes; the array is held as given, not copied.
     */
    public SoundData(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
