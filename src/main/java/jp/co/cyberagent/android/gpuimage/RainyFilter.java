/*
 * Runs the same two-step shader as MistryFilter. Each visible pixel is first overlay-blended with
 * inputImageTexture2 at the same coordinate. Each blended channel is then looked up in its own row
 * of inputImageTexture3, and fully transparent pixels output zero.
 */
package jp.co.cyberagent.android.gpuimage;

public class RainyFilter extends GPUImageMultipleInputFilter {

    /**
     * Overlay leaves the base unchanged when the blend is 0.5; for example, base 0.3 gives
     * 2*0.3*0.5 = 0.3. Brighter or darker blend pixels push the base away from that value. Because
     * the lookup reads the blended value, the rows of texture 3 set the final tone curve.
     */
    public static final String RAINY_FRAGMENT_SHADER = " #define BlendOverlayf(base, blend) \t(base < 0.5 ? (2.0 * base * blend) : (1.0 - 2.0 * (1.0 - base) * (1.0 - blend)))\n"
            + " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2; //blowout;\n"
            + " uniform sampler2D inputImageTexture3; //map\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     \n"
            + "     if (texel.a > .0) {\n"
            + "     \n"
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
            + "         gl_FragColor = vec4(mapped);\n"
            + "     } else {\n"
            + "         gl_FragColor = vec4(.0);\n" + "     }\n"
            + "     //gl_FragColor = vec4(texel.rgb,1.0);\n" + " }";

    public RainyFilter() {
        super(RAINY_FRAGMENT_SHADER);
    }
}
