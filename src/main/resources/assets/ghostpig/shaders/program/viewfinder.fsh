#version 150

uniform sampler2D DiffuseSampler;
uniform float Intensity;
uniform float Gain;
uniform float Flash;
uniform float Clock;

in vec2 texCoord;

out vec4 fragColor;

// Plain placeholder: a raised camera brightens by its gain with faint rolling lines; the flash whitens the view.
void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb * mix(1.0, Gain, Intensity);
    color -= 0.03 * Intensity * (0.5 + 0.5 * sin(Clock * 20.0 + texCoord.y * 300.0));
    fragColor = vec4(mix(color, vec3(1.0), clamp(Flash, 0.0, 1.0)), 1.0);
}
