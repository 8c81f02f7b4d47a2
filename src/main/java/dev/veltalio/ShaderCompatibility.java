/*
 * Reports whether an Iris shader pack is in use through an Iris API handle bound once at class
 * load, and gates nonlinear geometry and late hand rendering on that state. lateHands combines
 * hand-hook readiness, the FIELDTAPE profile, lens readiness and pack state, and
 * keepIrisHandSuppression uses it to clear a true flag.
 */
package dev.veltalio;

import dev.veltalio.mixin.OptionalMixins;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import net.fabricmc.loader.api.FabricLoader;

public final class ShaderCompatibility {
  private static final boolean IRIS_PRESENT =
      FabricLoader.getInstance().isModLoaded("iris");
  private static MethodHandle packQuery;
  public static int suppressedHandPasses;
  public static int restoredHandCalls;

  static {
    if (FabricLoader.getInstance().isModLoaded("iris")) {
      try {
        var api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
        var instance = api.getMethod("getInstance").invoke(null);
        // Binding the instance leaves a no-argument handle, so invokeExact must match ()boolean
        // exactly.
        packQuery =
            MethodHandles.publicLookup()
                .unreflect(api.getMethod("isShaderPackInUse"))
                .bindTo(instance);
      } catch (ReflectiveOperationException | LinkageError e) {
        VeltaLio.LOG.warn("Cannot query Iris shader state", e);
      }
    }
  }

  public static boolean shaderPackActive() {
    if (packQuery == null) return IRIS_PRESENT;
    try {
      return (boolean) packQuery.invokeExact();
    } catch (Throwable e) {
      VeltaLio.LOG.warn("Iris query failed; disabling camera post-processing", e);
      packQuery = null;
      // The handle is now null, so later calls return IRIS_PRESENT, which is true here.
      return true;
    }
  }

  public static boolean keepIrisHandSuppression(boolean original) {
    if (original && lateHands()) {
      // Counts each true flag turned to false.
      restoredHandCalls++;
      return false;
    }
    return original;
  }

  /**
   * The second packQuery check reads the field again because shaderPackActive clears it on a
   * failed query.
   */
  public static boolean geometryCompatible() {
    // Nonlinear geometry is allowed without Iris, or when Iris can be queried and
    // either no shader pack is active or the hand hook is installed.
    return !IRIS_PRESENT || packQuery != null && (!shaderPackActive() || packQuery != null && OptionalMixins.handHookReady);
  }

  public static boolean lateHands() {
    return OptionalMixins.handHookReady
        && VeltaLio.profile() == CameraProfile.FIELDTAPE
        && LensRenderer.canRender()
        && shaderPackActive();
  }
}
