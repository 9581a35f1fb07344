#version 150

out vec2 texCoord;

void main() {
    // As fullscreen.vsh, with V flipped for sources stored top row first.
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
    texCoord = vec2(uv.x, 1.0 - uv.y);
}
