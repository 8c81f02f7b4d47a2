#version 150

// Downsamples the supersampled world: four bilinear taps spread over one output pixel.
uniform sampler2D InSampler;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 q = fwidth(texCoord) * 0.25;
    fragColor = 0.25 * (texture(InSampler, texCoord + vec2(-q.x, -q.y)) + texture(InSampler, texCoord + vec2(q.x, -q.y))
            + texture(InSampler, texCoord + vec2(-q.x, q.y)) + texture(InSampler, texCoord + vec2(q.x, q.y)));
}
