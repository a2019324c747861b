/*
 * Exposes the bytes written so far as a ByteBuffer that wraps the internal array directly, so no
 * copy of the data is made.
 */
package com.solranex.c2me.rewrites.chunkio.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class RawByteArrayOutputStream extends ByteArrayOutputStream {

    public RawByteArrayOutputStream() {
        super();
    }

    public RawByteArrayOutputStream(int size) {
        super(size);
    }

    public ByteBuffer asByteBuffer() {
        return ByteBuffer.wrap(this.buf, 0, this.count);
    }
}
