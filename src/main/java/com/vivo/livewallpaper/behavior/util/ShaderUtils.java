package com.vivo.livewallpaper.behavior.util;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utilities for compiling OpenGL shader programs.
 */
public final class ShaderUtils {

    /**
     * Compiles a single shader from the supplied source code.
     *
     * @param type         shader type : Vertex Shader GL_VERTEX_SHADER:35633 Fragment Shader
     *                     GL_FRAGMENT_SHADER:35632
     * @param shaderSource Vertex or fragment shader source code.
     * @return An OpenGL handle to the shader, or 0 on failure.
     */
    private static int compileShader(int type, String shaderSource) {
        int shader;
        // A handle of 0 means creation failed and is returned as is.
        shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderSource);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // GL_COMPILE_STATUS is GL_TRUE (1) on success.
            if (compiled[0] != GLES20.GL_TRUE) {
                Log.d("ShaderUtil", "shader compile error");
                // The failed shader is deleted so no handle leaks.
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Handles the linking of the vertex and fragment shaders into a valid OpenGL
     * shader program.
     */
    public static int linkProgram(String vertexShaderSource, String fragmentShaderSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShader == 0) {
            // On any failure 0 is returned; the vertex shader already compiled is not deleted when
            // the fragment shader fails.
            return 0;
        }

        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (fragmentShader == 0) {
            return 0;
        }

        int programGl;
        programGl = GLES20.glCreateProgram();
        // Shaders stay attached and are not deleted after linking, on success or failure.
        if (programGl != 0) {
            GLES20.glAttachShader(programGl, vertexShader); //attach vertexShader
            GLES20.glAttachShader(programGl, fragmentShader); //attach fragmentShader
            GLES20.glLinkProgram(programGl);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programGl, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // GL_LINK_STATUS is GL_TRUE (1) on success.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.d("ShaderUtil", "link program error");
                GLES20.glDeleteProgram(programGl);
                programGl = 0;
            }
        }
        return programGl;
    }

    public static String readRawResource(Context context, int id) {
        InputStream is = context.getResources().openRawResource(id);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        final StringBuffer body = new StringBuffer();
        try {
            String nextLine;
            while ((nextLine = br.readLine()) != null) {
                // Every line, including the last, ends with "\n" whatever the file's own line
                // endings were.
                body.append(nextLine).append("\n");
            }
            // The reader is closed only when reading completes without an exception.
            br.close();

        } catch (Exception e) {
            // A read error returns whatever text was read so far.
            e.printStackTrace();
        }
        return body.toString();
    }
}
