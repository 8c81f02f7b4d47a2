#version 150

// Sensor stage: exposure, white balance, halation, burning, low light, interference, grain and grade.
uniform sampler2D InSampler;
in vec2 texCoord;
out vec4 fragColor;

layout(std140) uniform LensConfig {
    float Time; float Distortion; float Vignette; float Grain;
    float Chromatic; float Exposure; float ColorGrade; float TrailCamera;
    float EventType; float EventStrength; float EventSeed; float Roundness;
    float SourceWidth; float SourceHeight; float Darkening; float AntiAlias;
    float Halation; float Burn; float WhiteBalance; float LowLight;
    vec4 Sun;
};

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 texel = 1.0 / vec2(SourceWidth, SourceHeight);
    vec2 uv = texCoord;
    // Interference tears rows sideways, in bands that change 30 times a second.
    float row = floor(uv.y * SourceHeight / 4.0);
    uv.x += step(0.5, EventType) * EventStrength * 0.02 * (hash(vec2(row, EventSeed + floor(Time * 30.0))) - 0.5);
    vec3 color = texture(InSampler, uv).rgb * Exposure;
    color *= vec3(1.0 - WhiteBalance, 1.0, 1.0 + WhiteBalance);
    vec3 glow = 0.25 * (texture(InSampler, uv + texel * vec2(3, 3)).rgb + texture(InSampler, uv - texel * vec2(3, 3)).rgb
            + texture(InSampler, uv + texel * vec2(3, -3)).rgb + texture(InSampler, uv - texel * vec2(3, -3)).rgb);
    color += Halation * max(glow * Exposure - 0.75, 0.0) * vec3(1.0, 0.45, 0.25);
    color = mix(color, color * vec3(1.25, 0.8, 0.55) + vec3(0.12, 0.04, 0.0), Burn * 0.5);
    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    color = mix(color, vec3(luma), clamp(LowLight * 0.6 + TrailCamera * 0.25, 0.0, 1.0));
    color = max(color - 0.02 * Darkening, 0.0) / (1.0 - 0.02 * Darkening);
    color += (hash(texCoord * vec2(SourceWidth, SourceHeight) + fract(Time) * 91.0) - 0.5) * Grain * (0.06 + 0.1 * LowLight);
    color = mix(color, smoothstep(0.0, 1.0, color) * vec3(1.03, 1.0, 0.95), ColorGrade * 0.35);
    fragColor = vec4(color, 1.0);
}
