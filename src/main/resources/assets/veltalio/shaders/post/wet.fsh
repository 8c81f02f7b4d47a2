#version 150

// Wet lens: drops refract the scene (looked up through the 16x8 bins), the surfacing film
// ripples it, runoff strokes wipe streaks, and condensation fogs toward the blurred environment.
uniform sampler2D InSampler;
uniform sampler2D EnvironmentSampler;
in vec2 texCoord;
out vec4 fragColor;

layout(std140) uniform WetConfig {
    vec4 Header;     // drop count, aspect, film, time
    vec4 Frame;      // width, height, film seed, film roll
    vec4 Drops[96];  // x, y, radius, opacity
    vec4 Shape[96];  // vertical stretch, seed, trail, release
    vec4 Motion[96]; // vx, vy, refraction shift, age
    vec4 Bins[640];  // 16 x 8 cells x 20 drop indices: -1 empty, -2 in the first slot: overflow
};

layout(std140) uniform RunoffConfig {
    vec4 Runoff;      // fog, grid width, grid height, active cells
    uvec4 Cells[768]; // one byte per cell, four to a word
};

float bin(int i) {
    return Bins[i / 4][i % 4];
}

void main() {
    float aspect = Header.y;
    vec2 offset = Header.z * 0.006 * vec2(sin(texCoord.y * 40.0 + Frame.z + Header.w * 2.0 + Frame.w),
            cos(texCoord.x * 30.0 + Frame.z));
    float cover = 0.0;
    ivec2 cell = clamp(ivec2(texCoord * vec2(16.0, 8.0)), ivec2(0), ivec2(15, 7));
    int base = (cell.y * 16 + cell.x) * 20;
    bool overflow = bin(base) < -1.5;
    int n = overflow ? int(Header.x) : 20;
    for (int s = 0; s < n; s++) {
        int i = overflow ? s : int(bin(base + s));
        if (i < 0) break;
        vec2 d = (texCoord - Drops[i].xy) * vec2(aspect, 1.0 / Shape[i].x);
        float r = length(d) / max(Drops[i].z, 1e-5);
        if (r >= 1.0) continue;
        // Inside a drop the view bends toward its centre and is flipped, by the drop's shift.
        offset -= d / max(Drops[i].z, 1e-5) * Motion[i].z * Drops[i].w * sqrt(1.0 - r * r);
        cover = max(cover, Drops[i].w * smoothstep(1.0, 0.7, r));
    }
    ivec2 grid = ivec2(Runoff.yz);
    ivec2 rc = clamp(ivec2(texCoord * Runoff.yz), ivec2(0), grid - 1);
    int c = rc.y * grid.x + rc.x;
    float streak = float((Cells[c / 16][(c / 4) % 4] >> uint(8 * (c % 4))) & 255u) / 255.0;
    vec3 scene = texture(InSampler, texCoord + offset + vec2(0.0, streak * 0.003)).rgb;
    scene = mix(scene, scene * 0.85 + 0.08, cover * 0.35);
    float fog = (1.0 - exp(-Runoff.x)) * (1.0 - streak);
    vec3 environment = texture(EnvironmentSampler, texCoord).rgb;
    fragColor = vec4(mix(scene, environment * 1.05 + 0.04, fog * 0.6), 1.0);
}
