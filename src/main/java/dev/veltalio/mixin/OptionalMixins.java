/*
 * Mixin config plugin that gates mixins on which mods are loaded and patches the two Iris mixins
 * once they are applied. In postApply, it scans the target class for the mixin's handler methods
 * and wraps each Iris shader-pack check through a static call. Static flags keep each mixin's
 * outcome across separate postApply calls, so handHookReady can turn true only after both mixins
 * have been processed.
 */
package dev.veltalio.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import dev.veltalio.ModPresence;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Skips mixins for mods that are not loaded and hooks Iris's hand-suppression checks,
 * recording whether exactly one call was hooked in each of the two Iris mixins. */
public final class OptionalMixins implements IMixinConfigPlugin {
  public static boolean handHookReady;
  private static boolean gameHook;
  private static boolean itemHook;

  @Override
  public void onLoad(String mixinPackage) {
    // Runs once when the config loads, before any of its mixins are applied.
    MixinExtrasBootstrap.init();
  }

  @Override public String getRefMapperConfig() { return null; }

  @Override
  public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
    // Checks run in this order, so a name containing both "Tacz" and "Iris" is decided by the tacz
    // check alone; names matching none always apply.
    if (mixinClassName.contains("Tacz")) return ModPresence.loaded("tacz");
    if (mixinClassName.contains("OpenLights"))
      return ModPresence.loaded("openlights");
    if (mixinClassName.contains("Iris")) return ModPresence.iris();
    return true;
  }

  @Override public void acceptTargets(Set<String> mine, Set<String> others) {}
  @Override public List<String> getMixins() { return null; }
  @Override
  public void preApply(
      String className, ClassNode node, String mixinClassName, IMixinInfo info) {}

  @Override
  public void postApply(
      String className, ClassNode node, String mixinClassName, IMixinInfo info) {
    boolean game = mixinClassName.endsWith("IrisGameRendererMixin");
    boolean item = mixinClassName.endsWith("IrisItemInHandMixin");
    if (!game && !item) return;
    int matches = 0;
    for (MethodNode method : node.methods) {
      // The handler name to look for depends on which Iris mixin was applied.
      if (!method.name.contains(
          game ? "iris$disableVanillaHandRendering" : "iris$skipTranslucentHands")) {
        continue;
      }
      // toArray takes a snapshot, so instructions inserted below are not visited again by this
      // loop.
      for (AbstractInsnNode instruction : method.instructions.toArray()) {
        if (!(instruction instanceof MethodInsnNode call) || !((call.owner.equals(
            "net/irisshaders/iris/Iris") && call.name.equals("isPackInUseQuick")
            || call.owner.equals("net/irisshaders/iris/api/v0/IrisApi")
            && call.name.equals("isShaderPackInUse")) && call.desc.equals("()Z"))) {
          continue;
        }
        // Placed right after the call, the (Z)Z static method takes the boolean just returned and
        // leaves its own result in its place, so the code that follows sees that result.
        method.instructions.insert(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
            "dev/veltalio/ShaderCompatibility", "keepIrisHandSuppression",
            "(Z)Z", false));
        matches++;
      }
    }
    // Zero matches or two or more matches leave that mixin's flag false.
    if (game) gameHook = matches == 1; else itemHook = matches == 1;
    handHookReady = gameHook && itemHook;
    LoggerFactory.getLogger("VeltaLio").info(
        "Iris late-hand hook {} matches: {}", game ? "game" : "item", matches);
  }
}
