// Stand-in for the support library's ScriptIntrinsicBlur (com.android.support:renderscript-v8):
// forEach blurs the input's pixels into the output with a Gaussian of the set radius, one
// horizontal and one vertical pass over each channel, edges repeating the border pixel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * Both arguments are ignored here, while the library's create throws for an element that is
     * neither U8_4 nor U8.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is stored here, while the library's setRadius throws for a radius outside 0 < r
     * <= 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int reach = (int) Math.ceil(radius);
        double sigma = radius / 2.0;
        float[] kernel = new float[2 * reach + 1];
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + reach];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] between = new int[input.width * input.height];
        pass(input.pixels, between, input.width, input.height, kernel, reach, 1, 0);
        pass(between, output.pixels, input.width, input.height, kernel, reach, 0, 1);
    }

    private static void pass(int[] from, int[] to, int width, int height, float[] kernel, int reach, int dx, int dy) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -reach; k <= reach; k++) {
                    int sx = Math.min(width - 1, Math.max(0, x + k * dx));
                    int sy = Math.min(height - 1, Math.max(0, y + k * dy));
                    int pixel = from[sy * width + sx];
                    float weight = kernel[k + reach];
                    a += weight * (pixel >>> 24);
                    r += weight * ((pixel >> 16) & 0xff);
                    g += weight * ((pixel >> 8) & 0xff);
                    b += weight * (pixel & 0xff);
                }
                to[y * width + x] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
