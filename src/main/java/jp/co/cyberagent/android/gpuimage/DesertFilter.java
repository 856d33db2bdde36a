/*
 * A fragment-shader filter that overlays a second input onto the image and then remaps each color
 * channel through a third input, which serves as a lookup strip.
 */
package jp.co.cyberagent.android.gpuimage;

public class DesertFilter extends GPUImageMultipleInputFilter {
	/**
	 * Overlay example: base 0.25 with blend 0.6 gives 2*0.25*0.6 = 0.3, and base 0.75 with blend
	 * 0.6 gives 1 - 2*0.25*0.4 = 0.8. Each mapped channel is read from its own fixed row of the
	 * map texture. Pixels whose alpha is zero become fully transparent black.
	 */
	public static final String DESERT_FRAGMENT_SHADER = " #define BlendOverlayf(base, blend) \t" +
			"(base < 0.5 ? (2.0 * base * blend) : (1.0 - 2.0 * (1.0 - base) * (1.0 - blend)))\n" +
			" precision lowp float;\n" +
			" varying highp vec2 textureCoordinate;\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform sampler2D inputImageTexture2; //blowout;\n" +
			" uniform sampler2D inputImageTexture3; //map\n" +
			" \n" +
			" void main()\n" +
			" {     \n" +
			" \n" +
			"     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n" +
			"\n" +
			"     if (texel.a > .0) {\n" +
			"     vec3 bbTexel = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
			"     \n" +
			"         texel.r = BlendOverlayf(texel.r,bbTexel.r);\n" +
			"         texel.g = BlendOverlayf(texel.g,bbTexel.g);\n" +
			"         texel.b = BlendOverlayf(texel.b,bbTexel.b);\n" +
			"     \n" +
			"     vec4 mapped;\n" +
			"     mapped.r = texture2D(inputImageTexture3, vec2(texel.r, .16666)).r;\n" +
			"     mapped.g = texture2D(inputImageTexture3, vec2(texel.g, .5)).g;\n" +
			"     mapped.b = texture2D(inputImageTexture3, vec2(texel.b, .83333)).b;\n" +
			"     mapped.a = texel.a;\n" +
			"     \n" +
			"     \n" +
			"         gl_FragColor = vec4(mapped);\n" +
			"     } else {\n" +
			"         gl_FragColor = vec4(.0);\n" +
			"     }\n" +
			" }";

	public DesertFilter() {
		super(DESERT_FRAGMENT_SHADER);
	}
}
