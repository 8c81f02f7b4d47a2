// Stand-in for Minecraft's SubmitNodeCollector (not the real game): collects the model poses submitted for drawing this frame.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    public record Submission(String what, Matrix4f pose) {}

    public final List<Submission> submissions = new ArrayList<>();

    public void submit(String what, Matrix4f pose) {
        submissions.add(new Submission(what, new Matrix4f(pose)));
    }

    public void clear() {
        submissions.clear();
    }
}
