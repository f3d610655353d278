#version 150

uniform sampler2D DiffuseSampler;
uniform float Intensity;
uniform float Dread;
uniform float Wake;

in vec2 texCoord;

out vec4 fragColor;

// Plain placeholder: the night, the dread and waking up darken the view.
void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    fragColor = vec4(color * (1.0 - 0.5 * Intensity) * (1.0 - 0.3 * Dread) * (1.0 - 0.5 * Wake), 1.0);
}
