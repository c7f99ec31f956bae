/*
 * Turns key-pad digit sequences into word suggestions from a dictionary stored as numbered
 * resources, working on a low-priority background thread. loadDictionary reads header resource 64,
 * which holds the version, key mode, prefix limit, sizes and character tables. Each pass of run
 * calls decodeCurrent, which loads the data resource named by the first two digits, reads the
 * index slice for the next one or two digits, and has searchMatches walk every group twice,
 * sending matching words to the canvas. addDigit and signalUpdate wake the thread and set
 * restartRequested, which aborts a pass in progress, and shutdown ends the loop. All state is
 * static and shared with WordListCanvas.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

public class DictionaryDecoder extends Thread {
    private static boolean running = true;
    private static boolean ready = false;
    protected static boolean restartRequested = false;
    protected static boolean cancelled = false;
    /**
     * Typed digits, each stored as its key code minus KEY_NUM2; at most 10 are kept, so at 3 bits
     * each they pack into 30 bits of an int.
     */
    private static int[] keyDigits = new int[10];
    protected static int digitCount = 0;
    private static int keyMode;
    private static int maxPrefix;
    private static int dataLength;
    private static int blockSize;
    /**
     * Start offset and packed block reference of each index group for the current prefix; the
     * extra slot holds dataLength as the end of the last group.
     */
    private static int[] positions;
    private static int[] lengths;
    private static byte[] headerBytes;
    private static byte[] dataBytes;
    protected static byte[] outputBuffer;
    private static char[] charMap;
    /**
     * Resource number now held in dataBytes; -1 means none, which forces the next decode to load.
     */
    private static int currentKey = -1;
    /**
     * First short of the loaded data resource; searchMatches adds it to the block index when it
     * builds an item reference.
     */
    private static int baseOffset;
    private static WordListCanvas canvas;

    /**
     * A load failure is shown as an alert, but the thread still starts; ready then stays false, so
     * run never decodes.
     */
    public DictionaryDecoder(WordListCanvas wordList) {
        canvas = wordList;
        try {
            loadDictionary();
        } catch (Throwable e) {
            showError(e);
        }
        start();
        setPriority(Thread.MIN_PRIORITY);
    }

    public synchronized void loadDictionary() throws Throwable {
        digitCount = 0;
        ready = false;
        System.gc();
        // Header layout used below: little-endian shorts, character-to-key values from offset 32,
        // charMap at 288 to 351 and the expansion table from 352.
        headerBytes = new byte[550];
        loadResource(headerBytes, 64);
        if (readHeaderShort(0) != 33) {
            throw new Exception("Wrong dictionary version");
        }
        keyMode = headerBytes[6];
        maxPrefix = headerBytes[8];
        int prefixCount = headerBytes[9] & 255;
        System.gc();
        dataLength = readHeaderShort(10);
        dataBytes = new byte[dataLength];
        // Forces decodeCurrent to reload data from the new dictionary.
        currentKey = -1;
        blockSize = readHeaderShort(12);
        outputBuffer = new byte[blockSize];
        WordListCanvas.status = new String(headerBytes, 17, headerBytes[16]);
        positions = new int[prefixCount + 1];
        lengths = new int[prefixCount + 1];
        canvas.setKeyMode(keyMode);
        charMap = new char[32];
        int charOffset = 288;
        for (int i = 0; i < 32; i++) {
            charMap[i] = (char) readHeaderShort(charOffset);
            charOffset += 2;
        }
        ready = true;
    }

    /**
     * Little-endian, so bytes 0x21,0x00 give 33.
     */
    private int readHeaderShort(int i) {
        return (headerBytes[i] & 255) + ((headerBytes[i + 1] & 255) << 8);
    }

    private int readDataShort(int i) {
        return (dataBytes[i] & 255) + ((dataBytes[i + 1] & 255) << 8);
    }

    public void run() {
        while (running) {
            canvas.setKeyMode(keyMode);
            restartRequested = false;
            cancelled = false;
            WordListCanvas.showLogo = true;
            WordListCanvas.redrawNeeded = false;
            try {
                if (ready) {
                    decodeCurrent();
                }
            } catch (Throwable e) {
                showError(e);
            }
            WordListCanvas.showLogo = false;
            // A digit typed during decoding sets restartRequested, so the loop decodes again at
            // once instead of waiting; it is checked again under the lock that signalUpdate
            // holds, so a digit typed just before the wait is not missed.
            if (!restartRequested) {
                canvas.repaint();
                synchronized (this) {
                    try {
                        if (!restartRequested) wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    private void decodeCurrent() throws Throwable {
        // Only the first maxPrefix digits select the index, so with maxPrefix 4 and 6 typed
        // digits, prefix is 4. Fewer than two digits give no lookup.
        int prefix = digitCount > maxPrefix ? maxPrefix : digitCount;
        if (prefix < 2) {
            return;
        }
        // Each digit takes 3 bits: key uses the first two (0 to 63 for digits 0 to 7), keyPrefix
        // the first prefix digits, and keyAll every digit. Digits 1,2,3 give keyAll
        // (1<<6)+(2<<3)+3 = 83.
        int key = 0;
        int keyAll = 0;
        int keyPrefix = 0;
        int i = 0;
        while (i < digitCount) {
            int digit = keyDigits[i];
            keyAll = (keyAll << 3) + digit;
            if (i < prefix) {
                keyPrefix = (keyPrefix << 3) + digit;
            }
            if (i < 2) {
                key = (key << 3) + digit;
            }
            i++;
        }
        if (currentKey != key) {
            try {
                canvas.repaintLogo();
                loadResource(dataBytes, key);
                currentKey = key;
                baseOffset = readDataShort(0);
            } catch (Throwable ex) {
                // A missing or unreadable resource leaves nothing to list and forces a retry on
                // the next pass.
                currentKey = -1;
                return;
            }
        }
        // Two digits use the short at 2, a third digit picks one of 8 shorts from 4, and a fourth
        // picks from an 8 by 8 table at 20; third 2 and fourth 5 give 20+32+10 = 62. The short at
        // offset is the slice start and the one after it is the end.
        int offset = 2;
        if (prefix == 3) {
            offset = 4 + (keyDigits[2] << 1);
        }
        if (prefix > 3) {
            offset = 20 + (keyDigits[2] << 4 | keyDigits[3] << 1);
        }
        int end = readDataShort(offset + 2);
        int pos = readDataShort(offset);
        int count = 0;
        // each entry: 14-bit start position, the rest is the packed block/offset reference
        while (pos < end) {
            int lo = readDataShort(pos);
            int hi = readDataShort(pos + 2);
            positions[count] = lo & 16383;
            lengths[count] = (lo >> 14) | (hi << 2);
            count++;
            pos += 4;
        }
        // Sentinel, so the limit of the last group is the end of the data.
        positions[count] = dataLength;
        if (restartRequested || cancelled) {
            return;
        }
        // The first pass lists words whose keyed letters match all typed digits, and the second
        // lists longer words that start with them; each stops once a newer digit or a cancel
        // arrives.
        for (int group = 0; group < count; group++) {
            searchMatches(positions[group], lengths[group], positions[group + 1], prefix, keyPrefix, digitCount, keyAll, true);
            if (restartRequested || cancelled) {
                return;
            }
        }
        for (int group = 0; group < count; group++) {
            searchMatches(positions[group], lengths[group], positions[group + 1], prefix, keyPrefix, digitCount, keyAll, false);
            if (restartRequested || cancelled) {
                return;
            }
        }
    }

    /**
     * Walks one group of front-coded entries from pos up to limit; packed holds the block index
     * above bit 14 and the offset in that block in the low 14 bits, for the group's first word.
     * minLength is the prefix digit count and maxLength the typed digit count.
     */
    private void searchMatches(int pos, int packed, int limit, int minLength, int keyPrefix, int maxLength, int keyAll, boolean exact) throws IOException {
        // Holds the current word's bytes; each entry reuses the leading bytes left by the previous
        // one.
        byte[] group = new byte[32];
        if (minLength == 0 && exact) {
            return;
        }
        int blockIndex = packed >> 14;
        int offsetInBlock = packed & 16383;
        int lastMatchCount = 0;
        while (true) {
            if (pos < dataLength && pos < limit) {
                int code = dataBytes[pos] & 255;
                pos++;
                if (code == 0) {
                    break;
                }
                // The low 5 bits give the word's byte count and the top 3 bits how many leading
                // bytes are shared with the previous word, doubled when the count exceeds 8. Code
                // 0x4A gives rawLen 10 and shared 2*2 = 4, so 6 new bytes follow.
                int rawLen = code & 31;
                int valCount = (code >> 5) & 7;
                if (rawLen > 8) {
                    valCount <<= 1;
                }
                // One byte, or for a first byte of 192 and up, its 6 low bits plus the next byte
                // shifted by 6: 0xC5,0x02 gives 5 + 128 = 133.
                int wordLen = dataBytes[pos] & 255;
                pos++;
                if (wordLen >= 192) {
                    wordLen &= 63;
                    wordLen |= (dataBytes[pos] & 255) << 6;
                    pos++;
                }
                // Items never straddle a block: one that would pass blockSize starts at offset 0
                // of the next block.
                if (offsetInBlock + wordLen > blockSize) {
                    blockIndex++;
                    offsetInBlock = 0;
                }
                // Reference sent to the canvas: resource number baseOffset + blockIndex + 1 in the
                // upper 16 bits and the offset in the low bits.
                int ref = ((baseOffset + blockIndex + 1) << 16) | offsetInBlock;
                offsetInBlock += wordLen;
                int written = valCount;
                int decodeLen = rawLen - valCount;
                while (decodeLen > 0) {
                    int value = dataBytes[pos] & 255;
                    pos++;
                    if (value < 127 || value >= 192) {
                        group[written++] = (byte) value;
                    } else {
                        // codes 127..191 expand to a 2- or 3-byte sequence from the header table
                        System.arraycopy(headerBytes, 352 + ((value - 127) * 3), group, written, 3);
                        // All 3 table bytes are copied; a zero third byte marks a 2-byte sequence
                        // and is left to be overwritten.
                        written += 2;
                        if (group[written] != 0) {
                            written++;
                        }
                    }
                    decodeLen--;
                }
                // A word shorter than the prefix, or a pending restart, ends the scan of this
                // group.
                if (written < minLength || restartRequested || cancelled) {
                    break;
                }
                int allCount = 0;
                int wordPrefixLength = 0;
                int wordPrefix = 0;
                int wordKeysLength = 0;
                int wordKeys = 0;
                // Letters whose header key value is 0 have no key and are skipped; the rest give
                // digit keyValue - 2, packed like keyPrefix and keyAll.
                for (int i = 0; i < written; i++) {
                    byte keyValue = headerBytes[(group[i] & 255) + 32];
                    if (keyValue != 0) {
                        allCount++;
                        if (wordPrefixLength < minLength) {
                            wordPrefixLength++;
                            wordPrefix = (wordPrefix << 3) + (keyValue - 2);
                        }
                        if (wordKeysLength < maxLength) {
                            wordKeysLength++;
                            wordKeys = (wordKeys << 3) + (keyValue - 2);
                        }
                    }
                }
                // The first entry whose prefix digits differ, or one with exactly minLength keyed
                // letters after a longer match, ends the scan, so only an unbroken run of matching
                // entries is listed.
                if (wordKeysLength >= minLength && wordPrefix == keyPrefix && (allCount != minLength || lastMatchCount <= allCount)) {
                    lastMatchCount = allCount;
                    if (exact) {
                        // In the exact pass a word with more keyed letters than typed digits is
                        // skipped, or ends the scan when every typed digit is in the prefix.
                        if (wordKeysLength != allCount) {
                            if (minLength == maxLength) {
                                return;
                            }
                            continue;
                        }
                        if (wordKeys != keyAll) {
                            continue;
                        }
                    } else {
                        // The completion pass keeps only words with more keyed letters than typed
                        // digits whose first digits equal keyAll.
                        if (wordKeysLength == allCount) {
                            continue;
                        }
                        if (minLength == maxLength) {
                            if (wordKeys != keyAll) {
                                return;
                            }
                        } else if (wordKeys != keyAll) {
                            continue;
                        }
                    }
                    String str = decodeString(group, 0, written);
                    // A false return from addItem ends the scan.
                    if (!canvas.addItem(str, ref, wordLen)) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Reads resource "/" plus key into buffer and returns the byte count; file bytes past the
     * buffer length are ignored.
     */
    protected static int loadResource(byte[] buffer, int key) throws Throwable {
        System.gc();
        String filename = new StringBuffer().append("/").append(key).toString();
        InputStream stream = filename.getClass().getResourceAsStream(filename);
        if (stream == null) {
            throw new Exception(new StringBuffer().append("no container ").append(key).append(" found").toString());
        }
        // One read may return only part of the file, so read on until the end or a full buffer.
        int length = 0;
        int count;
        // Once the buffer is full, read is asked for 0 bytes and returns 0, which ends the loop.
        while ((count = stream.read(buffer, length, buffer.length - length)) > 0) {
            length += count;
        }
        stream.close();
        // An empty resource is an error.
        if (length <= 0) {
            throw new IOException();
        }
        return length;
    }

    private String decodeString(byte[] data, int offset, int count) {
        return new String(decodeChars(data, offset, count));
    }

    /**
     * Bytes 192 to 255 shift up by 848, so 192 becomes char 1040; bytes below 32 go through the
     * dictionary's charMap, and the rest are kept as they are.
     */
    protected static char[] decodeChars(byte[] data, int offset, int count) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            int code = data[offset + i] & 255;
            if (code >= 192) {
                code += 848;
            } else if (code < 32) {
                code = charMap[code];
            }
            result[i] = (char) code;
        }
        return result;
    }

    /**
     * Digits past the tenth are dropped, and each accepted digit restarts decoding.
     */
    public void addDigit(int digit) {
        if (digitCount < 10) {
            keyDigits[digitCount] = digit - Canvas.KEY_NUM2;
            digitCount++;
            signalUpdate();
        }
    }

    /**
     * Setting the flag and notifying under the same lock that run waits on wakes an idle thread,
     * or makes a busy pass abort at its next check and start over.
     */
    public synchronized void signalUpdate() {
        WordListCanvas.showLogo = true;
        canvas.repaintHeader();
        restartRequested = true;
        notifyAll();
    }

    /**
     * run exits after the pass in progress; WordListCanvas.keepRunning is cleared as well.
     */
    public synchronized void shutdown() {
        running = false;
        WordListCanvas.keepRunning = false;
        notifyAll();
        Thread.yield();
    }

    protected static void showError(Throwable error) {
        Alert alert = new Alert("Exception", error.toString(), null, null);
        // Shown like any screen, after the ones already asked for, and back to the current one.
        Slovarik.display.setCurrent(alert);
    }
}
