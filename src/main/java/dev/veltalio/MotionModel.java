/*
 * Turns per-frame player movement into a small camera offset (pitch, yaw, roll, vertical and
 * lateral) made of gait bob, sway, breathing, jump and landing kicks, and lag of the body behind
 * the head. Each update tracks head and body angles and fall height, then integrates five damped
 * springs at fixed sub-steps toward procedural targets chosen by situation: water, climbing, free
 * flight or walking. The FIELDTAPE profile adds a landing response and situational offsets and
 * uses larger amplitudes. Call reset when the camera jumps or the model is reused. The accessors
 * read state left by the last update.
 */
package dev.veltalio;

public final class MotionModel {

  public record Input(
      double speed,
      double sideways,
      double verticalSpeed,
      double yaw,
      double pitch,
      boolean grounded,
      boolean sprinting,
      boolean crouching,
      boolean freeFlight,
      double forward,
      double height) {

    /**
     * Derives forward as sqrt(speed² − sideways²), floored at zero, so it is never negative: speed
     * 5 with sideways 3 gives forward 4. Height becomes NaN, so fall distance is integrated from
     * vertical speed instead of measured from an apex.
     */
    public Input(double speed, double sideways, double verticalSpeed, double yaw, double pitch,
        boolean grounded, boolean sprinting, boolean crouching, boolean freeFlight) {
      this(speed, sideways, verticalSpeed, yaw, pitch, grounded, sprinting, crouching, freeFlight,
          Math.sqrt(Math.max(0.0, speed * speed - sideways * sideways)), Double.NaN);
    }
  }

  public record Pose(
      double pitch, double yaw, double roll, double vertical, double lateral) {
    public static final Pose ZERO = new Pose(0.0, 0.0, 0.0, 0.0, 0.0);
  }

  /**
   * Each spring drives one Pose component toward the target computed in every sub-step.
   */
  private final Spring pitch = new Spring();
  private final Spring yaw = new Spring();
  private final Spring roll = new Spring();
  private final Spring vertical = new Spring();
  private final Spring lateral = new Spring();
  /**
   * While false, the next timed update seeds the previous angles, head and body angles and apex
   * from the input, so the first frame sees no look delta.
   */
  private boolean initialized;
  private boolean grounded;
  private boolean free;
  private double previousYaw, previousPitch, phase, time, speed, forward, sideways, upSpeed;
  /**
   * apex is the highest height seen since the ground or free flight last reset it. NaN means no
   * finite height has been recorded yet.
   */
  private double sprint, fallingSpeed, fallDistance, apex, impactEnergy, impactAge, bodyYaw, bodyPitch, headYaw, headPitch; private int impacts; private boolean moving;
  private double breathPhase, exertion, onset, airTime, airGait, swimPhase, climbPhase;
  private final SituationalMotion situations = new SituationalMotion();
  private Pose extra = Pose.ZERO; private final LandingResponse landing = new LandingResponse();
  private double directionStrength = 1.25, followDelay, tether, breath;

  /**
   * The previous angles and free flag are not cleared here. They are reseeded on the next timed
   * update, because initialized becomes false.
   */
  public void reset() {
    situations.reset(); landing.reset(); extra = Pose.ZERO;
    initialized = false;
    phase = time = speed = forward = sideways = upSpeed = sprint = fallingSpeed = fallDistance = impactEnergy = impactAge = 0.0;
    bodyYaw = headYaw = bodyPitch = headPitch = 0.0; impacts = 0; apex = Double.NaN; moving=false; airGait=airTime=onset=exertion=breathPhase=swimPhase=climbPhase=0;
    pitch.reset(); yaw.reset(); roll.reset(); vertical.reset(); lateral.reset();
  }

  public void setDirectionStrength(double value) { directionStrength = value; }
  /**
   * Passed straight through to the situational motion.
   */
  public void setStabilizationSpeed(double value) { situations.setResponseSpeed(value); }
  /** Seconds added to the time the body takes to catch up with the head (0 to 0.5). */
  public void setFollowDelay(double value) { followDelay = value; }

  /**
   * The shorter overloads default inertia to intensity, breathing and impact amount to 1, and the
   * context to MotionContext.NONE.
   */
  public Pose update(Input in, double dt, CameraProfile profile, double intensity) {
    return update(in, dt, profile, intensity, intensity);
  }

  public Pose update(
      Input in, double dt, CameraProfile profile, double intensity, double inertia) {
    return update(in, dt, profile, intensity, inertia, 1.0, 1.0);
  }

