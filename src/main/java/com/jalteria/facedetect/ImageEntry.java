/*
 * Holds an image path with the number of faces it is expected to contain.
 */
package com.jalteria.facedetect;

class ImageEntry
{
	public String path;
	public int expectedFaces;

	ImageEntry(String path, int expectedFaces)
	{
		this.path = path;
		this.expectedFaces = expectedFaces;
	}

}
