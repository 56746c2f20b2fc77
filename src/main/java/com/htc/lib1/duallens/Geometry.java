/*
 * Holds the vertex, texture-coordinate and index buffers that describe a view for rendering. The
 * setters and the constructor store the given references, and the getters return those same
 * buffers, so any change a caller makes is shared. clear resets the position and limit of each
 * non-null buffer but leaves its contents in place.
 */
package com.htc.lib1.duallens;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 *  Geometry store information of a view for image rendering
 *
 */
public class Geometry {

    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;
    private ShortBuffer mIndexArray;

    public Geometry() {
        mVertexArray        = null;
        mTexCoordArray      = null;
        mIndexArray         = null;
    }

    public Geometry(FloatBuffer vertexArray,FloatBuffer texCoordArray,ShortBuffer indexArray) {
        mVertexArray        = vertexArray;
        mTexCoordArray      = texCoordArray;
        mIndexArray         = indexArray;
    }

    public FloatBuffer getVertices() {
        return mVertexArray;
    }

    public void setVertices(FloatBuffer vertices) {
        mVertexArray = vertices;
    }

    public FloatBuffer getTextureCoordinates() {
        return mTexCoordArray;
    }

    public void setTextureCoordinates(FloatBuffer texCoords) {
        mTexCoordArray = texCoords;
    }

    public ShortBuffer getIndices() {
        return mIndexArray;
    }

    public void setIndices(ShortBuffer indices) {
        mIndexArray = indices;
    }

    public void clear(){
        // Casting to Buffer calls the base clear, which sets position to 0 and limit to capacity;
        // null buffers are skipped.
        if (null != mVertexArray){
            ((Buffer) mVertexArray).clear();
        }
        if (null != mTexCoordArray){
            ((Buffer) mTexCoordArray).clear();
        }
        if (null != mIndexArray){
            ((Buffer) mIndexArray).clear();
        }
    }
}
