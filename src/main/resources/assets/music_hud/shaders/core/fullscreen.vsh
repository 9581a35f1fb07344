#version 150

out vec2 texCoord;

void main() {
    // Vertices 0, 1, 2 give (0,0), (2,0), (0,2): one triangle over the whole screen.
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
    texCoord = uv;
}
