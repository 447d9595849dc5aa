package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The one resource manager: images, fonts, sounds and course data by id, loaded in batches a
 * few per frame; the string table; and the RMS records "a" (settings), "b" (scores and unlocks)
 * and "c" (the saved round), one record each.
 */
public final class Resources {

    /** One string of the table, 0-terminated. */
    public static final class Text {
        public byte[] text;

        Text(byte[] text) {
            this.text = text;
        }
    }

    public static Text[] strings = new Text[0];

    /** 1 while a batch loads, 2 once it is loaded, 4 when a resume interrupted it. */
    public int loadState;
    /** 3 picks the wide header image. */
    public int displayMode;

    private String folder;
    private int bufferSize;
    private final Hashtable images = new Hashtable();
    private final Hashtable data = new Hashtable();
    private final Vector queue = new Vector();
    private int queued;
    private int loaded;

    public void init(int version, int maxIds, int bufferSize, String folder) {
        // The leading slash makes resource names absolute from the root of the application's
        // resources.
        this.folder = "/" + folder + "/";
        this.bufferSize = bufferSize;
        images.clear();
        data.clear();
        queue.removeAllElements();
        loadState = 0;
    }

    /** Starts a new batch with these ids. */
    public void beginGroup(long[] ids) {
        // The counters reset, so progress counts only this batch.
        queue.removeAllElements();
        queued = 0;
        loaded = 0;
        loadGroup(ids);
    }

    /** Appends ids to the running batch. */
    public void loadGroup(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            queue.addElement(new Long(ids[i]));
            queued++;
        }
        // An empty id list still sets 1, and the next tick turns it into 2.
        loadState = 1;
    }

    /** Loads the next id of the batch; the frame loop calls it once a frame. */
    public void tick() {
        if (loadState != 1) {
            return;
        }
        if (queue.isEmpty()) {
            loadState = 2;
            return;
        }
        // Ids load in the order they were queued, one per tick.
        long id = ((Long) queue.elementAt(0)).longValue();
        queue.removeElementAt(0);
        fetch(id);
        loaded++;
        if (queue.isEmpty()) {
            loadState = 2;
        }
    }

    /** Loading progress of the batch, 0..100. */
    public int progress() {
        // An empty batch reports 100. For example, 3 of 8 loaded gives 37.
        return queued == 0 ? 100 : loaded * 100 / queued;
    }

    public void unloadGroup(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            releaseImage(ids[i]);
        }
    }

    public void releaseImage(long id) {
        Long key = new Long(id);
        images.remove(key);
        data.remove(key);
    }

    /**
     * The image with this id, a bitmap font's glyph strip too, or null until its batch has loaded
     * it.
     */
    public Image loadImage(long id) {
        return (Image) images.get(new Long(id));
    }

    /** The bytes of a sound or course resource, read now if no batch has. */
    public SoundData getData(long id) {
        SoundData found = (SoundData) data.get(new Long(id));
        if (found == null) {
            fetch(id);
            found = (SoundData) data.get(new Long(id));
        }
        return found;
    }

    private void fetch(long id) {
        Long key = new Long(id);
        // An id that is already held is not read again.
        if (images.containsKey(key) || data.containsKey(key)) {
            return;
        }
        try {
            // .png is tried first, then .mid, then .txt. The first one found wins, and a .png goes
            // to images.
            byte[] bytes = read(folder + id + ".png");
            if (bytes != null) {
                images.put(key, Image.createImage(bytes, 0, bytes.length));
                return;
            }
            bytes = read(folder + id + ".mid");
            if (bytes == null) {
                bytes = read(folder + id + ".txt");
            }
            if (bytes != null) {
                data.put(key, new SoundData(bytes, 0, bytes.length));
            }
        } catch (Exception e) {
            // A resource that can't be read stays absent.
        }
    }

    private byte[] read(String name) throws java.io.IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int n;
        // bufferSize must be above 0. With 0, read returns 0 and the result is empty.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Loads the string table: count lines of data/strings.txt, each kept as 0-terminated bytes.
     */
    public static void loadStrings(int count, int longestId, int language, int variant) {
        strings = new Text[count];
        byte[] all = null;
        try {
            // This reads through imageLoader, so it must have been set up first. With no file,
            // every entry is just the terminator.
            all = GameBase.imageLoader.read(GameBase.imageLoader.folder + "strings.txt");
        } catch (Exception e) {
        }
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = start;
            while (all != null && end < all.length && all[end] != '\n') {
                end++;
            }
            int stop = end;
            // A trailing '\r' is dropped, so CRLF line ends work too.
            if (stop > start && all[stop - 1] == '\r') {
                stop--;
            }
            // The extra byte stays 0 as the terminator.
            byte[] text = new byte[Math.max(stop - start, 0) + 1];
            if (stop > start) {
                System.arraycopy(all, start, text, 0, stop - start);
            }
            strings[i] = new Text(text);
            // Past the end of the file, the remaining entries come out empty.
            start = end + 1;
        }
    }

    /** The record's bytes, or null when it does not exist. */
    public static byte[] loadRecord(String name) {
        javax.microedition.rms.RecordStore store = null;
        try {
            // false means a missing store is not created. Opening it throws, and the result is
            // null.
            store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            javax.microedition.rms.RecordEnumeration records = store.enumerateRecords(null, null, false);
            // Each store holds one record, so the first one the enumeration gives is the record.
            return records.hasNextElement() ? records.nextRecord() : null;
        } catch (Exception e) {
            return null;
        } finally {
            // The store is closed on every path, including the return above.
            close(store);
        }
    }

    public void saveRecord(String name, byte[] bytes) {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            javax.microedition.rms.RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                // The existing record is overwritten rather than added to, so the store keeps one
                // record.
                store.setRecord(records.nextRecordId(), bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            // The record keeps its old bytes.
        } finally {
            close(store);
        }
    }

    public static void deleteRecord(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // Nothing to delete.
        }
    }

    /** True when the record exists. */
    public static boolean hasRecord(String name) {
        // listRecordStores gives null when the MIDlet has no stores, which is why the loop checks
        // for it.
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void close(javax.microedition.rms.RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
