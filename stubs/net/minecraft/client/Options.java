// Stand-in for Minecraft's Options (not the real game): the game options read by the mod and the stand-in game.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    public String languageCode = "en_us";
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() { return fov; }

    public OptionInstance<Boolean> bobView() { return bobView; }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }
}
