/*
 * Multiplies each visible pixel by inputImageTexture2 sampled at the same coordinate. It then
 * remaps the darkened red, green and blue through per-channel rows of the lookup texture
 * inputImageTexture3. Alpha is kept, and transparent pixels output zero.
 */
package jp.co.cyberagent.android.gpuimage;

public class RoseFilter extends GPUImageMultipleInputFilter {

    /**
     * The steps run in the reverse order of GdgateFilter, so the multiply feeds the lookup. For
     * example, an edge value of 0.5 halves a channel of 0.8 to 0.4, and 0.4 becomes the lookup's x
     * coordinate.
     */
    public static final String ROSE_FRAGMENT_SHADER = " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2;  //edgeBurn\n"
            + " uniform sampler2D inputImageTexture3;  //hefeMap\n"
            + " \n"
            + " void main()\n"
            + "{\n"
            + "    vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    if (texel.a > .0) {\n"
            + "\n"
            + "\tvec3 edge = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
            + "\ttexel.rgb = texel.rgb * edge;\n"
            + "\t\n"
            + "\ttexel.rgb = vec3(\n"
            + "                 texture2D(inputImageTexture3, vec2(texel.r, .16666)).r,\n"
            + "                 texture2D(inputImageTexture3, vec2(texel.g, .5)).g,\n"
            + "                 texture2D(inputImageTexture3, vec2(texel.b, .83333)).b);\n"
            + "    \n"
            + "        gl_FragColor = vec4(texel);\n"
            + "    } else {\n"
            + "        gl_FragColor = vec4(.0);\n"
            + "    }\n" + "}";

    public RoseFilter() {
        super(ROSE_FRAGMENT_SHADER);
    }
}
