/*
 * A contract for writing four kinds of uniform data into a caller-supplied ByteBuffer.
 */
package dev.veltalio;

import java.nio.ByteBuffer;

public interface LensUniforms {
    void veltalio$upload(ByteBuffer buffer);
    void veltalio$uploadWet(ByteBuffer buffer);
    void veltalio$uploadRunoff(ByteBuffer buffer);
    void veltalio$uploadPhoto(ByteBuffer buffer);
}