  public Pose update(
      Input in,
      double dt,
      CameraProfile profile,
      double intensity,
      double inertia,
      double breathing,
      double impactAmount) {
    return update(
        in, dt, profile, intensity, inertia, breathing, impactAmount, MotionContext.NONE);
  }

  public Pose update(Input in, double dt, CameraProfile profile, double intensity, double inertia,
      double breathing, double impactAmount, MotionContext c) {
    // Body mode turns on the landing response, situational offsets, wider head-to-body lag and
    // full-size targets. Otherwise the targets are scaled down heavily before the springs.
    boolean body = profile == CameraProfile.FIELDTAPE;
    // In body mode, water or climbing is treated as free flight, which stops fall tracking,
    // landing kicks and gait phase advance.
    if (body && (c.water() || c.climbing())) in = new Input(in.speed(), in.sideways(), in.verticalSpeed(), in.yaw(), in.pitch(), in.grounded(), in.sprinting(), in.crouching(), true, in.forward(), in.height());
    // A zero, negative or non-finite dt advances nothing and only recomposes the pose from the
    // current springs.
    if (!Double.isFinite(dt) || dt <= 0.0) return composed(in, intensity, inertia, body);
    // Cap the frame time so a stalled frame doesn't turn into a huge number of
    // spring integration steps.
    dt = Math.min(dt, 0.05);
    if (!initialized) {
      previousYaw = in.yaw();
      previousPitch = in.pitch();
      grounded = in.grounded();
      free = in.freeFlight();
      bodyYaw = headYaw = in.yaw(); bodyPitch = headPitch = in.pitch(); apex = in.height(); initialized = true;
    }
    var hitScale = Math.clamp(impactAmount, 0.0, 1.5);
    boolean nowMoving = in.speed() > 0.4;
    // Starting to move from a standstill on the ground sets onset to 1. It decays at exp(−2.3·h)
    // and briefly roughens the gait.
    if (body && nowMoving && !moving && in.grounded() && !in.freeFlight()) onset = 1;
    moving = nowMoving;
    // At the moment of leaving the ground, the current gait speed is kept as airGait so the legs
    // keep moving for a short time in the air.
    if (!in.grounded() && grounded && !in.freeFlight()) { airTime = 0; airGait = Math.min(speed, 1.35); }
    if (!in.grounded()) airTime += dt;
    if (in.freeFlight()) airGait = airTime = 0;
    // Wrapping keeps a turn across ±180 small: yaw going from 179 to −179 gives −358, which wraps
    // to 2. Pitch is not wrapped.
    double yawDelta = wrap(in.yaw() - previousYaw);
    double pitchDelta = in.pitch() - previousPitch;
    double yawVelocity = Math.clamp(yawDelta / dt, -540.0, 540.0);
    double pitchVelocity = Math.clamp(pitchDelta / dt, -360.0, 360.0);
    headYaw += yawDelta; headPitch += pitchDelta; previousYaw = in.yaw(); previousPitch = in.pitch();
    // The body approaches the head exponentially with time constant 1/follow + followDelay. With
    // follow 6.2, no delay and dt 0.05, the factor is exp(−0.31) ≈ 0.73, so a 10° lag shrinks to
    // about 7.3°. The lag is first clamped to ±30° in body mode and ±0.45° otherwise.
    double follow = body ? (in.speed()>0.5?6.2:4.1) : 65;
    bodyYaw = headYaw + Math.clamp(bodyYaw-headYaw, body?-30.0:-0.45, body?30.0:0.45) * Math.exp(-dt/(1/follow+followDelay));
    bodyPitch = headPitch + Math.clamp(bodyPitch-headPitch, body?-12.0:-0.30, body?12.0:0.30) * Math.exp(-dt/(1.0/(body?6:65)+followDelay));

    // While in free flight, and on the frame it switches on or off, fall tracking restarts so that
    // no landing is computed from a flight.
    if (in.freeFlight() || free != in.freeFlight()) { fallDistance = fallingSpeed = 0.0; apex = in.height(); grounded = in.grounded(); }
    free = in.freeFlight();
    if (!in.grounded() && !free) {
      // fallingSpeed holds the peak downward speed of this airborne stretch.
      fallingSpeed = Math.max(fallingSpeed, -in.verticalSpeed());
      if (Double.isFinite(in.height())) {
        apex = Double.isFinite(apex) ? Math.max(apex, in.height()) : in.height();
        fallDistance = Math.max(fallDistance, apex - in.height());
      } else fallDistance += Math.max(0.0, -in.verticalSpeed()) * dt;
    }
    // On touchdown, energy grows with the square root of the fall distance and with peak fall
    // speed. A distance of 4 and a speed of 10 give 0.16 + 0.56 + 0.25 = 0.97, clamped to
    // 0.15–3.4. The side factor varies per impact between 0.88 and 1.0.
    if (in.grounded() && !grounded && !free) {
      if (Double.isFinite(in.height()) && Double.isFinite(apex)) fallDistance = Math.max(fallDistance, apex - in.height());
      double energy = Math.clamp(0.16 + 0.28 * Math.sqrt(Math.max(0.0, fallDistance)) + 0.025 * fallingSpeed, 0.15, 3.4);
      double side = 0.94 + 0.06 * Math.sin(++impacts * 2.39996);
      impactEnergy = energy * hitScale; impactAge = 0.0;
      // Body mode hands the impact to LandingResponse and damps the springs' existing velocities.
      // The other mode kicks the spring velocities directly.
      if (body) { landing.start(energy, impacts, in.forward(), hitScale); vertical.velocity *= 0.25; pitch.velocity *= 0.35; roll.velocity *= 0.45; }
      else { vertical.velocity -= energy * 0.14 * side * hitScale; pitch.velocity += energy * 2.5 * side * hitScale; roll.velocity += energy * Math.sin(impacts * 2.39996 + phase * 0.2) * 1.2 * hitScale; yaw.velocity += energy * Math.cos(impacts * 1.7) * 0.3 * hitScale; }
    }
    // This only fires on the frame of leaving the ground while moving upward faster than 0.5.
    if (!in.grounded() && grounded && in.verticalSpeed() > 0.5 && !free) { // jump adds loft, not a bump
      vertical.velocity += (body?0.46:0.025) * hitScale; pitch.velocity -= (body?17.0:0.6) * hitScale; roll.velocity += Math.sin(phase + impacts) * (body?5.0:0.25) * hitScale;
    }
    if (in.grounded()) { fallDistance = fallingSpeed = 0.0; apex = in.height(); }
    grounded = in.grounded();

    // Sub-steps run at about 240 Hz: dt 0.05 gives 12 steps of about 0.0042 s each, which keeps
    // the stiff springs stable.
    int steps = Math.max(1, (int) Math.ceil(dt * 240.0));
    for (int i = 0; i < steps; i++) {
      double h = dt / steps;
      // k makes the input smoothing independent of frame rate: a rate of 7 per second, whatever h
      // is.
      double k = 1.0 - Math.exp(-h * 7.0);
      double oldForward = forward, oldSideways = sideways, oldUp = upSpeed;
      // Speeds are normalised by 4.3. Gait speed is capped at 1.7, and forward and sideways at
      // ±2.5.
      speed += (Math.min(in.speed() / 4.3, 1.70) - speed) * k;
      forward += (Math.clamp(in.forward() / 4.3, -2.5, 2.5) - forward) * k;
      sideways += (Math.clamp(in.sideways() / 4.3, -2.5, 2.5) - sideways) * k;
      upSpeed += (Math.clamp(in.verticalSpeed(), -45.0, 45.0) - upSpeed) * k;
      sprint += ((in.sprinting() ? 1.0 : 0.0) - sprint) * (1.0 - Math.exp(-h * 8.0));
      // The accelerations come from the smoothed values, so sudden input changes give bounded
      // kicks.
      double accelerationForward = (forward - oldForward) / h, accelerationSide = (sideways - oldSideways) / h, accelerationUp = (upSpeed - oldUp) / h;
      time += h; impactAge += h;
      double targetEffort = Math.min(1.0, speed * (0.35 + 0.65 * sprint));
      if (body && c.water()) targetEffort = Math.min(1.0, in.speed()/4.0 + Math.abs(upSpeed)*.08);
      // In body mode, exertion rises at rate 0.35 and falls at rate 0.12. Otherwise it follows the
      // target at 0.55 both ways.
      exertion += (targetEffort-exertion)*(1.0-Math.exp(-h*(body?(targetEffort>exertion?.35:.12):.55)));
      breathPhase += h * (1.35 + exertion * (body?1.1:.65)); onset *= Math.exp(-h*2.3);
      // strafe is the sideways share of horizontal motion, from 0 to 1. The 0.01 floor avoids
      // dividing by zero when standing still.
      double strafe = Math.abs(sideways) / Math.max(0.01, Math.abs(forward) + Math.abs(sideways));
      double straight = 1.0 - strafe;
      if (!free) {
        // Cadence is slower when crouching and faster when sprinting. Walking backward slows it to
        // 0.88. In body mode the phase winds down in the air at exp(−2·airTime).
        double cadence = in.crouching() ? (body?4.6:6.5) : ((body?6.0:9.4) + sprint * (body?2.6:2.4));
        phase += h * cadence * Math.min(speed, 1.15) * (forward < -0.1 ? 0.88 : 1)
            * (body && !in.grounded() ? Math.exp(-airTime*2.0) : 1.0);
      }
      // locomotion scales every gait term: smoothed speed on the ground, a decaying share of
      // airGait in the air in body mode, halved when crouching, and zero in free flight.
      double planted = body ? airGait * 0.38 * Math.exp(-airTime*1.35) : 0.0; double locomotion = free ? 0.0 : ((in.grounded?Math.min(speed,1.35):planted) * (in.crouching ? 0.50 : 1.0));
      double stride = Math.sin(phase), cadenceBeat = Math.cos(phase * 2.0), beatVariation = 1.0 + 0.045 * Math.sin(phase * 0.47);
      double micro = body ? (1.0-sprint)*(.085*smoothNoise(phase/Math.PI)+.04*smoothNoise(phase/Math.PI*.37+7)) : 0.0;
      double gaitTexture = 1.0 + micro + (body ? 0.18*onset*(1.0-sprint) : 0.0); beatVariation *= gaitTexture;
      double fall = in.grounded() || free ? 0.0 : Math.clamp(-in.verticalSpeed() / 20.0, -1.0, 1.8);
      // The landing envelope is zero at impact, ramps up over 0.04 s, then decays more slowly the
      // harder the impact was (rate 6.5 − min(E, 3)). bracing() uses the same formula.
      double landing = impactEnergy * Math.exp(-impactAge * (6.5 - Math.min(impactEnergy, 3.0))) * Math.min(1.0, impactAge * 25.0);
      double targetPitch, targetRoll, targetVertical, targetLateral;
      // Only one branch sets the four base targets: water or climbing in body mode, then free
      // flight, then ground gait.
      if (body && c.water()) {
        double sw=Math.min(1.4,in.speed()/3.5+Math.abs(upSpeed)*.10); swimPhase+=h*(c.swimming()?(3.8+sw):(2.1+sw*.7)); double stroke=Math.sin(swimPhase); double kick=1+.09*smoothNoise(swimPhase/Math.PI); double sub=c.submerged()?.78:1;
        targetPitch=sub*(.075*Math.sin(time*1.1)+sw*(c.swimming()?.30:.20)*Math.cos(swimPhase*2)*kick)-upSpeed*.045-accelerationForward*.025;
        targetRoll=sub*(.11*Math.sin(time*.8)+sw*(c.swimming()?.65:.36)*stroke*kick)-accelerationSide*.045-yawVelocity*.0008;
        targetVertical=.0035*Math.sin(time*1.2)+sw*.004*Math.cos(swimPhase*2)-Math.clamp(accelerationUp,-10,10)*.0005;
        targetLateral=sw*.004*stroke-accelerationSide*.0007;
      } else if (body && c.climbing()) {
        climbPhase+=Math.abs(upSpeed)*h*7; double climb=Math.min(1,Math.abs(upSpeed));
        targetPitch=climb*.22*Math.cos(climbPhase*2)-upSpeed*.055; targetRoll=climb*.19*Math.sin(climbPhase);
        targetVertical=-climb*.003*Math.cos(climbPhase*2); targetLateral=climb*.0015*Math.sin(climbPhase);
      } else if (free) {
        double wind=Math.min(1.5,in.speed()/15), flutter=Math.sin(time*10.3)*wind;
        targetPitch=-accelerationForward*.13-upSpeed*.025+Math.sin(time*2.1)*.045+flutter*.045;
        targetRoll=-accelerationSide*.14-sideways*.12-yawVelocity*.0014+Math.sin(time*1.7)*.05;
        targetVertical=-Math.clamp(accelerationUp,-20,20)*.00035+Math.sin(time*1.6)*.002; targetLateral=-accelerationSide*.0009+Math.sin(time*1.3)*.001;
      } else {
        double run = cadenceBeat + sprint * 0.22 * Math.sin(phase * 3.0 + 0.5);
        targetPitch = locomotion * ((0.38 + sprint * 0.22) * run * straight + 0.10 * cadenceBeat * strafe)
            * beatVariation * (forward < -0.1 ? -0.65 : 1.0);
        targetPitch += -accelerationForward * 0.065 + (body?0:fall * 0.4) + Math.sin(time * 1.55) * 0.055;
        targetPitch += body ? 0.0 : landing * Math.sin(impactAge * 29.0) * 0.12;
        targetRoll = locomotion * ((0.63+(body?.025:0)*(1-sprint) + sprint * 0.32) * stride * straight
            + (body?0.335:0.30) * cadenceBeat * strafe * Math.signum(sideways));
        targetRoll = targetRoll * gaitTexture - sideways * 0.36 - accelerationSide * 0.035
            - yawVelocity * 0.004 + (body?0:landing) * Math.sin(impactAge * 23.0 + impacts) * 0.22;
        targetVertical = (cadenceBeat - 0.15) * locomotion * (0.009 + sprint * 0.004) * (1.0 - 0.45 * strafe)
            + Math.sin(time * 1.7) * 0.0014;
        targetLateral = locomotion * (stride * 0.0035 * straight + Math.sin(phase*2.0)*.005*strafe) - accelerationSide * 0.0007;
        if (body && in.grounded()) { // short heel-strike pulse around each footfall
          // The heel-strike pulse peaks where sin(phase) crosses zero, which happens twice per
          // cycle. The −0.13 makes it slightly negative between footfalls.
          double cycle=Math.sin(phase), foot=Math.exp(-Math.pow(cycle*4.5,2))-.13; double footVar=1+.12*smoothNoise(phase/Math.PI+.2);
          targetPitch+=locomotion*foot*(.18+.28*sprint)*footVar; targetVertical-=locomotion*foot*(.0020+.0030*sprint)*footVar;
        }
      }
      double targetYaw = (free ? 0.0 : stride * locomotion * 0.10) - yawVelocity * 0.0007;
      // After a quarter second of falling faster than 3, a wobble fades in over 1.5 s, scaled by
      // fall speed up to 24.
      if (body && !in.grounded() && !free && in.verticalSpeed()<-3){double fallDepth=Math.clamp((airTime-.25)/1.5,0,1)*Math.min(1,fallingSpeed/24); targetPitch+=fallDepth*(.075*Math.sin(time*3.1)+.025*Math.sin(time*4.7)); targetRoll+=fallDepth*.09*Math.sin(time*2.4+phase);}
      // The idle sways added in the walking branch are subtracted here, so in body mode breathing
      // replaces them. Its depth grows with exertion, up to 1.75 times.
      if (body&&!free){double b=Math.clamp(breathing,0,1.5)*(1+exertion*.75); targetPitch+=b*(.072*Math.sin(breathPhase)+.016*Math.sin(breathPhase*2+.4))-Math.sin(time*1.55)*.055; targetRoll+=b*(.035*Math.sin(breathPhase*.83+.7)+.012*Math.sin(time*.47)); targetYaw+=b*(.025*Math.sin(breathPhase*.61)+.010*Math.sin(time*.79)); targetVertical+=b*(.002*Math.sin(breathPhase-.25)+.0003*Math.sin(time*.71))-Math.sin(time*1.7)*.0014; targetLateral+=b*.00065*Math.sin(breathPhase*.73);}
      targetPitch -= pitchVelocity * 0.0013;

      if (!body) {
        targetPitch *= 0.09; targetRoll *= 0.055; targetYaw *= 0.050; targetVertical *= 0.14; targetLateral *= 0.09;
      }
      // The springs are stepped once per sub-step. Body mode uses softer pitch and roll
      // frequencies.
      pitch.step(targetPitch, body ? 23 : 28, 0.80, h);
      yaw.step(targetYaw, 22.0, 0.90, h); roll.step(targetRoll, body?22:30, .84, h);
      vertical.step(targetVertical, 26.0, 0.72, h); lateral.step(targetLateral, 20, .86, h);
    }
    // The landing response advances once per frame with the full dt. It is cleared in water, when
    // climbing or in flight.
    if (body){landing.advance(dt);if(c.water()||c.climbing()||in.freeFlight())landing.reset();extra=situations.update(in,c,dt,hitScale,directionStrength);}
    // This is kept so that handBreathing can reuse the depth from this frame.
    breath = body && !free ? Math.clamp(breathing,0,1.5)*(1+exertion*.75) : 0.0;
    return composed(in, intensity, inertia, body);
  }
  /**
   * In body mode, clamped situational offsets and the landing pose are added, scaled by intensity.
   * Then the totals are clamped again to ranges that are also scaled by intensity.
   */
  private Pose composed(Input in, double intensity, double inertia, boolean body){Pose p=pose(in,intensity,inertia); if(!body)return p; double a=Math.clamp(intensity,0,1.5); Pose land=landing.pose();
    return new Pose(p.pitch+(Math.clamp(extra.pitch,-1.5,1.5)+land.pitch)*a,p.yaw+(Math.clamp(extra.yaw,-.5,.5)+land.yaw)*a,Math.clamp(p.roll+(Math.clamp(extra.roll,-1.5,1.5)+land.roll)*a,-5*a,5*a),Math.clamp(p.vertical+(Math.clamp(extra.vertical,-.035,.035)+land.vertical)*a,-.130*a,.055*a),Math.clamp(p.lateral+Math.clamp(extra.lateral,-.015,.015)*a,-.025*a,.025*a));}

