package dev.veltalio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The stored settings: the lens switch, the active camera and one settings set per camera. */
public final class LensConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public String activeCamera = CameraProfile.FIELDTAPE.id;
    /** Off until the interference slider is raised above 0. */
    public boolean interferenceEnabled;
    public ProfileSettings fieldtape = defaults(CameraProfile.FIELDTAPE);
    public ProfileSettings trailcam = defaults(CameraProfile.TRAILCAM);

    /**
     * Strengths read 100% at 1.0, speeds run 0.1 to 5 with 100% at 1.0, the follow delay is in
     * seconds (0 to 0.5) and the render scale runs 1 to 4.
     */
    public static final class ProfileSettings {
        public double motion = 1.0;
        public double inertia = 1.0;
        public double breathing = 1.0;
        public double impacts = 1.0;
        /** 1.25 is the direction strength that SituationalMotion uses when none is given. */
        public double directionLean = 1.25;
        public boolean looseMount;
        public double looseMountStrength = 1.0;
        public double looseMountReturnSpeed = 1.0;
        public double stabilizationSpeed = 1.0;
        public double height = 1.0;
        public double followDelay;
        public boolean stableFov;
        public double optics = 1.0;
        public double frameRoundness = 1.0;
        public double darkening = 1.0;
        public double wideAngle = 1.0;
        public double renderScale = 1.0;
        public boolean antiAliasing = true;
        public boolean postProcessing = true;
        public boolean colorGrade = true;
        public boolean automaticExposure = true;
        public boolean automaticWhiteBalance = true;
        public boolean lowLightSensor = true;
        public boolean waterDrops;
        public double grain = 1.0;
        public double interference = 1.0;
        public double condensation;
        public boolean recordingOverlay = true;
        public boolean overlayLeft;
        public boolean overlayRec = true;
        public boolean overlayDate = true;
        public boolean overlayTimer = true;
        public boolean showCrosshair = true;
        public boolean signalScreen;
        public double signalGlitch = 1.0;
    }

    /**
     * A fresh ProfileSettings holds the trail camera's defaults. The body camera also starts with
     * its own features on: stable FOV, water drops, condensation and the signal screen.
     */
    public static ProfileSettings defaults(CameraProfile profile) {
        ProfileSettings settings = new ProfileSettings();
        if (profile == CameraProfile.FIELDTAPE) {
            settings.stableFov = true;
            settings.waterDrops = true;
            settings.condensation = 1.0;
            settings.signalScreen = true;
        }
        return settings;
    }

    public ProfileSettings settings(CameraProfile profile) {
        return profile == CameraProfile.TRAILCAM ? trailcam : fieldtape;
    }

    /**
     * A missing or unreadable file gives the defaults with a warning. Keys missing from the file
     * keep their defaults, including each profile's own.
     */
    public static LensConfig load(Path path) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            LensConfig config = GSON.fromJson(json, LensConfig.class);
            config.fieldtape = profile(json.get("fieldtape"), CameraProfile.FIELDTAPE);
            config.trailcam = profile(json.get("trailcam"), CameraProfile.TRAILCAM);
            return config;
        } catch (Exception error) {
            VeltaLio.LOG.warn("Cannot read {} ({}); using default settings", path, error.toString());
            return new LensConfig();
        }
    }

    /** Reads one profile's keys over that profile's defaults. */
    private static ProfileSettings profile(JsonElement json, CameraProfile profile) {
        if (json == null || !json.isJsonObject()) return defaults(profile);
        return new GsonBuilder()
                .registerTypeAdapter(ProfileSettings.class, (InstanceCreator<ProfileSettings>) type -> defaults(profile))
                .create().fromJson(json, ProfileSettings.class);
    }

    /** Writes the whole config, creating its folder. A failure is logged, not thrown. */
    public void save(Path path) {
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (Exception error) {
            VeltaLio.LOG.warn("Cannot save {}", path, error);
        }
    }
}
