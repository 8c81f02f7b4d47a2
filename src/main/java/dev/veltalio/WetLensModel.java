/*
 * Simulates water drops on a camera lens and packs them for a renderer. update() advances one
 * frame: while the camera is submerged it wipes the lens, and on surfacing it sprays a burst of
 * drops and a water film. Out of the water, rain adds drops at a rate set by its strength, and
 * each drop slides under tilt, turn and shake, shrinks as it dries and merges with drops it
 * overlaps. splash() adds a spray on demand, and effects() sets per-frame flags that gate new
 * drops. write() serializes the same list into a fixed BYTES-sized layout, so indices in its bin
 * grid refer to the drop blocks written just before.
 */
package dev.veltalio;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class WetLensModel {
    /**
     * BYTES must match write(): 8 header floats (32), three blocks of LIMIT × 4 floats (96 × 48 =
     * 4608) and one float per bin slot (16 × 8 × 20 × 4 = 10240), 14880 bytes in all.
     */
    public static final int LIMIT = 96, GRID_X = 16, GRID_Y = 8, SLOTS = 20, BYTES = 8 * 4 + LIMIT * 16 * 3 + GRID_X * GRID_Y * SLOTS * 4;

    /**
     * Roll and pitch are in degrees; update clamps rain and shake to 0..1, turnRate to ±240,
     * drying to 0.4..3 and aspect to 0.4..5.
     */
    public record Input(boolean submerged, double rain, double roll, double pitch, double turnRate, double shake, double drying, double aspect) {}
    public record DropView(double x, double y, double radius, double opacity) {}

    /**
     * Positions are lens fractions, with radius in height units; horizontal gaps are multiplied by
     * aspect before being compared with radii.
     */
    private static final class Drop {
        /**
         * evaporation is r² divided by 0.9 × life, so at drying factor 1 a drop that never merges
         * vanishes after 90% of its life.
         */
        double x, y, r, vx, vy, age, life, seed, release, evaporation, trail;
    }

    /**
     * Never holds more than LIMIT drops, because spawn and splash both stop at LIMIT; a drop's
     * index here is its slot in every block write() emits.
     */
    private final ArrayList<Drop> drops = new ArrayList<>();
    /** Strokes the sliding drops leave behind; it decays with the lens and clears with the model. */
    public final RunoffMap runoff = new RunoffMap();
    private boolean dropsEnabled = true;
    private double fog;
    private final Random random;
    /**
     * Scratch arrays: bins and binCounts are refilled by each write(), and the collision arrays
     * form per-cell linked lists of drop indices, ended by -1, that are rebuilt every substep.
     */
    private final int[] bins = new int[GRID_X * GRID_Y * SLOTS], binCounts = new int[GRID_X * GRID_Y];
    private final int[] collisionHeads = new int[GRID_X * GRID_Y], collisionNext = new int[LIMIT];
    private boolean initialized, under;
    /**
     * immersion counts seconds spent continuously underwater, and rainClock holds the fraction of
     * a rain drop still owed.
     */
    private double immersion, cooldown, rainClock;
    private double film, time, filmSeed, filmRoll;
    private double splashCooldown;
    /**
     * Running totals since construction or the last reset().
     */
    public int spawned, merged, splashed;

    /**
     * A fixed seed replays the same drops for the same sequence of inputs.
     */
    public WetLensModel(long seed) { random = new Random(seed); }
    /**
     * The random generator is not reseeded and dropsEnabled is kept.
     */
    public void reset() {
        drops.clear(); initialized = under = false;
        spawned = merged = splashed = 0;
        time = splashCooldown = rainClock = immersion = cooldown = film = fog = 0;
        runoff.clear();
    }

    /** Called each frame with the settings: whether drops form, and the condensation that fogs the lens. */
    public void effects(boolean drops, double condensation) { dropsEnabled = drops; fog = condensation; }
    public double fog() { return fog; }

    public int count() { return drops.size(); }
    public double film() { return film; }
    public DropView drop(int index) {
        Drop drop = drops.get(index);
        return new DropView(drop.x, drop.y, drop.r, opacity(drop));
    }
    /**
     * Thresholds let a nearly dried film count as gone, so rendering can be skipped.
     */
    public boolean visible() { return !drops.isEmpty() || film > 0.002 || fog > 0 || runoff.visible(); }

    public void update(Input input, double dt) {
        // A zero, negative, NaN or infinite step leaves every field untouched.
        if (!Double.isFinite(dt) || dt <= 0) return;
        // Caps a long frame: a 0.2 s dt advances only 0.05 s.
        dt = Math.min(dt, 0.05);
        if (!initialized) { under = input.submerged; initialized = true; }
        time += dt;
        cooldown = Math.max(0, cooldown - dt);
        splashCooldown = Math.max(0, splashCooldown - dt);

        // While submerged, the lens is wiped every frame and no physics runs.
        if (input.submerged) {
            immersion += dt;
            under = true;
            drops.clear(); runoff.clear();
            film = 0; rainClock = 0;
            return;
        }
        if (under) {
            // Only a dunk of at least 0.18 s earns a burst, at most one per 2.5 s; the list was
            // cleared underwater, so 72–84 drops fit under LIMIT.
            if (immersion >= 0.18 && cooldown == 0) {
                int droplets = 72 + random.nextInt(13);
                for (int i = 0; i < droplets; i++)
                    spawn(true, Math.clamp(input.aspect, 0.4, 5));
                film = 1;
                filmSeed = random.nextDouble() * 100;
                cooldown = 2.5;
            }
            under = false;
            immersion = 0;
        }

        // The owed count grows by 40 drops per second at full rain; with rain 0.5, unit exposure
        // and dt 0.05 it gains exactly one drop, and the fraction carries over.
        double rain = Math.clamp(input.rain, 0, 1);
        if (rain > 0) {
            rainClock += dt * rain * 40 * DropPhysics.rainExposure(input.pitch);
            while (rainClock >= 1) {
                // The clock is paid off even when spawn refuses a drop, so drops over LIMIT are
                // lost rather than queued.
                spawn(false, Math.clamp(input.aspect, 0.4, 5));
                rainClock -= 1;
            }
        } else rainClock = 0;

        filmRoll = Math.toRadians(input.roll);
        double pitch = Math.toRadians(input.pitch);
        // Level with no shake the rate is 1.0, so a full film dries in 2.6 s; tilting down or
        // shaking dries it faster.
        double dryingRate = 0.55 + 0.45 * Math.abs(Math.cos(pitch)) + 0.4 * Math.max(0, Math.sin(pitch)) + 0.4 * Math.clamp(input.shake, 0, 1);
        film = Math.max(0, film - dt * dryingRate / 2.6);
        runoff.update(dt, Math.max(film, rain));

        // Substeps run at about 120 Hz: dt 0.05 gives 6 steps, dt 0.01 gives 2.
        int steps = Math.max(1, (int) Math.ceil(dt * 120));
        double aspect = Math.clamp(input.aspect, 0.4, 5);
        for (int step = 0; step < steps; step++) {
            double h = dt / steps;
            for (Drop drop : drops) {
                drop.age += h;
                double shake = Math.clamp(input.shake, 0, 1);
                // cos(pitch) gives full gravity with the lens level and none when it faces
                // straight up or down.
                double gravityScale = Math.cos(Math.toRadians(input.pitch));
                double rollRad = Math.toRadians(input.roll);
                // Each drop gets a fixed grip between 0.8 and 1.2, taken from its seed.
                double grip = .8 + .4 * (.5 + .5 * Math.sin(drop.seed));
                double lateral = -Math.sin(rollRad) * gravityScale - Math.clamp(input.turnRate, -240, 240) * .002;
                // Negative y is downhill at zero roll; shake strengthens the pull up to threefold.
                double fall = -Math.cos(rollRad) * gravityScale * (1 + shake * 2);
                // Horizontal speed is converted to height units for the shared velocity rule, then
                // back.
                drop.vx = DropPhysics.velocity(drop.vx * aspect, drop.r, lateral, grip, shake, h) / aspect;
                drop.vy = DropPhysics.velocity(drop.vy, drop.r, fall, grip, shake, h);
                double fromX = drop.x, fromY = drop.y;
                drop.x += drop.vx * h;
                drop.y += drop.vy * h;
                runoff.stroke(fromX, fromY, drop.x, drop.y, drop.r, aspect, drop.seed, opacity(drop));
                // The trail fades by e^(−0.7h) and grows by the downhill distance covered, capped
                // at 0.09.
                drop.trail = Math.min(.09, drop.trail * Math.exp(-h * .7) + Math.max(0, -drop.vy) * h);
                double massLoss = h * drop.evaporation * Math.clamp(input.drying, .4, 3);
                // Drying removes area, not radius, so small drops vanish quickly; max(0) keeps
                // sqrt off negatives.
                drop.r = Math.sqrt(Math.max(0, drop.r * drop.r - massLoss));
            }
            // Drops leaving through the top are not removed here.
            drops.removeIf(drop -> drop.r < .0015 || drop.y < -.1 || drop.x < -.1 || drop.x > 1.1);

            // Drops are prepended, so each cell lists indices in descending order.
            Arrays.fill(collisionHeads, -1);
            // The search window must reach the largest possible partner, so it tracks the biggest
            // radius.
            double maxRadius = 0;
            for (int index = 0; index < drops.size(); index++) {
                Drop drop = drops.get(index);
                maxRadius = Math.max(maxRadius, drop.r);
                int cell = cellY(drop.y) * GRID_X + cellX(drop.x);
                collisionNext[index] = collisionHeads[cell];
                collisionHeads[cell] = index;
            }
            for (int index = 0; index < drops.size(); index++) {
                Drop current = drops.get(index);
                if (current.r <= 0) continue;
                // Matches the 0.65 join factor, so every partner close enough to merge lies in the
                // scanned cells; the x span is divided by aspect because x gaps are stretched.
                double radiusWindow = (current.r + maxRadius) * .65;
                int left = cellX(current.x - radiusWindow / aspect), right = cellX(current.x + radiusWindow / aspect);
                int top = cellY(current.y - radiusWindow), bottom = cellY(current.y + radiusWindow);
                for (int y = top; y <= bottom; y++)
                    for (int x = left; x <= right; x++)
                        for (int other = collisionHeads[y * GRID_X + x]; other >= 0; other = collisionNext[other]) {
                            // Each pair is tested once, from its lower index, and drops already
                            // absorbed are skipped.
                            if (other <= index || drops.get(other).r <= 0) continue;
                            Drop moved = drops.get(index);
                            Drop target = drops.get(other);
                            double dx = (moved.x - target.x) * aspect;
                            double dy = moved.y - target.y;
                            // Two drops of radius 0.01 merge when their centres are closer than
                            // 0.013.
                            double joinRadius = (moved.r + target.r) * .65;
                            if (dx * dx + dy * dy < joinRadius * joinRadius) {
                                // Position, velocity and drying rate become mass-weighted
                                // averages; the younger age is kept.
                                double m = DropPhysics.mass(moved.r), n = DropPhysics.mass(target.r), total = m + n;
                                moved.x = (moved.x * m + target.x * n) / total;
                                moved.y = (moved.y * m + target.y * n) / total;
                                moved.r = Math.cbrt(total);
                                moved.vx = (moved.vx * m + target.vx * n) / total;
                                moved.vy = (moved.vy * m + target.vy * n) / total;
                                moved.trail = Math.max(moved.trail, target.trail);
                                moved.evaporation = (moved.evaporation * m + target.evaporation * n) / total;
                                moved.age = Math.min(moved.age, target.age);
                                moved.release = 0;
                                // A zero radius marks the absorbed drop; it stays in the list
                                // until the pass ends, so indices remain valid.
                                target.r = 0;
                                maxRadius = Math.max(maxRadius, moved.r);
                                merged++;
                            }
                        }
            }
            // Merged-away drops are removed only after every pair has been tested.
            drops.removeIf(drop -> drop.r <= 0);
        }
    }

    /**
     * Out-of-range positions land in edge cells: x = 1.0 gives 16, clamped to 15; x = −0.05 gives
     * 0.
     */
    private static int cellX(double value) { return Math.clamp((int) Math.floor(value * GRID_X), 0, GRID_X - 1); }
    private static int cellY(double value) { return Math.clamp((int) Math.floor(value * GRID_Y), 0, GRID_Y - 1); }

    public void splash(double force, double aspect) {
        // Ignored while drops are off, while the last update was underwater, within 0.6 s of the
        // previous splash, or for non-positive force.
        if (!dropsEnabled || under || splashCooldown > 0 || force <= 0) return;
        force = Math.clamp(force, 0, 1);
        splashCooldown = .6;
        // Force 0.5 gives 12 droplets and force 1 gives 20, still capped by LIMIT.
        int droplets = 5 + (int) (force * 15);
        for (int i = 0; i < droplets && drops.size() < LIMIT; i++) {
            Drop drop = new Drop();
            drop.x = .05 + random.nextDouble() * .9;
            drop.y = .05 + random.nextDouble() * (.45 + .4 * force);
            drop.r = .004 + random.nextDouble() * .02 * force;
            drop.life = 12 + random.nextDouble() * 14;
            drop.seed = random.nextDouble() * 40;
            drop.evaporation = drop.r * drop.r / (drop.life * .9);
            drop.vx = (random.nextDouble() - .5) * .1 / Math.clamp(aspect, .4, 5);
            // Splash drops start moving up in y, against the default pull of gravity.
            drop.vy = .04 + random.nextDouble() * .1;
            drops.add(drop);
            spawned++;
            splashed++;
        }
    }

    /**
     * claimed marks the surfacing burst: it never sheds satellites, and its largest drops begin
     * sliding at once.
     */
    private void spawn(boolean claimed, double aspect) {
        if (!dropsEnabled || drops.size() >= LIMIT) return;
        Drop drop = new Drop();
        drop.x = .015 + random.nextDouble() * .970;
        drop.y = .025 + random.nextDouble() * .950;
        double bucket = random.nextDouble();
        // About 76% of drops are small (0.0035–0.011); the rest are large (0.014–0.028).
        drop.r = bucket < .76 ? .0035 + random.nextDouble() * .0075 : .014 + random.nextDouble() * .014;
        drop.life = 14 + random.nextDouble() * 18;
        drop.seed = random.nextDouble() * 40;
        drop.evaporation = drop.r * drop.r / (drop.life * .9);
        drop.release = .4 + random.nextDouble() * 4;
        if (claimed && drop.r > .024) drop.vy = -.035;
        drops.add(drop);
        spawned++;

        // Large rain drops shed 2–4 satellites 55% of the time; each satellite's mass is taken
        // from the parent.
        if (!claimed && drop.r > .018 && random.nextDouble() < .55) {
            int children = 2 + random.nextInt(3);
            for (int i = 0; i < children && drops.size() < LIMIT; i++) {
                Drop child = new Drop();
                double angle = random.nextDouble() * Math.PI * 2;
                child.r = .0018 + random.nextDouble() * .0018;
                // Placed at 1.4× the radius sum, well beyond the 0.65× join distance from the
                // parent.
                double offset = (drop.r + child.r) * 1.4;
                child.x = drop.x + Math.cos(angle) * offset / aspect;
                child.y = drop.y + Math.sin(angle) * offset;
                child.vx = Math.cos(angle) * .05 / aspect;
                child.vy = Math.sin(angle) * .05;
                // A short 3–7 s life makes satellites dry out quickly.
                child.life = 3 + random.nextDouble() * 4;
                child.seed = random.nextDouble() * 40;
                child.evaporation = child.r * child.r / (child.life * .9);
                drop.r = Math.cbrt(Math.max(0, DropPhysics.mass(drop.r) - DropPhysics.mass(child.r)));
                drops.add(child);
                spawned++;
                splashed++;
            }
        }
    }

    private double opacity(Drop drop) {
        // Fades in over 0.1 s and thins drops under 0.004 radius: age 0.05 with r 0.002 gives
        // 0.25.
        return Math.min(1, drop.age / .1) * Math.min(1, drop.r / .004);
    }

    /**
     * The caller supplies at least BYTES remaining, in the byte order the renderer reads; pixel
     * sizes set the aspect used for binning.
     */
    public void write(ByteBuffer out, int pixelWidth, int pixelHeight, double opticalFov) {
        // Time wraps every 3600 s to keep float precision.
        out.putFloat(count()).putFloat((float) pixelWidth / pixelHeight).putFloat((float) film).putFloat((float) (time % 3600));
        out.putFloat(pixelWidth).putFloat(pixelHeight).putFloat((float) filmSeed).putFloat((float) filmRoll);
        // Slots past count() are zero-filled so the layout size stays fixed.
        for (int i = 0; i < LIMIT; i++) {
            if (i < drops.size()) {
                Drop drop = drops.get(i);
                out.putFloat((float) drop.x).putFloat((float) drop.y).putFloat((float) drop.r).putFloat((float) opacity(drop));
            } else out.putFloat(0).putFloat(0).putFloat(0).putFloat(0);
        }
        for (int i = 0; i < LIMIT; i++) {
            if (i < drops.size()) {
                Drop drop = drops.get(i);
                // Large drops start at 1 and decay, reaching about 0.25 after 0.1 s.
                double released = drop.r > .014 ? Math.exp(-drop.age * 14) : 0;
                // Vertical stretch runs from 1 to 1.65 and saturates once |vy| reaches 0.1625.
                out.putFloat((float) (1 + Math.min(.65, Math.abs(drop.vy) * 4)))
                        .putFloat((float) drop.seed).putFloat((float) drop.trail).putFloat((float) released);
            } else out.putFloat(0).putFloat(0).putFloat(0).putFloat(0);
        }
        // Third block: velocity, the drop's refraction shift on screen (smaller at a wider optical
        // field of view), and age.
        for (int i = 0; i < LIMIT; i++) {
            if (i < drops.size()) {
                Drop drop = drops.get(i);
                // With a 90° field of view the shift equals r; with 60° it is about 1.73 r.
                out.putFloat((float) drop.vx).putFloat((float) drop.vy)
                        .putFloat((float) (drop.r / Math.tan(Math.toRadians(opticalFov) * .5))).putFloat((float) drop.age);
            } else out.putFloat(0).putFloat(0).putFloat(0).putFloat(0);
        }
        // Bin value -1 means empty. When more than SLOTS drops touch a cell, the first slot
        // becomes -2 and the others keep the first 20 indices.
        Arrays.fill(bins, -1);
        Arrays.fill(binCounts, 0);
        double aspect = (double) pixelWidth / pixelHeight;
        for (int i = 0; i < drops.size(); i++) {
            Drop drop = drops.get(i);
            double released = drop.r > .014 ? Math.exp(-drop.age * 14) : 0;
            // Bin extents use the same speed stretch and release swell as the second block,
            // widened by 1.35 so each drop's drawn footprint is covered.
            double xExtent = drop.r * 1.35 * (1 + .25 * released) / aspect;
            double yExtent = drop.r * (1 + Math.min(.65, Math.abs(drop.vy) * 4)) * 1.35 * (1 + .25 * released);
            // The +y edge also reaches past the drop by its trail length.
            double visualYExtent = Math.max(yExtent, drop.trail + drop.r);
            int left = Math.clamp((int) Math.floor((drop.x - xExtent) * GRID_X), 0, GRID_X - 1);
            int right = Math.clamp((int) Math.floor((drop.x + xExtent) * GRID_X), 0, GRID_X - 1);
            int top = Math.clamp((int) Math.floor((drop.y - yExtent) * GRID_Y), 0, GRID_Y - 1);
            int bottom = Math.clamp((int) Math.floor((drop.y + visualYExtent) * GRID_Y), 0, GRID_Y - 1);
            for (int cy = top; cy <= bottom; cy++)
                for (int cx = left; cx <= right; cx++) {
                    // The count keeps rising past SLOTS, so every later overlap rewrites slot 0
                    // with -2.
                    int cell = cy * GRID_X + cx, slot = binCounts[cell]++;
                    if (slot < SLOTS) bins[cell * SLOTS + slot] = i;
                    else bins[cell * SLOTS] = -2;
                }
        }
        // Cells are written in row-major order with SLOTS floats each; indices below LIMIT are
        // exact as floats.
        for (int bin : bins) out.putFloat(bin);
    }
}
