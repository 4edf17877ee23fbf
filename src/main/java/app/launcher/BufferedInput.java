/*
 * Buffers reads from a wrapped input stream in an array borrowed from ByteArrayPool, with mark and
 * reset, and lets the same object be pointed at a new source through attach. Every read path
 * shares the fields buf, pos, count, markpos and marklimit and refills through fillBuffer, which
 * may move the marked bytes or swap buf for a larger array, so callers reread buf after a refill.
 * close hands the array back to the pool and then closes the source; closeInput alone closes the
 * source and gives the array back only when releaseOnClose is set.
 */
package app.launcher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedInput extends FilterInputStream {
    /**
     * Number of valid bytes in buf; reads take bytes from index pos up to, but not including,
     * count.
     */
    protected int count;

    /**
     * Index in buf of the marked byte, or -1 when there is no mark to return to.
     */
    protected int markpos = -1;

    /**
     * How many bytes may be read past markpos before fillBuffer is free to drop the mark.
     */
    protected int marklimit;

    protected int pos;

    boolean releaseOnClose = false;

    /**
     * Set to null when the array goes back to the pool; methods copy it into a local once and
     * treat null as a closed stream.
     */
    private volatile byte[] buf;

    public BufferedInput(InputStream in) {
        super(in);
        if (in != null) {
            buf = ByteArrayPool.obtain();
        }
    }


    /**
     * Reuses this object for another source: the counters are cleared so bytes left from the old
     * source are not returned, and a pooled array is taken only if none is held.
     */
    public void attach(InputStream is) {
        in = is;
        count = 0;
        marklimit = 0;
        markpos = 0;
        pos = 0;

        if (buf == null && is != null) {
            buf = ByteArrayPool.obtain();
        }
    }

    @Override
    public synchronized int available() throws IOException {
        InputStream localIn = in;
        if (buf == null || localIn == null) {
            throw streamClosedException();
        }
        return (count - pos) + localIn.available();
    }

    private IOException streamClosedException() throws IOException {
        throw new IOException("BufferedInputStream is closed");
    }

    @Override
    public void close() throws IOException {
        releaseBuffer();
        closeInput();
    }

    private void releaseBuffer() {
        byte[] buffer = buf;
        buf = null;
        if (buffer != null) {
            ByteArrayPool.release(buffer);
        }
        releaseOnClose = false;
    }

    public void closeInput() throws IOException {
        if (releaseOnClose) {
            releaseBuffer();
        }

        InputStream localIn = in;
        in = null;

        if (localIn != null) {
            localIn.close();
        }
    }

    private int fillBuffer(InputStream localIn, byte[] buffer) throws IOException {
        int result;
        // No mark, or the reader has gone marklimit bytes past it: the buffer is discarded and
        // refilled from index 0, and on a result of 0 or -1 the old positions are kept.
        if (markpos == -1 || (pos - markpos >= marklimit)) {

            result = localIn.read(buffer);
            if (result > 0) {
                markpos = -1;
                pos = 0;
                count = (result == -1 ? 0 : result);
            }
            return result;
        }
        // The mark is at the start and the limit exceeds the array, so the array doubles, capped
        // at marklimit; for example 8192 with limit 20000 becomes 16384, then 20000, and the old
        // array returns to the pool.
        if (markpos == 0 && marklimit > buffer.length) {
            int newLength = buffer.length * 2;
            if (newLength > marklimit) {
                newLength = marklimit;
            }
            byte[] newbuf = new byte[newLength];
            System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
            if (buf != null) {
                ByteArrayPool.release(buf);
            }
            buffer = newbuf;
            buf = newbuf;
        } else if (markpos > 0) {
            // Slides the bytes from the mark onward to the front so the marked data survives the
            // refill.
            System.arraycopy(buffer, markpos, buffer, 0, buffer.length - markpos);
        }
        pos -= markpos;
        markpos = 0;
        count = 0;
        result = localIn.read(buffer, pos, buffer.length - pos);
        count = (result <= 0) ? pos : pos + result;
        return result;
    }

    @Override
    public synchronized void mark(int readLimit) {
        marklimit = readLimit;
        markpos = pos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized int read() throws IOException {

        byte[] buffer = buf;
        InputStream localIn = in;
        if (buffer == null || localIn == null) {
            throw streamClosedException();
        }

        if (pos < count || fillBuffer(localIn, buffer) != -1) {
            // fillBuffer may have replaced buf with a larger array, so the local copy is refreshed
            // before indexing.
            if (buffer != buf) {
                buffer = buf;
                if (buffer == null) {
                    throw streamClosedException();
                }
            }
            return (count - pos > 0) ? (buffer[pos++] & 0xFF) : -1;
        }
        return -1;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {

        byte[] localBuf = buf;
        if (localBuf == null) {
            throw streamClosedException();
        }
        int byteLength = buffer.length;
        if (offset < 0 || offset > byteLength || length < 0 || byteLength - offset < length) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return 0;
        }
        InputStream localIn = in;
        if (localIn == null) {
            throw streamClosedException();
        }

        int required;
        if (pos < count) {
            int read = (count - pos >= length) ? length : (count - pos);
            System.arraycopy(localBuf, pos, buffer, offset, read);
            pos += read;
            // Returns what was buffered instead of blocking when the source has nothing ready; a
            // request for 100 with 30 buffered and nothing available returns 30.
            if (read == length || localIn.available() == 0) {
                return read;
            }
            offset += read;
            required = length - read;
        } else {
            required = length;
        }
        while (true) {
            int result;
            // Without a mark, a request at least as large as the buffer is read straight into the
            // caller's array, skipping the copy.
            if (markpos == -1 && required >= localBuf.length) {

                result = localIn.read(buffer, offset, required);
                if (result == -1) {
                    // -1 only when no byte at all was delivered; otherwise the number delivered so
                    // far.
                    return required == length ? -1 : length - required;
                }
            } else {

                if (fillBuffer(localIn, localBuf) == -1) {
                    return required == length ? -1 : length - required;
                }
                if (localBuf != buf) {
                    localBuf = buf;
                    if (localBuf == null) {
                        throw streamClosedException();
                    }
                }

                result = count - pos >= required ? required : count - pos;
                System.arraycopy(localBuf, pos, buffer, offset, result);
                pos += result;
            }
            required -= result;
            if (required == 0) {
                return length;
            }
            if (localIn.available() == 0) {
                return length - required;
            }
            offset += result;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (buf == null) {
            throw new IOException("Stream is closed");
        }
        if (-1 == markpos) {
            throw new IOException("Mark has been invalidated.");
        }
        pos = markpos;
    }

    @Override
    public synchronized long skip(long byteCount) throws IOException {
        byte[] localBuf = buf;
        InputStream localIn = in;
        if (localBuf == null) {
            throw streamClosedException();
        } else if (byteCount < 1) {
            return 0;
        }
        if (localIn == null) {
            throw streamClosedException();
        }
        if (count - pos >= byteCount) {
            pos += byteCount;
            return byteCount;
        }

        long read = count - pos;
        pos = count;

        // With a mark that covers the skip, one refill keeps the marked bytes so reset still
        // works; otherwise the rest goes to the source, e.g. 10 buffered and 50 requested gives 10
        // plus in.skip(40).
        if (markpos != -1 && byteCount <= marklimit) {
            if (fillBuffer(localIn, localBuf) == -1) {
                return read;
            }
            if (count - pos >= byteCount - read) {
                pos += byteCount - read;
                return byteCount;
            }

            read += (count - pos);
            pos = count;
            return read;
        }
        return read + localIn.skip(byteCount - read);
    }
}
