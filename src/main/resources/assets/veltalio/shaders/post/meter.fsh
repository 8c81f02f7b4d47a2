#version 150

// Each texel of the 16x12 meter target averages a 4x4 grid over its share of the ungraded world.
uniform sampler2D InSampler;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 cell = vec2(1.0 / 16.0, 1.0 / 12.0);
    vec2 origin = (floor(texCoord / cell) + 0.125) * cell;
    vec3 sum = vec3(0.0);
    for (int y = 0; y < 4; y++)
        for (int x = 0; x < 4; x++) sum += texture(InSampler, origin + vec2(x, y) * cell * 0.25).rgb;
    fragColor = vec4(sum / 16.0, 1.0);
}
