/*
 * Compiles, links and holds one GLES 2.0 shader program with its cached attribute and uniform
 * locations. init() builds the program from the given sources, or from built-in passthrough
 * shaders when a source is null or empty, and can rewrite a 2D-texture shader to sample an
 * external OES texture. The uniform setters then push values to a program the caller has bound,
 * and release() deletes it so init() can run again. Every GL call here needs a GLES 2.0 context
 * that is current on the calling thread.
 */
package com.vellatro.mediaeditbase;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class RenderFilter {
    /**
     * Set true only at the very end of a successful init() and cleared by release(); init()
     * returns at once while it is true.
     */
    public boolean initialized;
    public String vertexShader;
    public String fragmentShader;

    /**
     * Linked program handle, or 0 before init(), after a failed link and after release().
     */
    public int program;
    /**
     * Attribute and uniform locations stay -1 until init() runs, and also when the linked program
     * has no active variable of that name.
     */
    public int position = -1;
    // texture coordinate attribute
    public int inputTextureCoordinate = -1;
    public int inputImageTexture = -1;

    public RenderFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Returns a compiled shader handle, or 0 on a compile failure, after deleting the failed
     * shader; init() treats 0 as fatal.
     */
    public final int loadShader(int type, String shaderCode) {
        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        //Check the status of the compilation
        int[] mCompileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, mCompileStatus, 0);
        if (mCompileStatus[0] == GLES20.GL_FALSE) {
            // The shader info log is passed as the message, so it is printed only when glGetError
            // also reports a pending error.
            checkGlError("Load shader failed\n" + GLES20.glGetShaderInfoLog(shader) + "\n");
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * glGetError returns and clears one pending error flag; a nonzero code is logged in hex, e.g.
     * GL_INVALID_ENUM prints "0x500", and true is returned.
     */
    public final boolean checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("RenderFilter", op + ": GLES20 error: 0x" + Integer.toHexString(error));
            return true;
        }
        return false;
    }

    public int getProgram() {
        return program;
    }

    public int getPosition() {
        return position;
    }

    public int getInputTextureCoordinate() {
        return inputTextureCoordinate;
    }

    public int getInputImageTexture() {
        return inputImageTexture;
    }

    /**
     * This class reports false; the hooks below have empty bodies here.
     */
    public boolean canSetValue() {
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSize(int width, int height) {

    }

    public void invalidateFilterValue() {

    }

    // isOES selects shaders that sample an external OES texture
    public void init(boolean isOES) {
        if (initialized) {
            return;
        }
        String vs = vertexShader;
        String fs = fragmentShader;
        // The non-OES path fills in passthrough shaders: vertex position goes straight through and
        // the fragment shader samples a sampler2D at the interpolated coordinate.
        if (!isOES) {
            if (vs == null || vs.length() <= 0) {
                vs = "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        "{\n" +
                        "  gl_Position = position;\n" +
                        "  textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}\n";
            }
            if (fs == null || fs.length() <= 0) {
                fs = "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main(){\n" +
                        "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n";
            }
        } else {
            if (vs == null || vs.length() <= 0) {
                vs = "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        " {\n" +
                        "  gl_Position = position;\n" +
                        "  textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}\n";
            }
            if (fs == null || fs.length() <= 0) {
                fs =
                        "#extension GL_OES_EGL_image_external: require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "uniform samplerExternalOES inputImageTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                "}\n";
            } else {
                // Every "sampler2D" substring is replaced, so "uniform sampler2D
                // inputImageTexture" becomes "uniform samplerExternalOES inputImageTexture".
                fs = fs.replace("sampler2D", "samplerExternalOES");
                // The prefix check is an exact string match, so a source that already begins with
                // a differently spaced directive gets this line prepended as well.
                if (!fs.startsWith("#extension GL_OES_EGL_image_external : require\n")) {
                    fs = "#extension GL_OES_EGL_image_external : require\n" + fs;
                }
            }

        }
        // A compile failure throws before any program exists, and initialized stays false.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs);
        if (vertexShader == 0) {
            throw new RuntimeException("load vertex shader error");
        }
        int fragShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs);
        if (fragShader == 0) {
            throw new RuntimeException("load fragment shader error");
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragShader);
        GLES20.glLinkProgram(program);
        int[] mLinkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, mLinkStatus, 0);
        // Once attached, the shaders are only flagged for deletion and live on with the program,
        // so they can be dropped right after linking.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragShader);
        // When linking fails, the program is deleted and zeroed before throwing, so a later init()
        // starts over.
        if (mLinkStatus[0] != GLES20.GL_TRUE) {
            checkGlError("Load shader failed\n" + GLES20.glGetProgramInfoLog(program) + "\n");
            GLES20.glDeleteProgram(program);
            program = 0;
            throw new RuntimeException("link program fail");
        }

        // These names must match the shader variables exactly; a custom shader that uses other
        // names leaves the locations at -1.
        position = GLES20.glGetAttribLocation(program, "position");
        inputTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputImageTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
    }

    /**
     * After release(), initialized is false, so init() rebuilds the program; calling it again with
     * program already 0 only clears the flag.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        initialized = false;
    }

    /**
     * Setters with a location check ignore negative locations, so a uniform the shader lacks is
     * skipped instead of being sent to GL.
     */
    public void setUniformMatrix4f(int location, float[] m) {
        if (location < 0)
            return;
        GLES20.glUniformMatrix4fv(location, 1, false, m, 0);
    }

    public void setInteger(final int location, final int intValue) {
        if (location < 0)
            return;
        GLES20.glUniform1i(location, intValue);
    }

    public void setFloat(final int location, final float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    public void setFloatVec3(final int location, final float[] arrayValue) {
        if (location < 0)
            return;
        // FloatBuffer.wrap starts at index 0, and a count of 1 reads the first three floats.
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    public void setFloatVec2(final int location, final float[] arrayValue) {
        if (location < 0)
            return;
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    public void setFloatVec4(final int location, final float[] arrayValue) {
        if (location < 0)
            return;
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    public void setFloatArray(final int location, final float[] arrayValue) {
        if (location < 0)
            return;
        // The whole array is sent as a float array uniform, e.g. a 5-element array fills uniform
        // float[5].
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    public void setPoint(final int location, final PointF point) {
        if (location < 0)
            return;
        // The PointF is copied into a fresh two-float array in x, y order for a vec2 uniform.
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    public void setUniformMatrix3f(final int location, final float[] matrix) {
        if (location < 0)
            return;
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    public void setRotateAngle(float angle) {

    }
}
