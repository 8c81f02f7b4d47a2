// Stand-in for Minecraft's ItemInHandRenderer (not the real game): places the first-person hand from the pose and the player's attack swing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ItemInHandRenderer {
    /** Readable for tests: the swing value used, and the hand's model pose and position of the last submission. */
    public float swing;
    public final Matrix4f handPose = new Matrix4f();
    public final Vector3f handOffset = new Vector3f();

    public void submitHandsWithItems(float partialTick, PoseStack pose, SubmitNodeCollector submit, LocalPlayer player, int light) {
        swing = player.getAttackAnim(partialTick);
        pose.pushPose();
        // Rest position low on the right; the swing pushes the hand forward and toward the centre.
        double lift = Math.sin(swing * Math.PI);
        pose.translate(0.56 - 0.3 * lift, -0.52 + 0.1 * lift, -0.72 - 0.25 * lift);
        handPose.set(pose.last().pose());
        handPose.getTranslation(handOffset);
        submit.submit("hand", handPose);
        pose.popPose();
    }
}
