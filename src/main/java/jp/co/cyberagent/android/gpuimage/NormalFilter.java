/*
 * Passes each pixel through unchanged when its alpha is above zero, and outputs transparent black
 * otherwise, reading only the main input texture.
 */
package jp.co.cyberagent.android.gpuimage;

public class NormalFilter extends GPUImageMultipleInputFilter {

    /**
     * A pixel with alpha 0 but nonzero colour is written as (0,0,0,0), clearing the stray colour
     * instead of keeping it.
     */
    public static final String NORMAL_FRAGMENT_SHADER = "precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + "\n"
            + " uniform sampler2D inputImageTexture;\n"
            + "\n"
            + " void main()\n"
            + " {\n"
            + "\t\tvec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "\t\tif (texel.a > .0)\n"
            + "\t\t\tgl_FragColor = vec4(texel);\n"
            + "\t\telse\n"
            + "\t\t\tgl_FragColor = vec4(.0);\n" + " }";

    public NormalFilter() {
        super(NORMAL_FRAGMENT_SHADER);
    }
}
