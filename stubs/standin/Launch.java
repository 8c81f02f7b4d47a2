// Stand-in for Fabric Loader's launcher (not the real loader): takes the start options, loads the mod and runs the stand-in game.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Options: {@code --mods fieldtape,trailcam} (other mods present), {@code --dev} (development mode),
 * {@code --dir PATH} (run directory, holds config/); everything else goes to the game.
 */
public final class Launch {
    private Launch() {}

    public static void main(String[] args) throws Throwable {
        // Arguments may arrive as one string (mvn exec:exec -Dstart.args="..."), so split them again.
        String joined = String.join(" ", args).trim();
        List<String> options = joined.isEmpty() ? List.of() : List.of(joined.split("\\s+"));
        List<String> game = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            switch (options.get(i)) {
                case "--mods" -> System.setProperty("fabric.mods", options.get(++i));
                case "--dev" -> System.setProperty("fabric.development", "true");
                case "--dir" -> System.setProperty("fabric.gameDir", options.get(++i));
                default -> game.add(options.get(i));
            }
        }
        ClassLoader loader = Boot.loader();
        Thread.currentThread().setContextClassLoader(loader);
        Boot.initializeClient();
        try {
            Class.forName("standin.game.Game", true, loader).getMethod("run", String[].class)
                    .invoke(null, (Object) game.toArray(String[]::new));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
