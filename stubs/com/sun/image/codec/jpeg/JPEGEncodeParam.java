// Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, gone from today's JDKs: the quality the encoder writes with.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
