// Stand-in for the native cloth library "cloth3d" (com.ndk.cloth.JNICloth), not the real library:
// a small Verlet cloth simulation in Java with the static methods LiveBraveTo calls.
package com.ndk.cloth;

public class JNICloth {
    private static float mass = 1f, damping = 0.01f, timestep = 0.5f;
    private static int iterations = 3;
    private static float[] wind = new float[3], gravity = new float[3];
    private static int columns, rows;
    private static float[] pos = new float[0], old = new float[0], nor = new float[0], force = new float[0];
    private static boolean[] pinned = new boolean[0];
    private static int[] springs = new int[0]; // pairs of particle indices
    private static float[] rest = new float[0];

    public static void setmass(float m) { mass = m; }
    public static void setdamping(float d) { damping = d; }
    public static void settimestep(float t) { timestep = t; }
    public static void setiteration(int n) { iterations = n; }
    public static void wind(float x, float y, float z) { wind = new float[] {x, y, z}; }
    public static void gravity(float x, float y, float z) { gravity = new float[] {x, y, z}; }

    /** Lays a flat grid in the z = 0 plane centred on the origin: row 0 at the top, column 0 at the left. */
    public static synchronized void init(float width, float height, int cols, int rowCount) {
        columns = cols;
        rows = rowCount;
        int n = cols * rowCount;
        pos = new float[n * 3];
        nor = new float[n * 3];
        force = new float[n * 3];
        pinned = new boolean[n];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < cols; c++) {
                int i = (r * cols + c) * 3;
                pos[i] = -width / 2 + width * c / Math.max(1, cols - 1);
                pos[i + 1] = height / 2 - height * r / Math.max(1, rowCount - 1);
                nor[i + 2] = 1;
            }
        }
        old = pos.clone();
        // Structural, shear and bending constraints, each keeping its starting length.
        int[][] offsets = {{0, 1}, {1, 0}, {1, 1}, {1, -1}, {0, 2}, {2, 0}};
        int[] s = new int[n * offsets.length * 2];
        int k = 0;
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < cols; c++) {
                for (int[] o : offsets) {
                    int r2 = r + o[0], c2 = c + o[1];
                    if (r2 < rowCount && c2 >= 0 && c2 < cols) {
                        s[k++] = r * cols + c;
                        s[k++] = r2 * cols + c2;
                    }
                }
            }
        }
        springs = java.util.Arrays.copyOf(s, k);
        rest = new float[k / 2];
        for (int j = 0; j < rest.length; j++) rest[j] = distance(springs[2 * j], springs[2 * j + 1]);
    }

    public static synchronized void lock(int count, int[] indices) { setPinned(count, indices, true); }

    public static synchronized void unlock(int count, int[] indices) { setPinned(count, indices, false); }

    private static void setPinned(int count, int[] indices, boolean pin) {
        for (int j = 0; j < count; j++) {
            if (indices[j] >= 0 && indices[j] < pinned.length) pinned[indices[j]] = pin;
        }
    }

    /** One time step: wind along the triangle normals, gravity, Verlet integration, then the constraints. */
    public static synchronized void step() {
        int n = pinned.length;
        if (n == 0) return;
        // Wind acts on each triangle along its normal, n * (n . wind); a particle takes the mean
        // over its triangles, divided by the mass. Gravity is an acceleration.
        java.util.Arrays.fill(force, 0);
        int[] count = new int[n];
        for (int r = 0; r < rows - 1; r++) {
            for (int c = 0; c < columns - 1; c++) {
                int i0 = r * columns + c, i1 = i0 + columns, i2 = i0 + 1, i3 = i1 + 1;
                addTriangle(force, count, i0, i1, i2, true);
                addTriangle(force, count, i2, i1, i3, true);
            }
        }
        for (int i = 0; i < n; i++) {
            for (int a = 0; a < 3; a++) {
                force[i * 3 + a] = (count[i] > 0 ? force[i * 3 + a] / count[i] / mass : 0) + gravity[a];
            }
        }
        float dt2 = timestep * timestep;
        for (int i = 0; i < n; i++) {
            if (pinned[i]) continue;
            for (int a = i * 3; a < i * 3 + 3; a++) {
                float p = pos[a];
                pos[a] = p + (p - old[a]) * (1f - damping) + force[a] * dt2;
                old[a] = p;
            }
        }
        for (int it = 0; it < iterations; it++) {
            for (int j = 0; j < rest.length; j++) relax(springs[2 * j], springs[2 * j + 1], rest[j]);
        }
        computeNormals();
    }

    private static void relax(int a, int b, float restLength) {
        if (pinned[a] && pinned[b]) return;
        float dx = pos[b * 3] - pos[a * 3], dy = pos[b * 3 + 1] - pos[a * 3 + 1], dz = pos[b * 3 + 2] - pos[a * 3 + 2];
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len == 0) return;
        // A pinned end stays put, so the free end takes the whole correction.
        float k = (len - restLength) / len * (pinned[a] || pinned[b] ? 1f : 0.5f);
        if (!pinned[a]) { pos[a * 3] += dx * k; pos[a * 3 + 1] += dy * k; pos[a * 3 + 2] += dz * k; }
        if (!pinned[b]) { pos[b * 3] -= dx * k; pos[b * 3 + 1] -= dy * k; pos[b * 3 + 2] -= dz * k; }
    }

    /** Vertex normals: the normalised sum of the unit normals of the triangles around each vertex. */
    private static void computeNormals() {
        java.util.Arrays.fill(nor, 0);
        for (int r = 0; r < rows - 1; r++) {
            for (int c = 0; c < columns - 1; c++) {
                int i0 = r * columns + c, i1 = i0 + columns, i2 = i0 + 1, i3 = i1 + 1;
                addTriangle(nor, null, i0, i1, i2, false);
                addTriangle(nor, null, i2, i1, i3, false);
            }
        }
        for (int i = 0; i < nor.length; i += 3) {
            float len = (float) Math.sqrt(nor[i] * nor[i] + nor[i + 1] * nor[i + 1] + nor[i + 2] * nor[i + 2]);
            if (len > 0) { nor[i] /= len; nor[i + 1] /= len; nor[i + 2] /= len; }
        }
    }

    /** Adds the triangle's unit normal (or, with windForce, n * (n . wind)) to each of its vertices. */
    private static void addTriangle(float[] out, int[] count, int a, int b, int c, boolean windForce) {
        float ux = pos[b * 3] - pos[a * 3], uy = pos[b * 3 + 1] - pos[a * 3 + 1], uz = pos[b * 3 + 2] - pos[a * 3 + 2];
        float vx = pos[c * 3] - pos[a * 3], vy = pos[c * 3 + 1] - pos[a * 3 + 1], vz = pos[c * 3 + 2] - pos[a * 3 + 2];
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len == 0) return;
        nx /= len; ny /= len; nz /= len;
        float d = windForce ? nx * wind[0] + ny * wind[1] + nz * wind[2] : 1f;
        for (int v : new int[] {a, b, c}) {
            out[v * 3] += nx * d; out[v * 3 + 1] += ny * d; out[v * 3 + 2] += nz * d;
            if (count != null) count[v]++;
        }
    }

    private static float distance(int a, int b) {
        float dx = pos[b * 3] - pos[a * 3], dy = pos[b * 3 + 1] - pos[a * 3 + 1], dz = pos[b * 3 + 2] - pos[a * 3 + 2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static synchronized void fillpos(float[] out) { System.arraycopy(pos, 0, out, 0, Math.min(out.length, pos.length)); }

    public static synchronized void fillnor(float[] out) { System.arraycopy(nor, 0, out, 0, Math.min(out.length, nor.length)); }
}
