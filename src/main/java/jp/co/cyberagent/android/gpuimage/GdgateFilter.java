/*
 * Remaps each visible pixel's red, green and blue through a three-row lookup texture bound as
 * inputImageTexture3. It then darkens the result by multiplying with inputImageTexture2, sampled
 * at the same coordinate. Fully transparent pixels are written as zero.
 */
package jp.co.cyberagent.android.gpuimage;

public class GdgateFilter extends GPUImageMultipleInputFilter {

    /**
     * The lookup y values .16666, .5 and .83333 fall in the middle of the texture's top, middle
     * and bottom thirds, one row per channel. Alpha passes through unchanged, and the multiply
     * comes after the lookup.
     */
    public static final String GDGATE_FRAGMENT_SHADER = " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2; //sutroEdgeburn\n"
            + " uniform sampler2D inputImageTexture3; //sutroCurves\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     //vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "\n"
            + "     if (texel.a > .0) {\n"
            + "     \n"
            + "     texel.r = texture2D(inputImageTexture3, vec2(texel.r, .16666)).r;\n"
            + "     texel.g = texture2D(inputImageTexture3, vec2(texel.g, .5)).g;\n"
            + "     texel.b = texture2D(inputImageTexture3, vec2(texel.b, .83333)).b;\n"
            + "     \n"
            + "     texel.rgb = texel.rgb * texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
            + "         \n"
            + "         gl_FragColor = vec4(texel);\n"
            + "     } else {\n"
            + "         gl_FragColor = vec4(.0);\n"
            + "     }\n"
            + " }";

    public GdgateFilter() {
        super(GDGATE_FRAGMENT_SHADER);
    }
}
