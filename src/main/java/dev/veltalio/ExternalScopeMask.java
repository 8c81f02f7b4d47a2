package dev.veltalio;

import org.lwjgl.opengl.GL33C;

/** The stencil state an external scope mod leaves behind. */
public final class ExternalScopeMask {
    private ExternalScopeMask() {}

    /** The front stencil reference the scope mod has just set, as ScopeStencil reads it. */
    public static int currentReference() {
        return GL33C.glGetInteger(GL33C.GL_STENCIL_REF);
    }
}
