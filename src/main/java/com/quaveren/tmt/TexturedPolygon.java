package com.quaveren.tmt;

/**
 * One face of a model part: 3 or 4 vertices of 10 floats each (position xyz, texture stuv, normal
 * xyz), in model units relative to the part's rotation point.
 */
public class TexturedPolygon {

	private final float[][] vertices;

	public TexturedPolygon(float[][] vertices) {
		this.vertices = vertices;
	}

	/** Fresh copies each call, so the caller may transform them in place. */
	public float[][] preparedVertices() {
		float[][] copy = new float[vertices.length][];
		for (int i = 0; i < vertices.length; i++) copy[i] = vertices[i].clone();
		return copy;
	}
}
