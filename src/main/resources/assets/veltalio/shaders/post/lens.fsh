#version 150

// Geometry stage: LensGeometry.sample's distortion, shear and frame shift, chromatic aberration,
// vignette, rounded frame corners and the sun's glare. Supersampled sources are resolved here.
uniform sampler2D InSampler;
in vec2 texCoord;
out vec4 fragColor;

layout(std140) uniform LensConfig {
    float Time; float Distortion; float Vignette; float Grain;
    float Chromatic; float Exposure; float ColorGrade; float TrailCamera;
    float EventType; float EventStrength; float EventSeed; float Roundness;
    float SourceWidth; float SourceHeight; float Darkening; float AntiAlias;
    float ShearX; float ShearY; float ShiftX; float ShiftY;
    vec4 Sun; // x, y (0..1), intensity, lens scale
};

vec3 fetch(vec2 uv) {
    if (AntiAlias < 0.5) return texture(InSampler, uv).rgb;
    // 1: a light four-tap smoothing; 2: the source is twice the size, so the taps cover one output pixel.
    vec2 q = (AntiAlias > 1.5 ? 0.5 : 0.25) / vec2(SourceWidth, SourceHeight);
    return 0.25 * (texture(InSampler, uv + vec2(-q.x, -q.y)).rgb + texture(InSampler, uv + vec2(q.x, -q.y)).rgb
            + texture(InSampler, uv + vec2(-q.x, q.y)).rgb + texture(InSampler, uv + vec2(q.x, q.y)).rgb);
}

void main() {
    float aspect = SourceWidth / SourceHeight;
    vec2 d = texCoord * 2.0 - 1.0;
    float r2 = (d.x * d.x * aspect * aspect + d.y * d.y) / (aspect * aspect + 1.0);
    vec2 s = d * (1.0 - 1.18 * Distortion) / (1.0 - Distortion * r2 - Distortion * 0.18 * r2 * r2);
    s += vec2(ShiftX, ShiftY) + vec2(ShearX, ShearY) * d.y;
    vec2 uv = s * 0.5 + 0.5;
    vec2 fringe = s * Chromatic * 0.004 * r2;
    vec3 color = vec3(fetch(uv + fringe).r, fetch(uv).g, fetch(uv - fringe).b);
    color *= 1.0 - Vignette * smoothstep(0.2, 1.0, r2);
    vec2 corner = max(abs(d) - (1.0 - Roundness), 0.0) * vec2(aspect, 1.0);
    color *= 1.0 - smoothstep(Roundness * 0.85, Roundness, length(corner));
    vec2 toSun = (texCoord - Sun.xy) * vec2(aspect, 1.0);
    color += vec3(1.0, 0.86, 0.62) * Sun.z * exp(-length(toSun) / max(Sun.w * 3.0, 1e-4));
    fragColor = vec4(color, 1.0);
}