  private Pose pose(Input in, double intensity, double inertia) {
    double amount = Math.clamp(intensity, 0.0, 1.5);
    // Head-to-body lag is cut to 35% in free flight. When both the amount and the tether are zero,
    // the early return skips building a new Pose.
    tether = Math.clamp(inertia, 0.0, 1.5) * (in.freeFlight() ? 0.35 : 1.0);
    if (amount == 0.0 && tether == 0.0) return Pose.ZERO;
    // Spring outputs are clamped to fixed ranges before scaling.
    return new Pose(Math.clamp(pitch.value, -5.0, 5.0) * amount + (bodyPitch-headPitch) * tether,
        Math.clamp(yaw.value, -2.0, 2.0) * amount + (bodyYaw-headYaw) * tether,
        Math.clamp(roll.value, -5.0, 5.0) * amount,
        Math.clamp(vertical.value, -0.130, 0.055) * amount,
        Math.clamp(lateral.value, -0.025, 0.025) * amount);
  }

  /** The landing envelope from 0 to 1: how hard the body is braced against the last landing. */
  public double bracing() { return Math.clamp(impactEnergy * Math.exp(-impactAge * (6.5 - Math.min(impactEnergy, 3.0))) * Math.min(1.0, impactAge * 25.0), 0.0, 1.0); }

