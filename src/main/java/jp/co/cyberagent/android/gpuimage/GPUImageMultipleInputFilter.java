/*
 * Extends the single-texture filter so a fragment shader can take up to five extra bitmaps, inputs
 * 2 to 6. Each extra input has its own coordinate attribute, sampler uniform, GL texture id,
 * stored bitmap and coordinate buffer. The setBitmap methods store a bitmap and queue its upload
 * via runOnDraw. onInit looks up the locations and queues the stored bitmaps again.
 * onDrawArraysPre binds everything before a draw, and onDestroy deletes the textures. Input n
 * always uses texture unit n+1.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class GPUImageMultipleInputFilter extends GPUImageFilter {
    /**
     * Passes the position through unchanged and copies the xy of each of the six coordinate
     * attributes into a matching varying, so a fragment shader can sample each input with its own
     * coordinates.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            "attribute vec4 inputTextureCoordinate4;\n" +
            "attribute vec4 inputTextureCoordinate5;\n" +
            "attribute vec4 inputTextureCoordinate6;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            "varying vec2 textureCoordinate4;\n" +
            "varying vec2 textureCoordinate5;\n" +
            "varying vec2 textureCoordinate6;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
            "    textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
            "    textureCoordinate5 = inputTextureCoordinate5.xy;\n" +
            "    textureCoordinate6 = inputTextureCoordinate6.xy;\n" +
            "}";

    /**
     * Attribute and uniform locations are filled in onInit from the linked program. Texture ids
     * start as NO_TEXTURE and are set only when a queued upload runs.
     */
    public int filterSecondTextureCoordinateAttribute;
    public int filterInputTextureUniform2;
    public int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    public int filterThirdTextureCoordinateAttribute;
    public int filterInputTextureUniform3;
    public int filterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
    public int filterFourthTextureCoordinateAttribute;
    public int filterInputTextureUniform4;
    public int filterSourceTexture4 = OpenGlUtils.NO_TEXTURE;
    public int filterFifthTextureCoordinateAttribute;
    public int filterInputTextureUniform5;
    public int filterSourceTexture5 = OpenGlUtils.NO_TEXTURE;
    public int filterSixthTextureCoordinateAttribute;
    public int filterInputTextureUniform6;
    public int filterSourceTexture6 = OpenGlUtils.NO_TEXTURE;
    /**
     * The bitmaps are kept so onInit can queue their upload again after the program is rebuilt.
     */
    private Bitmap mBitmap;
    private Bitmap mBitmap3;
    private Bitmap mBitmap4;
    private Bitmap mBitmap5;
    private Bitmap mBitmap6;

    /**
     * Each buffer holds eight native-order floats, four (s, t) pairs, written by setRotation and
     * handed to glVertexAttribPointer.
     */
    private ByteBuffer mTexture2CoordinatesBuffer;
    private ByteBuffer mTexture3CoordinatesBuffer;
    private ByteBuffer mTexture4CoordinatesBuffer;
    private ByteBuffer mTexture5CoordinatesBuffer;
    private ByteBuffer mTexture6CoordinatesBuffer;

    public GPUImageMultipleInputFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Builds the five coordinate buffers now. onDrawArraysPre dereferences them, so without
        // this call the first draw would throw a NullPointerException.
        setRotation(Rotation.NORMAL, false, false);
    }
    
    /**
     * Supplies the six-coordinate vertex shader, so callers only need to give the fragment shader.
     */
    public GPUImageMultipleInputFilter(final String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        // The base init produces the program, and the location lookups below depend on it.
        super.onInit();

        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);

        filterThirdTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(filterThirdTextureCoordinateAttribute);

        filterFourthTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate4");
        filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
        GLES20.glEnableVertexAttribArray(filterFourthTextureCoordinateAttribute);

        filterFifthTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate5");
        filterInputTextureUniform5 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture5");
        GLES20.glEnableVertexAttribArray(filterFifthTextureCoordinateAttribute);

        filterSixthTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate6");
        filterInputTextureUniform6 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture6");
        GLES20.glEnableVertexAttribArray(filterSixthTextureCoordinateAttribute);

        // Bitmaps given before init, or kept across an onDestroy that reset the texture ids, are
        // queued again so that a later draw uploads them.
        if (mBitmap != null) {
            setBitmap(mBitmap);
        }

        if (mBitmap3 != null) {
            setBitmap3(mBitmap3);
        }

        if (mBitmap4 != null) {
            setBitmap4(mBitmap4);
        }

        if (mBitmap5 != null) {
            setBitmap5(mBitmap5);
        }

        if (mBitmap6 != null) {
            setBitmap6(mBitmap6);
        }
    }

	/**
	 * Stores the bitmap and queues an upload on unit 3 for input 2. The upload runs only while
	 * filterSourceTexture2 is NO_TEXTURE. After the first upload, later calls replace mBitmap but
	 * leave the existing texture in place until onDestroy resets the id.
	 */
	public void setBitmap(final Bitmap bitmap) {
		mBitmap = bitmap;
		runOnDraw(new Runnable() {
			public void run() {
				if (filterSourceTexture2 == OpenGlUtils.NO_TEXTURE) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
					// The returned id marks input 2 as loaded, so a second queued task for this
					// input does nothing.
					filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
				}
			}
		});
	}

	/**
	 * Same pattern as setBitmap, for input 3 on unit 4.
	 */
	public void setBitmap3(final Bitmap bitmap3) {
		mBitmap3 = bitmap3;
		runOnDraw(new Runnable() {
			public void run() {
				if (filterSourceTexture3 == OpenGlUtils.NO_TEXTURE) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
					filterSourceTexture3 = OpenGlUtils.loadTexture(bitmap3, OpenGlUtils.NO_TEXTURE, false);
				}
			}
		});
	}

	/**
	 * Same pattern as setBitmap, for input 4 on unit 5.
	 */
	public void setBitmap4(final Bitmap bitmap4) {
		mBitmap4 = bitmap4;
		runOnDraw(new Runnable() {
			public void run() {
				if (filterSourceTexture4 == OpenGlUtils.NO_TEXTURE) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
					filterSourceTexture4 = OpenGlUtils.loadTexture(bitmap4, OpenGlUtils.NO_TEXTURE, false);
				}
			}
		});
	}

	/**
	 * Same pattern as setBitmap, for input 5 on unit 6.
	 */
	public void setBitmap5(final Bitmap bitmap5) {
		mBitmap5 = bitmap5;
		runOnDraw(new Runnable() {
			public void run() {
				if (filterSourceTexture5 == OpenGlUtils.NO_TEXTURE) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
					filterSourceTexture5 = OpenGlUtils.loadTexture(bitmap5, OpenGlUtils.NO_TEXTURE, false);
				}
			}
		});
	}

	/**
	 * Same pattern as setBitmap, for input 6 on unit 7.
	 */
	public void setBitmap6(final Bitmap bitmap6) {
		mBitmap6 = bitmap6;
		runOnDraw(new Runnable() {
			public void run() {
				if (filterSourceTexture6 == OpenGlUtils.NO_TEXTURE) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
					filterSourceTexture6 = OpenGlUtils.loadTexture(bitmap6, OpenGlUtils.NO_TEXTURE, false);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Base cleanup runs first. Each extra texture is then deleted and its id reset to
		// NO_TEXTURE, which lets a stored bitmap be uploaded again if the filter is initialized
		// once more.
		super.onDestroy();
		
		GLES20.glDeleteTextures(1, new int[]{ 
			filterSourceTexture2 
		}, 0);
		filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;

		GLES20.glDeleteTextures(1, new int[]{
				filterSourceTexture3
		}, 0);
		filterSourceTexture3 = OpenGlUtils.NO_TEXTURE;

		GLES20.glDeleteTextures(1, new int[]{
				filterSourceTexture4
		}, 0);
		filterSourceTexture4 = OpenGlUtils.NO_TEXTURE;

		GLES20.glDeleteTextures(1, new int[]{
				filterSourceTexture5
		}, 0);
		filterSourceTexture5 = OpenGlUtils.NO_TEXTURE;

		GLES20.glDeleteTextures(1, new int[]{
				filterSourceTexture6
		}, 0);
		filterSourceTexture6 = OpenGlUtils.NO_TEXTURE;
	}

	@Override
    protected void onDrawArraysPre() {
        // Each block enables the input's attribute, binds its texture on its own unit, sets the
        // sampler uniform to that unit's index, rewinds the coordinate buffer and attaches it as
        // tightly packed float pairs. The unit and the uniform value must match, for example
        // GL_TEXTURE3 with 3.
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // When a shader declares fewer samplers, this location is -1, and GL silently ignores
        // glUniform1i on location -1.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        ((Buffer) mTexture2CoordinatesBuffer).position(0);
        // The rewind above goes through the Buffer type so that it binds to Buffer.position, which
        // every Java version has, rather than the newer ByteBuffer overload.
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);

        GLES20.glEnableVertexAttribArray(filterThirdTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);
        ((Buffer) mTexture3CoordinatesBuffer).position(0);
        GLES20.glVertexAttribPointer(filterThirdTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture3CoordinatesBuffer);

        GLES20.glEnableVertexAttribArray(filterFourthTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture4);
        GLES20.glUniform1i(filterInputTextureUniform4, 5);
        ((Buffer) mTexture4CoordinatesBuffer).position(0);
        GLES20.glVertexAttribPointer(filterFourthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture4CoordinatesBuffer);

        GLES20.glEnableVertexAttribArray(filterFifthTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture5);
        GLES20.glUniform1i(filterInputTextureUniform5, 6);
        ((Buffer) mTexture5CoordinatesBuffer).position(0);
        GLES20.glVertexAttribPointer(filterFifthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture5CoordinatesBuffer);

        GLES20.glEnableVertexAttribArray(filterSixthTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture6);
        GLES20.glUniform1i(filterInputTextureUniform6, 7);
        ((Buffer) mTexture6CoordinatesBuffer).position(0);
        GLES20.glVertexAttribPointer(filterSixthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture6CoordinatesBuffer);
    }

	/**
	 * Rebuilds all five coordinate buffers from the same rotation table, so every extra input gets
	 * the same coordinates. onDrawArraysPre reads the buffers set here.
	 */
	public void setRotation(final Rotation rotation,
							final boolean flipHorizontal, final boolean flipVertical) {
		float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
		// 32 bytes is eight 4-byte floats, four vertices with two coordinates each. The buffer is
		// direct and in native order so that GL can read its memory as it is.
		ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
		FloatBuffer fBuffer = bBuffer.asFloatBuffer();
		fBuffer.put(buffer);
		((Buffer) fBuffer).flip();
		// The ByteBuffer is stored rather than the float view. Its own position stays at 0, and
		// onDrawArraysPre rewinds it before each use anyway.
		mTexture2CoordinatesBuffer = bBuffer;

		buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
		bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
		fBuffer = bBuffer.asFloatBuffer();
		fBuffer.put(buffer);
		((Buffer) fBuffer).flip();
		mTexture3CoordinatesBuffer = bBuffer;

		buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
		bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
		fBuffer = bBuffer.asFloatBuffer();
		fBuffer.put(buffer);
		((Buffer) fBuffer).flip();
		mTexture4CoordinatesBuffer = bBuffer;

		buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
		bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
		fBuffer = bBuffer.asFloatBuffer();
		fBuffer.put(buffer);
		((Buffer) fBuffer).flip();
		mTexture5CoordinatesBuffer = bBuffer;

		buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
		bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
		fBuffer = bBuffer.asFloatBuffer();
		fBuffer.put(buffer);
		((Buffer) fBuffer).flip();
		mTexture6CoordinatesBuffer = bBuffer;
	}


}
