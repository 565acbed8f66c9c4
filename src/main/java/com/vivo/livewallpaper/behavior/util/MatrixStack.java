/*
 * Composes model, view and projection matrices for OpenGL ES drawing. modelMatrix must be assigned
 * before any call, because scale, translate, push and pop all work on it in place. getMvpMatrix
 * multiplies projection by view by model into a reused array, so the next call overwrites the
 * array it returns.
 */
package com.vivo.livewallpaper.behavior.util;

import android.opengl.Matrix;

public final class MatrixStack {
    public float[] projectionMatrix = new float[16];
    public float[] viewMatrix = new float[16];
    public float[] modelMatrix;
    // 最多保存 10 层模型矩阵
    float[][] stack = new float[10][16];
    int stackIndex = -1;
    float[] resultMatrix = new float[16];
    float[] viewModelMatrix = new float[16];

    public final void push() {
        // stackIndex starts at -1, so the first push fills slot 0; an eleventh unmatched push, or
        // a pop with nothing pushed, indexes outside the stack and throws.
        stackIndex++;
        for (int i = 0; i < 16; i++) {
            stack[stackIndex][i] = modelMatrix[i];
        }
    }

    public final void scale(float scaleX, float scaleY) {
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1.0f);
    }

    public final void pop() {
        for (int i = 0; i < 16; i++) {
            modelMatrix[i] = stack[stackIndex][i];
        }
        stackIndex--;
    }

    public final void translate() {
        Matrix.translateM(modelMatrix, 0, 0.0f, -0.22f, 0.0f);
    }

    public final float[] getMvpMatrix() {
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(resultMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

        return resultMatrix;
    }
}
