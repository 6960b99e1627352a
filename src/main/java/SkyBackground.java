/*
 * Scrolls a 256-column background image sideways over time and adds it to a 512×300 surface with
 * per-channel clamping. Each row gets one colour, blended between two neighbouring image columns.
 * setPixels must supply a 256×300 image before drawBackground runs.
 */
import syrorex.Container;

class SkyBackground {
    int[] pixels;
	Container surface;

    public SkyBackground(Container surface) {
		this.surface = surface;
	}

    public void drawBackground(float time) {
		// Masking to 0..16383 and dividing by 64 gives a column in 0..255 plus a fraction i; time
		// 1.0 gives 1000, then s 15.625, column 15, i 0.625.
		int dx = (int) (time * 1000.0f) & 16383;
		float s = (float) dx / 64.0f;
		float i = s - (int) s;
		int index1, index2, pixel1, pixel2;

		dx = (int) s;

		int imagepos  = 0;
		int renderpos = 0;
		int row_color;

		int pixels[] = surface.getPixels();

		for (int j=0; j<300; j++) {
			// Interpolate the row's color between two neighbouring columns of the background image.
			index1 = dx;
			// The second column wraps from 255 back to 0.
			index2 = (index1+1) & 255;
			pixel1 = this.pixels[imagepos + index1];
			pixel2 = this.pixels[imagepos + index2];

			row_color = (int) ((pixel1&255)*(1.0f-i) + (pixel2&255)*i)&255;
			// Masking each shifted channel drops the low bits left over from interpolating, so
			// they don't spill into the channel below.
			row_color += (int) ((pixel1&65280)*(1.0f-i) + (pixel2&65280)*i)&65280;
			row_color += (int) ((pixel1&16711680)*(1.0f-i) + (pixel2&16711680)*i)&16711680;
			row_color += 0xff000000;


			imagepos += 256;
			for (int k=0; k<512; k++) {
			    int p = pixels[renderpos];
			    
			    int red   = ((p & 0x00ff0000) + (row_color & 0x00ff0000));
			    int green = ((p & 0x0000ff00) + (row_color & 0x0000ff00));
			    int blue  = ((p & 0x000000ff) + (row_color & 0x000000ff));
			    if (red   > 0x00ff0000) red   = 0x00ff0000;
			    if (green > 0x0000ff00) green = 0x0000ff00;
			    if (blue  > 0x000000ff) blue  = 0x000000ff;

			    pixels[renderpos++] = 0xff000000 + red + green + blue;
			}
		}
    }

    public void setPixels(int[] pixels) {
		this.pixels = pixels;
    }
}
