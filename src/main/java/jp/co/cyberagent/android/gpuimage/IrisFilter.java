/*
 * Remaps each visible pixel through one lookup texture bound as inputImageTexture2, with the
 * channel value as x and a fixed row per channel. Alpha is copied through, and zero-alpha pixels
 * become all zero.
 */
package jp.co.cyberagent.android.gpuimage;

public class IrisFilter extends GPUImageMultipleInputFilter {

    /**
     * A red value of 0.4 reads texel (0.4, .16666) in the middle of the top third and keeps only
     * that sample's red component.
     */
    public static final String IRIS_FRAGMENT_SHADER = " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     if (texel.a > .0) {\n"
            + "     \n"
            + "     vec4 mapped;\n"
            + "     mapped.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;\n"
            + "     mapped.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;\n"
            + "     mapped.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;\n"
            + "     mapped.a = texel.a;\n"
            + "     \n"
            + "         gl_FragColor = vec4(mapped);\n"
            + "     } else {\n"
            + "         gl_FragColor = vec4(.0);\n"
            + "     }\n"
            + " }";

    public IrisFilter() {
        super(IRIS_FRAGMENT_SHADER);
    }
}
