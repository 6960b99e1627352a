import syrorex.Container;

public class TunnelEffect
{
	Container surface;

	int width, height, spare;
	int[] pixels;

	// each entry holds the distance in the high byte and the angle in the low byte
	int[] lookup = new int[256*1024*2];

	public TunnelEffect()
	{
		float radius;
		int u, v;
		float a, b;
		int angle, distance;
		int s=0;
		float PI = (float) Math.PI;
		for (v=-256;v<256;v++)
			for (u=-512;u<512;u++) {
				a = u + 0.5F;
				// Doubling v stretches the vertical axis, so each table row stands for two screen
				// rows. The half offsets keep a from ever being zero.
				b = v * 2.0F + 0.5F;
				radius = PI - (float)Math.atan2(a, b);
				// PI minus atan2 spans 0 to 2*PI, which scales to 0..256. The random term dithers
				// the truncation, and the mask folds 256 back to 0.
				angle = ((int)(radius * 128.0f / PI + (float)Math.random())) & 255;
				// The distance is halved, so the 255 cap is first reached at a true radius of 510.
				distance = (int)(Math.sqrt(a * a + b * b) * 0.5 + (float)Math.random());
				if (distance > 255)
					distance = 255;
				lookup[s++] = (distance << 8) + angle;
			}
	}

	// adds the tunnel texture onto the surface wherever the mask is -1
	public void blendMasked( int[] texture, int uOffset, int vOffset, int[] graduation, int[] mask)
	{
		int y=0;
		int end=width+y;
		// Centres the surface in the 1024-wide table space, then shifts it by the offsets. With
		// width 640 and uOffset 0, rows start at column 192. l runs on linearly, so a row that
		// passes column 1023 reads from the next table row.
		int p=(((0x400-width)>>1)-uOffset)+((((0x400-height)>>1)-vOffset)<<10);
		int c=0;
		int a=0,r,s,t,l;
		int row=0;
		pixels = surface.getPixels();
		int[] lookup=this.lookup;
		int[] pixels = this.pixels;
		while (row<height)
		{
			s=p;
			// the lookup table has half as many rows as the screen
			l=(s&0x3FF)+((s>>11)<<10);
			while (y<end)
			{
				if (mask[a]==-1)
				{
					c=lookup[l];
					// Distance picks a 256-texel row of the texture and graduation[angle] picks
					// the column. So graduation needs 256 entries whose values keep the index
					// inside texture.
					c=texture[(c&0xFF00)+graduation[c&0xFF]];
					t=pixels[y];
					// Each channel is summed on its own so no carry spills into the next channel,
					// then clamped to its maximum.
					r=(c&0xFF0000)+(t&0xFF0000);
					s=(c&0xFF00)+(t&0xFF00);
					
					c=(c&0xFF)+(t&0xFF);

					if (r>0x00FF0000) r=0x00FF0000;
					if (s>0x0000FF00) s=0x0000FF00;
					if (c>0x000000FF) c=0x000000FF;
					
					pixels[y]=0xFF000000+r+s+c;
				}
				a++;
				y++;
				l++;
			}
			end=y+width;
			p+=0x400;
			row++;
		}
	}

	// adds the tunnel texture onto the whole surface, saturating each channel
	public void blendAdditive( int[] texture, int uOffset, int vOffset, int[] graduation)
	{
		int y=0;
		int end=width+y;
		int p=(((0x400-width)>>1)-uOffset)+((((0x400-height)>>1)-vOffset)<<10);
		int c=0;
		int r,s,t,l;
		int row=0;
		pixels = surface.getPixels();
		int[] lookup=this.lookup;
		int[] pixels = this.pixels;
		while (row<height)
		{
			s=p;
			// the lookup table has half as many rows as the screen
			l=(s&0x3FF)+((s>>11)<<10);
			while (y<end)
			{
				c=lookup[l++];
				c=texture[(c&0xFF00)+graduation[c&0xFF]];
				t=pixels[y];
				r=(c&0xFF0000)+(t&0xFF0000);
				s=(c&0xFF00)+(t&0xFF00);
				c=(c&0xFF)+(t&0xFF);
				if (r>0x00FF0000) r=0x00FF0000;
				if (s>0x0000FF00) s=0x0000FF00;
				if (c>0x000000FF) c=0x000000FF;
				pixels[y++]=0xFF000000+r+s+c;
			}
			end=y+width;
			p+=0x400;
			row++;
		}
	}

	/**
	 * Returns the angle byte for a point relative to the table centre. 0x40200 is row 256, column
	 * 512, so (0, 0) reads the centre. v is halved as in the blends.
	 */
	public int getShade(int u, int v)
	{
		return lookup[0x40200+((v>>1)<<10)+u]&0xFF;
	}

	/**
	 * Must be called before either blend. The size is cached here, while the pixel array is
	 * fetched again on every blend.
	 */
	public void setSurface(Container surface)
	{
		this.surface=surface;
		width=surface.getWidth();
		height=surface.getHeight();
		pixels=surface.getPixels();
	}
}
