/*
 * apertureActive reports whether stencil testing is on with GL_EQUAL on both faces and the same
 * nonzero masked reference. An instance zeroes both stencil write masks from construction until
 * close, which puts the saved masks back. Pair it with try-with-resources so the restore runs.
 */
package dev.veltalio;

import org.lwjgl.opengl.GL33C;

/** Disables stencil writes for one optical pass and restores the previous write masks. */
public final class ScopeStencil implements AutoCloseable {
    public static boolean apertureActive() {
        if (!GL33C.glIsEnabled(GL33C.GL_STENCIL_TEST) ||
            GL33C.glGetInteger(GL33C.GL_STENCIL_FUNC) != GL33C.GL_EQUAL ||
            GL33C.glGetInteger(GL33C.GL_STENCIL_BACK_FUNC) != GL33C.GL_EQUAL) return false;
        int front = GL33C.glGetInteger(GL33C.GL_STENCIL_VALUE_MASK)
            & GL33C.glGetInteger(GL33C.GL_STENCIL_REF);
        int back = GL33C.glGetInteger(GL33C.GL_STENCIL_BACK_VALUE_MASK)
            & GL33C.glGetInteger(GL33C.GL_STENCIL_BACK_REF);
        return front != 0 && front == back;
    }
    /**
     * Field initializers run before the constructor body, so these masks are read before they are
     * zeroed.
     */
    private final int frontMask = GL33C.glGetInteger(GL33C.GL_STENCIL_WRITEMASK);
    private final int backMask = GL33C.glGetInteger(GL33C.GL_STENCIL_BACK_WRITEMASK);
    public ScopeStencil() { GL33C.glStencilMaskSeparate(GL33C.GL_FRONT, 0); GL33C.glStencilMaskSeparate(GL33C.GL_BACK, 0); }
    @Override public void close() { GL33C.glStencilMaskSeparate(GL33C.GL_FRONT, frontMask); GL33C.glStencilMaskSeparate(GL33C.GL_BACK, backMask); }
}