  /** The body-to-head lag that the last pose carries in its pitch and yaw. */
  public Pose lookInertia() { return new Pose((bodyPitch-headPitch)*tether, (bodyYaw-headYaw)*tether, 0.0, 0.0, 0.0); }

  /** The breathing offset for the hands: the chest rises and falls, so the hands nod and lift with it. */
  public Pose handBreathing() { return breath == 0.0 ? Pose.ZERO : new Pose(breath*.35*Math.sin(breathPhase), 0.0, breath*.18*Math.sin(breathPhase*.83+.7), breath*.004*Math.sin(breathPhase-.25), breath*.0015*Math.sin(breathPhase*.73)); }

  /**
   * Hash-based value noise: a pseudo-random value at each integer is blended with smoothstep. The
   * output lies roughly in [−1, 1).
   */
  private static double smoothNoise(double x){double i=Math.floor(x),f=x-i;f=f*f*(3-2*f);double a=Math.sin(i*12.9898+3.1)*43758.5453,b=Math.sin((i+1)*12.9898+3.1)*43758.5453;return (((a-Math.floor(a))*(1-f)+(b-Math.floor(b))*f)*2-1);}
  /**
   * Maps any angle into [−180, 180): 190 gives floor(370/360) = 1, so the result is −170.
   */
  public static double wrap(double degrees) {
    return degrees - Math.floor((degrees + 180.0) / 360.0) * 360.0;
  }

  /**
   * A damped harmonic oscillator stepped with semi-implicit Euler: velocity is updated first, then
   * position uses the new velocity. This stays stable at the small sub-step h.
   */
  private static final class Spring {
    double value, velocity;

    void step(double target, double frequency, double dampingRatio, double dt) {
      var acceleration =
          (target - value) * frequency * frequency - 2.0 * dampingRatio * frequency * velocity;
      velocity += acceleration * dt;
      value += velocity * dt;
    }

    void reset() {
      value = velocity = 0.0;
    }
  }
}
