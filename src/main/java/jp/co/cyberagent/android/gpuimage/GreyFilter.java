/*
 * Converts each visible pixel to grey with the weighted sum 0.299 R + 0.587 G + 0.114 B, keeping
 * alpha, and writes zero for fully transparent pixels.
 */
package jp.co.cyberagent.android.gpuimage;

public class GreyFilter extends GPUImageMultipleInputFilter {

    /**
     * The weights sum to 1, so white stays white, while pure red becomes a grey of 0.299.
     */
    public static final String GREY_FRAGMENT_SHADER = " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "\n"
            + "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "\n"
            + "     if (texel.a > .0) {\n"
            + "     texel.rgb = vec3(dot(vec3(0.299, 0.587, 0.114), texel.rgb));\n"
            + "\n"
            + "         gl_FragColor = vec4(texel);\n"
            + "     } else {\n"
            + "         gl_FragColor = vec4(.0);\n"
            + "     }\n"
            + " }";

    public GreyFilter() {
        super(GREY_FRAGMENT_SHADER);
    }
}
