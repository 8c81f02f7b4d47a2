#version 150

// Body-camera sensor stage: BodyPhoto's exposure and white-balance gains (applied to encoded
// colour, so the encoded gains), then halation, burning, low light and grain as in sensor.fsh.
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

layout(std140) uniform BodyPhoto {
    vec4 Gain;        // linear exposure, red gain, blue gain
    vec4 EncodedGain; // the same raised to 1/2.4
};

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 texel = 1.0 / vec2(SourceWidth, SourceHeight);
    vec3 gain = EncodedGain.x * vec3(EncodedGain.y, 1.0, EncodedGain.z);
    vec3 color = texture(InSampler, texCoord).rgb * gain;
    vec3 glow = 0.25 * (texture(InSampler, texCoord + texel * vec2(3, 3)).rgb + texture(InSampler, texCoord - texel * vec2(3, 3)).rgb
            + texture(InSampler, texCoord + texel * vec2(3, -3)).rgb + texture(InSampler, texCoord - texel * vec2(3, -3)).rgb);
    // Halation grows with the linear exposure: a brighter exposure blooms more.
    color += Halation * min(Gain.x, 2.0) * max(glow * gain - 0.75, 0.0) * vec3(1.0, 0.45, 0.25);
    color = mix(color, color * vec3(1.25, 0.8, 0.55) + vec3(0.12, 0.04, 0.0), Burn * 0.5);
    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    color = mix(color, vec3(luma), LowLight * 0.6);
    color += (hash(texCoord * vec2(SourceWidth, SourceHeight) + fract(Time) * 91.0) - 0.5) * Grain * (0.06 + 0.1 * LowLight);
    color = mix(color, smoothstep(0.0, 1.0, color) * vec3(1.03, 1.0, 0.95), ColorGrade * 0.35);
    fragColor = vec4(color, 1.0);
}
