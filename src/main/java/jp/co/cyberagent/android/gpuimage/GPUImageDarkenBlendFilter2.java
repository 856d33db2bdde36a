/*
 * A six-input filter whose shader samples all six inputs but writes only the color of the third
 * input, forced opaque. The base image and the other inputs do not reach the output.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDarkenBlendFilter2 extends GPUImageMultipleInputFilter {

	/**
	 * Each sampler reads through its own coordinate varying, which the parent's vertex shader
	 * fills from the matching attribute. Because alpha is fixed at 1.0, the third input's own
	 * alpha is discarded.
	 */
	public static final String DARKEN_BLEND_FRAGMENT_SHADER =
			" varying highp vec2 textureCoordinate;\n" +
					" varying highp vec2 textureCoordinate2;\n" +
					" varying highp vec2 textureCoordinate3;\n" +
					" varying highp vec2 textureCoordinate4;\n" +
					" varying highp vec2 textureCoordinate5;\n" +
					" varying highp vec2 textureCoordinate6;\n" +
					"\n" +
					" uniform sampler2D inputImageTexture;\n" +
					" uniform sampler2D inputImageTexture2;\n" +
					" uniform sampler2D inputImageTexture3;\n" +
					" uniform sampler2D inputImageTexture4;\n" +
					" uniform sampler2D inputImageTexture5;\n" +
					" uniform sampler2D inputImageTexture6;\n" +
					"\n" +
					" void main()\n" +
					" {\n" +
					"    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
					"    lowp vec4 overlayer1 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
					"    lowp vec4 overlayer2 = texture2D(inputImageTexture3, textureCoordinate3);\n" +
					"    lowp vec4 overlayer3 = texture2D(inputImageTexture4, textureCoordinate4);\n" +
					"    lowp vec4 overlayer4 = texture2D(inputImageTexture5, textureCoordinate5);\n" +
					"    lowp vec4 overlayer5 = texture2D(inputImageTexture6, textureCoordinate6);\n" +
					"    \n" +
					"    gl_FragColor = vec4(overlayer2.rgb, 1.0);\n" +
					" }";

	public GPUImageDarkenBlendFilter2() {
		super(DARKEN_BLEND_FRAGMENT_SHADER);
	}
}
