package syrorex.clip;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Stores information about a texture, such as the actual pixel collection and
 * various properties.
*/

public class Texture {

	/** Repeat the texture per uv pair. */
	public static int MODE_REPEAT = 1;

	/** Set the uv to fallback and keep the texture clamped. */
	public static int MODE_CLAMP = 2;

	/** Repeat the texture so that the image is flipped every other iteration. */
	public static int MODE_MIRROR = 3;

	/** Color that MODE_MIRROR faces are filled with. */
	public int color;

	/** Blend mode of the rasterizer: 0 replaces pixels, 1 adds to them. */
	public int alphaMode;

	/** Name of the texture. */
	public String name = "";

	/** Left edge of the texture's region, in texels. */
	public int uMin;

	/** Top edge of the texture's region, in texels. */
	public int vMin;

	/** Right edge of the texture's region, in texels. */
	public int uMax = 255;

	/** Bottom edge of the texture's region, in texels. */
	public int vMax = 255;

	/** Pixel colors, transparent. */
	public int[] pixels;

	/** Pixels that represent an opaque texture. */
	public int[] opaquePixels;

	/** Wrap mode. */
	public int wrapMode;

	/** Next texture in a model's list. */
	public Texture next;

	/** Constructor. */
	public Texture() {
		// New textures mirror by default.
		wrapMode = MODE_MIRROR;
	}

	/** Return the fill color of this texture. */
	public int getColor() {
		return (color);
	}

	/** Return a reference to the transparent pixel array. */
	public int[] getPixels() {
		return (pixels);
	}

	/** Get the opaque pixels. */
	public int[] getOpaquePixels() {
		return (opaquePixels);
	}

	/** Return the wrap mode. */
	public int getWrapMode() {
		return (wrapMode);
	}

	/** Grab the pixels. */
	private void grabPixels(Image image, int[] pixels) {
		// Only a 256 by 256 region is copied, with a row stride of 256. This matches the
		// 65536-entry arrays allocated by the callers.
		PixelGrabber pixelGrabber = new PixelGrabber(
			image,
			0, 0,
			256, 256,
			pixels, 0,
			256);
		try {
			pixelGrabber.grabPixels();
		} catch (InterruptedException e) {
			// An interrupted grab is only logged, and the array may be left partly filled.
			System.out.println("[error] when grabbing pixels");
		}
	}

	/** Sets the fill color of the texture. */
	public void setColor(int color) {
		this.color = color;
	}

	/** Set the region of the texel map that the texture covers */
	public void setBounds(int uMin, int vMin, int uMax, int vMax) {
		this.uMin = uMin;
		this.vMin = vMin;
		this.uMax = uMax;
		this.vMax = vMax;
	}

	/** Load pixels from an image. */
	public void loadPixels(Image image) {
		// 65536 is 256 * 256.
		pixels = new int[65536];
		grabPixels(image, pixels);
	}

	/** Set the pixels directly. */
	public void setPixels(int[] pixels) {
		// The array is stored by reference without a length check.
		this.pixels = pixels;
	}

	/** Load opaque pixels, which is the texture w/o alpha. */
	public void loadOpaquePixels(Image image, int alphaMode) {
		opaquePixels = new int[65536];
		this.alphaMode = alphaMode;

		grabPixels(image, opaquePixels);

		// Make the opaque pixels truly opaque.
		for (int i = 0; i < 65536; i++) {
			// This sets the alpha byte to 255 and keeps RGB. For example, 0x00336699 becomes
			// 0xff336699.
			opaquePixels[i] |= 0xff000000;
		}
	}

	/** Set the opaque pixels directly. */
	public void setOpaquePixels(int[] pixels, int alphaMode) {
		// The array is stored by reference without a length check, and it is not made opaque here.
		opaquePixels = pixels;
		this.alphaMode = alphaMode;
	}

	/** Set the wrap mode. */
	public void setWrapMode(int wrapMode) {
		this.wrapMode = wrapMode;
	}
}
