package dev.veltalio;

/** Presentation effects that only experimental builds show (-Dveltalio.experimental=true). */
public final class PresentationFeatures {
    public static final boolean EXPERIMENTAL = Boolean.getBoolean("veltalio.experimental");

    private PresentationFeatures() {}

    /** The signal screen's glitch strength from its setting; 0 outside experimental builds. */
    public static double signalGlitch() {
        return EXPERIMENTAL ? VeltaLio.settings().signalGlitch : 0.0;
    }
}
