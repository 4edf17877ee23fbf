/*
 * Collects written bytes in an array that starts as the one passed in and is replaced by a larger
 * copy when a write would overflow it; detachBuffer hands the array out and leaves this object
 * without one.
 */
package app.launcher;

import java.io.IOException;
import java.io.OutputStream;

public class GrowableByteOutput extends OutputStream {
    protected byte[] buf;

    protected int count;

    public GrowableByteOutput(byte[] buf) {
        this.buf = buf;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    private void ensureCapacity(int bytesToWrite) {
        int newCount = count + bytesToWrite;
        if (newCount > buf.length) {
            // Allocates twice the needed size: with count 10 in a 12-byte array, writing 5 needs
            // 15 and yields a 30-byte array.
            byte[] newbuf = new byte[newCount * 2];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
    }

    /**
     * The returned array can be longer than the data; only its first count bytes were written.
     */
    public byte[] detachBuffer() throws IOException {
        close();
        byte[] buf = this.buf;
        this.buf = null;
        return buf;
    }

    @Override
    public String toString() {
        return new String(buf, 0, count);
    }

    @Override
    public void write(byte[] buffer, int offset, int len) {
        if (len != 0) {
            ensureCapacity(len);
            System.arraycopy(buffer, offset, buf, count, len);
            count += len;
        }
    }

    @Override
    public void write(int oneByte) {
        if (count == buf.length) {
            ensureCapacity(1);
        }

        buf[count++] = (byte) oneByte;
    }

}
