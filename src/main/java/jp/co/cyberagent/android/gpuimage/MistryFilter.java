/*
 * Overlay-blends each visible pixel with inputImageTexture2 at the same coordinate, then remaps
 * the blended channels through per-channel rows of the lookup texture inputImageTexture3. Fully
 * transparent pixels output zero.
 */
package jp.co.cyberagent.android.gpuimage;

public class MistryFilter extends GPUImageMultipleInputFilter {

    /**
     * BlendOverlayf multiplies dark bases and screens light ones. For example, base 0.25 with
     * blend 0.6 gives 2*0.25*0.6 = 0.3, and base 0.75 gives 1 - 2*0.25*0.4 = 0.8. The blend must
     * run before the lookup because its result becomes the lookup's x coordinate.
     */
    public static final String MISTRY_FRAGMENT_SHADER = " #define BlendOverlayf(base, blend) \t(base < 0.5 ? (2.0 * base * blend) : (1.0 - 2.0 * (1.0 - base) * (1.0 - blend)))\n"
            + " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2; //blowout;\n"
            + " uniform sampler2D inputImageTexture3; //map\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     if (texel.a > .0) {\n"
            + "     vec3 bbTexel = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
            + "     \n"
            + "     texel.r = BlendOverlayf(texel.r,bbTexel.r);\n"
            + "     texel.g = BlendOverlayf(texel.g,bbTexel.g);\n"
            + "     texel.b = BlendOverlayf(texel.b,bbTexel.b);\n"
            + "     \n"
            + "     vec4 mapped;\n"
            + "     mapped.r = texture2D(inputImageTexture3, vec2(texel.r, .16666)).r;\n"
            + "     mapped.g = texture2D(inputImageTexture3, vec2(texel.g, .5)).g;\n"
            + "     mapped.b = texture2D(inputImageTexture3, vec2(texel.b, .83333)).b;\n"
            + "     mapped.a = texel.a;\n"
            + "     \n"
            + "     \n"
            + "         gl_FragColor = vec4(mapped);\n"
            + "     } else {\n"
            + "         gl_FragColor = vec4(.0);\n"
            + "     }\n"
            + " }";

    public MistryFilter() {
        super(MISTRY_FRAGMENT_SHADER);
    }
}
