package dev.veltalio;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Rebuilds a camera's basis vectors from its rotation. */
public final class CameraBasis {
    private CameraBasis() {}

    /** Forwards is -Z, up is +Y and left is -X in camera space. */
    public static void update(Quaternionf rotation, Vector3f forwards, Vector3f up, Vector3f left) {
        forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(-1.0F, 0.0F, 0.0F).rotate(rotation);
    }
}
