package syrorex.clip;

import syrorex.Container;

/**
 * Renderer rasterizes flat-coloured or texture-mapped triangles.
 */
public class Renderer extends Container 
{
    public static int MODE_DIRECT   = 0;
    public static int MODE_BUCKETED = 1;
    
    public static int CULL_NONE = 0;
    public static int CULL_BACK = 1;
    
    public static int DEPTH_OFF = 0;
    public static int DEPTH_ON  = 1;
    
    private int sortMode = MODE_DIRECT;
    private int cullMode = CULL_NONE;

    private int fillColor = 0x00000000;
    

    private float nearClip;
    private float farClip;
    private int bucketCount = 256;
    private float bucketOffset = 0;
    private float bucketScale = 0;
    private Face[] buckets = new Face[bucketCount];
    private boolean backfaceCulling = true;

    private Face listA = new Face();
    private Face listB = new Face();
    private Face listC = new Face();
    private Face listD = new Face();
    
    private TriangleClipper clipper = new TriangleClipper ();

    private Camera camera;
    
    private float projDistance;
    private float cosFov;
    private float sinFov;
    private float cosTilt;
    private float sinTilt;
    
    int dudx, dudy, u0;
    int dvdx, dvdy, v0;
    
    // <editor-fold defaultstate="collapsed" desc=" Constructor ">

    public Renderer(int w, int h, int depth) {
        super(w, h, depth);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" public void drawTexturedTriangle */
    /**
     * Paint a triangle, using a texture offered by the caller. Cull the
     * triangle, or swap its first two corners when culling is off, if the
     * triangle flipped to face the other direction.
     *
     * @param x1 first corner - X coord.
     * @param y1
     * @param u1 first corner - U coord.
     * @param v1
     * @param x2 second corner - X coord.
     * @param y2
     * @param u2 second corner - U coord.
     * @param v2
     * @param x3 third corner - X coord.
     * @param y3
     * @param u3 third corner - U coord.
     * @param v3
     * @param texels the texture to spread across the triangle
     * @param alphaMode
     */
    public void drawTexturedTriangle(float x1, float y1, float u1, float v1,
            float x2, float y2, float u2, float v2,
            float x3, float y3, float u3, float v3,
            int[] texels, int alphaMode) {
        int[] pixels = this.pixels;

        // Cull the triangle, or swap its first two corners when culling is
        // off, if the triangle flipped to face the other direction.

        float _x, _y;
        float _u, _v;
        // This is the sign of the 2D cross product of edges 1→2 and 1→3. Zero-area triangles also
        // land here, so with culling on they are dropped. Swapping corners 1 and 2 reverses the
        // winding, so the code below can always assume the kept orientation.
        if ((x2 - x1) * (y3 - y1) <= (y2 - y1) * (x3 - x1)) {
            if (backfaceCulling) {
                return;
            }
            _x = x1;
            _y = y1;
            _u = u1;
            _v = v1;
            x1 = x2;
            y1 = y2;
            u1 = u2;
            v1 = v2;
            x2 = _x;
            y2 = _y;
            u2 = _u;
            v2 = _v;
        }

        // You can think of the texture coordinates like XY values, only relating
        // to the texture being applied to the surface. A U shift of 1 means
        // move 1 texel to the right. Like XY values, UV values can be converted
        // to pixel addresses, because we start with an X-increment and a Y-
        // increment, using two fixed-point values. When these fixed-point values
        // are multiplied by X and Y, respectively, they create a neighbor's
        // distance from U-zero and V-zero.

        u1 = u1 * 65536;
        v1 = v1 * 65536;
        u2 = u2 * 65536;
        v2 = v2 * 65536;
        u3 = u3 * 65536;
        v3 = v3 * 65536;

        // One remaining step in the triangle's initialization is to figure out
        // the pixel steps along the X axis and the pixel steps along the Y axis.
        // These are simple following triangle geometry. In other words, they
        // make use of bizzarro-similar-triangle relationships -- specifically,
        // the same height-to-width ratios involving different azimuths.

        float dudx;
        float dvdx;

        if (y1 == y2) {
            dudx = (u2 - u1) / (x2 - x1);
            dvdx = (v2 - v1) / (x2 - x1);
        } else {
            // ratio finds the point on edge 1→2 at corner 3's height. The change in u across that
            // horizontal gap is dudx. For example, corners (0,0,u=0), (10,10,u=10) and (0,10,u=0)
            // give ratio 1, _x 10 and _u 655360, so dudx = 65536, one texel per pixel.
            float ratio = (y3 - y1) / (y2 - y1);
            _x = x1 + (x2 - x1) * ratio;
            _u = u1 + (u2 - u1) * ratio;
            _v = v1 + (v2 - v1) * ratio;
            dudx = (_u - u3) / (_x - x3);
            dvdx = (_v - v3) / (_x - x3);
        }

        float dudy;
        float dvdy;

        if (x1 == x2) {
            dudy = (u2 - u1) / (y2 - y1);
            dvdy = (v2 - v1) / (y2 - y1);
        } else {
            // This mirrors the dudx step with a vertical line through corner 3: ratio finds the
            // point on edge 1→2 at corner 3's X, and the change in u down that gap is dudy.
            float ratio = (x3 - x1) / (x2 - x1);
            _y = y1 + (y2 - y1) * ratio;
            _u = u1 + (u2 - u1) * ratio;
            _v = v1 + (v2 - v1) * ratio;
            dudy = (_u - u3) / (_y - y3);
            dvdy = (_v - v3) / (_y - y3);
        }

        // When you step some number of pixels, you get the color of that pixel.
        // You do this by passing these two step values off to the rasterizers --
        // along with the starting U and V coordinates, of course.

        float u00 = u1 - dudx * x1 - dudy * y1;
        float v00 = v1 - dvdx * x1 - dvdy * y1;

        this.dudx = (int) dudx;
        this.dudy = (int) dudy;
        u0 = (int) u00;
        this.dvdx = (int) dvdx;
        this.dvdy = (int) dvdy;
        v0 = (int) v00;

        // Rarely, a triangle needs to be culled, even though it hasn't flipped
        // to the other side. When this happens, some the values will be off the
        // charts -- either at the positive or negative integer limit. In this
        // case, the triangle is nothing but an axis-paralell sliver, which is
        // too thin to bother with.

        if (u0 == Integer.MAX_VALUE || u0 == Integer.MIN_VALUE
                || v0 == Integer.MAX_VALUE || v0 == Integer.MIN_VALUE) {
            return;
        }          

        // Rotate the corners so that corner 1 is the topmost one.

        if (y2 < y1 || y3 < y1) {
            _x = x1;
            _y = y1;
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
            x3 = _x;
            y3 = _y;
        }

        if (y2 < y1 || y3 < y1) {
            _x = x1;
            _y = y1;
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
            x3 = _x;
            y3 = _y;
        }

        // Supposedly, the triangle is ready for the rasterizers. y1 is above y2,
        // it doesn't matter where y3 is.

        if (y2 > y3) {
            float dxL = (x2 - x1) / (y2 - y1);
            int yL = (int) y1;
            // yL - y1 is zero or a small negative fraction, so the edge is extrapolated back to
            // the whole row where drawing starts.
            float xL = x1 + dxL * (yL - y1);
            if (y3 > y1) {
                float dxR = (x3 - x1) / (y3 - y1);
                // Spans run upward from this start to xL inclusive. Given the kept winding, edge
                // 1→3 lies at the low-x side. For example, corners (0,0), (10,10) and (0,10) put
                // 1→3 at x = 0. The +1 starts each row one pixel past that edge.
                float xR = x1 + dxR * (yL - y1) + 1;
                drawTexturedSpans(pixels, texels, xR, xL, dxR, dxL, yL, (int) y3, this.dudx, this.dudy, u0, this.dvdx, this.dvdy, v0, alphaMode);
            }
            if (y2 > y3) {
                yL = (int) y3 + 1;
                float dxR = (x2 - x3) / (y2 - y3);
                float xR = x3 + dxR * (yL - y3) + 1;
                xL = x1 + dxL * (yL - y1);
                drawTexturedSpans(pixels, texels, xR, xL, dxR, dxL, yL, (int) y2, this.dudx, this.dudy, u0, this.dvdx, this.dvdy, v0, alphaMode);
            }
        } else {
            // Corner 2 is the middle corner, or level with corner 3. Edge 1→3 spans the full
            // height and supplies the start of every row.
            float dxR = (x3 - x1) / (y3 - y1);
            int yL = (int) y1;
            float xR = x1 + dxR * (yL - y1) + 1;
            if (y2 > y1) {
                float dxL = (x2 - x1) / (y2 - y1);
                float xL = x1 + dxL * (yL - y1);
                drawTexturedSpans(pixels, texels, xR, xL, dxR, dxL, yL, (int) y2, this.dudx, this.dudy, u0, this.dvdx, this.dvdy, v0, alphaMode);
            }
            if (y3 > y2) {
                yL = (int) y2 + 1;
                float dxL = (x3 - x2) / (y3 - y2);
                float xL = x2 + dxL * (yL - y2);
                xR = x1 + dxR * (yL - y1) + 1;
                drawTexturedSpans(pixels, texels, xR, xL, dxR, dxL, yL, (int) y3, this.dudx, this.dudy, u0, this.dvdx, this.dvdy, v0, alphaMode);
            }
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" public void drawFlatTriangle */
    /**
     * Replicate one color across a triangle.
     *
     * @param x1 first corner - X coord.
     * @param y1
     * @param x2 second corner - X coord.
     * @param y2
     * @param x3 third corner - X coord.
     * @param y3
     * @param color
     * @param alphaMode
     */
    public void drawFlatTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int color, int alphaMode) {
        int[] pixels = this.pixels;

        // Cull the triangle, if the Face flipped to face the other direction.

        float _x, _y;
        if ((x2 - x1) * (y3 - y1) <= (y2 - y1) * (x3 - x1)) {
            if (backfaceCulling) {
                return;
            }
            // Face flip detected. Swap order of points 1 and 2.
            _x = x1;
            _y = y1;
            x1 = x2;
            y1 = y2;
            x2 = _x;
            y2 = _y;
        }

        // Rotate the corners so that corner 1 is the topmost one.

        if (y2 < y1 || y3 < y1) {
            _x = x1;
            _y = y1;
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
            x3 = _x;
            y3 = _y;
        }

        if (y2 < y1 || y3 < y1) {
            _x = x1;
            _y = y1;
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
            x3 = _x;
            y3 = _y;
        }

        // Supposedly, the triangle is ready for the rasterizers. y1 is above y2, it
        // doesn't matter where y3 is.
        if (y2 > y3) {
            float dxL = (x2 - x1) / (y2 - y1);
            int yL = (int) y1;
            float xL = x1 + dxL * (yL - y1);
            if (y3 > y1) {
                float dxR = (x3 - x1) / (y3 - y1);
                float xR = x1 + dxR * (yL - y1) + 1;
                fillSpans(pixels, color, xR, xL, dxR, dxL, yL, (int) y3, alphaMode);
            }
            if (y2 > y3) {
                yL = (int) y3 + 1;
                float dxR = (x2 - x3) / (y2 - y3);
                float xR = x3 + dxR * (yL - y3) + 1;
                xL = x1 + dxL * (yL - y1);
                fillSpans(pixels, color, xR, xL, dxR, dxL, yL, (int) y2, alphaMode);
            }
        } else {
            float dxR = (x3 - x1) / (y3 - y1);
            int yL = (int) y1;
            float xR = x1 + dxR * (yL - y1) + 1;
            if (y2 > y1) {
                float dxL = (x2 - x1) / (y2 - y1);
                float xL = x1 + dxL * (yL - y1);
                fillSpans(pixels, color, xR, xL, dxR, dxL, yL, (int) y2, alphaMode);
            }
            if (y3 > y2) {
                yL = (int) y2 + 1;
                float dxL = (x3 - x2) / (y3 - y2);
                float xL = x2 + dxL * (yL - y2);
                xR = x1 + dxR * (yL - y1) + 1;
                fillSpans(pixels, color, xR, xL, dxR, dxL, yL, (int) y3, alphaMode);
            }
        }

    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" public void drawPolygon(Face face) */
    /**
     *
     * Clip the Face to the four side planes of the view, project it to the 2D
     * world, then rasterize the triangles.
     *
     * @param face Triangle to be drawn.
     */
    public void drawPolygon (Face face) {
        // Clears the link so the input is a single-face list. Each split then reads the list left
        // by the one before, collected through the other field of listA to listD.
        face.other = null;

        listA.other = null;
        listB.other = null;
        listC.other = null;
        listD.other = null;

        clipper.reset();

        clipper.splitByPlane(face, listA, null,
                cosFov, 0, sinFov, 0);

        clipper.splitByPlane(listA.other, listB, null,
                -cosFov, 0, sinFov, 0);

        clipper.splitByPlane(listB.other, listC, null,
                0, cosTilt, sinTilt, 0);

        clipper.splitByPlane(listC.other, listD, null,
                0, -cosTilt, sinTilt, 0);

        face = listD.other;
        while (face != null) {
            float xa = face.vertexA.transformedX;
            float ya = face.vertexA.transformedY;
            float za = face.vertexA.transformedZ;

            float xb = face.vertexB.transformedX;
            float yb = face.vertexB.transformedY;
            float zb = face.vertexB.transformedZ;

            float xc = face.vertexC.transformedX;
            float yc = face.vertexC.transformedY;
            float zc = face.vertexC.transformedZ;

            float u1 = face.u1;
            float v1 = face.v1;
            float u2 = face.u2;
            float v2 = face.v2;
            float u3 = face.u3;
            float v3 = face.v3;

            projDistance = camera.getFocalLength();
            float recipA = projDistance / za;
            float recipB = projDistance / zb;
            float recipC = projDistance / zc;

            // Perspective divide: x scaled by focal length over z, then moved to the screen
            // centre. For example, focal 256, x 10 and z 20 give 128, plus 160 for width 320. z
            // must not be zero. width >> 1 truncates odd widths.
            float xa2d = xa * recipA + (width >> 1);
            float ya2d = ya * recipA + (height >> 1);

            float xb2d = xb * recipB + (width >> 1);
            float yb2d = yb * recipB + (height >> 1);

            float xc2d = xc * recipC + (width >> 1);
            float yc2d = yc * recipC + (height >> 1);

            int alphaMode = face.texture.alphaMode;

            if (face.texture.wrapMode == Texture.MODE_REPEAT) {
                drawTexturedTriangle(xa2d, ya2d, u1, v1, xb2d, yb2d, u2, v2, xc2d, yc2d, u3, v3, face.texture.opaquePixels, alphaMode);
            } else if (face.texture.wrapMode == Texture.MODE_MIRROR) {
                drawFlatTriangle(xa2d, ya2d, xb2d, yb2d, xc2d, yc2d, face.texture.color, alphaMode);
            }

            face = face.other;
        }

    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" private void drawTexturedSpans">
    // Rasterizes the texture-mapped rows y to end. Each row runs from the
    // xR edge to the xL edge.

    private void drawTexturedSpans(int[] pixels,
            int[] texels,
            float xR,
            float xL,
            float dxR,
            float dxL,
            int y,
            int end,
            int dudx,
            int dudy,
            int u0,
            int dvdx,
            int dvdy,
            int v0,
            int alphaMode) {
        // u and v start at column 0 of row y. Each row then adds dudy and dvdy, and each pixel
        // adds dudx and dvdx.
        int u = dudy * y + u0;
        int v = dvdy * y + v0;

        int pixelIndex = y * width;

        if (alphaMode == 0) {
            for (; y <= end; y += 1) {
                int _xR = (int) xR;
                int _xL = (int) xL;
                int dstAddr = pixelIndex + _xR;
                pixelIndex += width;
                int texA = u + _xR * dudx;
                int texB = v + _xR * dvdx;
                u += dudy;
                v += dvdy;
                xR += dxR;
                xL += dxL;
                for (int x = _xR; x <= _xL; x++) {
                    // The sum is masked after the add, because + binds tighter than &. The texel
                    // index therefore always falls in 0..65535, so texels needs 65536 entries laid
                    // out in rows of 256. For example, u = 3.5 (229376) and v = 2 (131072) read
                    // index 2*256 + 3 = 515.
                    pixels[ dstAddr++ ] = texels[(texB >> 16 << 8) + (texA >> 16) & 0xFFFF];
                    texA += dudx;
                    texB += dvdx;
                }
            }
        } else if (alphaMode == 1) {
            for (; y <= end; y += 1) {
                int _xR = (int) xR;
                int _xL = (int) xL;
                int dstAddr = pixelIndex + _xR;
                pixelIndex += width;
                int texA = u + _xR * dudx;
                int texB = v + _xR * dvdx;
                u += dudy;
                v += dvdy;
                xR += dxR;
                xL += dxL;
                for (int x = _xR; x <= _xL; x++) {
                    int dstRgb = pixels[ dstAddr ];
                    int srcRgb = texels[(texB >> 16 << 8) + (texA >> 16) & 0xFFFF];

                    int alpha = 255;

                    // Add source with destination.
                    int blue = (dstRgb & 0x000000FF) + (srcRgb & 0x000000FF);
                    if (blue > 0x000000FF) {
                        blue = 0x000000FF;
                    }
                    int green = (dstRgb & 0x0000FF00) + (srcRgb & 0x0000FF00);
                    if (green > 0x0000FF00) {
                        green = 0x0000FF00;
                    }
                    int red = (dstRgb & 0x00FF0000) + (srcRgb & 0x00FF0000);
                    if (red > 0x00FF0000) {
                        red = 0x00FF0000;
                    }
                    pixels[ dstAddr++ ] = (alpha << 24) + blue + green + red;
                    texA += dudx;
                    texB += dvdx;
                }
            }
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" private void fillSpans">
    // Fills the rows y to end with one color. Each row runs from the xR edge
    // to the xL edge.
    private void fillSpans(int[] pixels,
            int color,
            float xR,
            float xL,
            float dxR,
            float dxL,
            int y,
            int end,
            int alphaMode) {
        int pixelIndex = y * width;

        if (alphaMode == 0) {

            for (; y <= end; y += 1) {
                int _xR = (int) xR;
                int _xL = (int) xL;
                int pixelX = pixelIndex + _xR;
                pixelIndex += width;
                xR += dxR;
                xL += dxL;
                for (int x = _xR; x <= _xL; x++) {
                    pixels[ pixelX++ ] = color;
                }
            }
        } else if (alphaMode == 1) {


            for (; y <= end; y += 1) {
                int _xR = (int) xR;
                int _xL = (int) xL;
                int dstAddr = pixelIndex + _xR;
                pixelIndex += width;
                xR += dxR;
                xL += dxL;
                for (int x = _xR; x <= _xL; x++) {
                    int dstRgb = pixels[ dstAddr ];
                    int srcRgb = color;
                    int alpha = 255;

                    // Add source with destination.
                    int blue = (dstRgb & 0x000000FF) + (srcRgb & 0x000000FF);
                    if (blue > 0x000000FF) {
                        blue = 0x000000FF;
                    }
                    int green = (dstRgb & 0x0000FF00) + (srcRgb & 0x0000FF00);
                    if (green > 0x0000FF00) {
                        green = 0x0000FF00;
                    }
                    int red = (dstRgb & 0x00FF0000) + (srcRgb & 0x00FF0000);
                    if (red > 0x00FF0000) {
                        red = 0x00FF0000;
                    }
                    pixels[dstAddr++] = (alpha << 24) + blue + green + red;
                }
            }
        }
    }
    // </editor-fold>
    
    /**
     * Set the Color of every pixel in the buffer.
     */
    // <editor-fold defaultstate="collapsed" desc=" public void clearPixels(int color) */
    public void clearPixels(int color) {
        int[] pixels = this.pixels;
        // Fills width*height entries, so pixels must hold at least that many.
        for (int i = 0; i < width * height; i++) {
            pixels[i] = color;
        }
    }
    // </editor-fold>

    /**
     * Clear the bucket pool and the frame buffer, to the fill colour, and
     * hand out the frame buffer.
     */
    // <editor-fold defaultstate="collapsed" desc=" public int[] beginFrame() ">
    public int[] beginFrame() {
        clearBuckets();
        clearPixels(fillColor);
        return pixels;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Getters ">
    public int getBucketCount() {
        return bucketCount;
    }
    
    public Camera getCamera() {
        return camera;
    }
    
    public float getFarClip() {
        return farClip;
    }

    public int getFillColor() {
        return fillColor;
    }
    
    public float getNearClip() {
        return nearClip;
    }

    public int getCullMode() {
        return cullMode;
    }
    
    public int getSortMode() {
        return sortMode;
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Queuing commands: queuePolygon, queuePolygons, flush, clearBuckets ">
    public void queuePolygon(Face face) {
        if (sortMode == MODE_BUCKETED) {
            // The three view depths are summed without dividing, which is why configureBuckets
            // scales near and far by 3. Larger depth gives a lower index, so flush walks far to
            // near.
            // Faces whose index falls outside 0..bucketCount-1 are silently dropped. Before
            // configureBuckets, bucketScale is 0, so every face goes to the last bucket.
            int zIndex = bucketCount - 1 -
                    (int) ((face.vertexA.transformedZ + face.vertexB.transformedZ +
                    face.vertexC.transformedZ - bucketOffset) * bucketScale);
            if (zIndex >= 0 && zIndex < bucketCount) {
                // Pushes the face on the front of the bucket's list, so within a bucket the most
                // recently queued face is drawn first. Queuing one face twice before flush makes
                // face.adjacent point to itself.
                face.adjacent = buckets[zIndex];
                buckets[zIndex] = face;
            }
        } else {
            drawPolygon (face);
        }
    }
    
    public void queuePolygons(Face face) {
        while (face != null) {
            queuePolygon(face);
            // This walks the next chain, which is separate from the adjacent links used by the
            // buckets.
            face = face.next;
        }
    }
    
    public void flush() {
        // In direct mode faces were drawn when queued, so there is nothing to do here.
        if (sortMode == MODE_BUCKETED) {
            for (int zIndex = 0; zIndex < bucketCount; zIndex++) {
                Face face = buckets[zIndex];
                while (face != null) {
                    // This catches the self-link left by queuing a face twice, which would
                    // otherwise loop forever. It ends the process.
                    if (face == face.adjacent) {
                        System.out.println("ERRORRORRRO!");
                        System.exit(1);
                    }
                    drawPolygon(face);
                    face = face.adjacent;
                }
            }
            clearBuckets();
        }
    }
    
    public void clearBuckets() {
        for (int i = 0; i < bucketCount; i++) {
            buckets[i] = null;
        }
    }
    // </editor-fold>
    
    /**
     * With setBackfaceCulling(false), the backface culling is turned off, and
     * inward-facing polygons are drawn too.
     */
    // <editor-fold defaultstate="collapsed" desc=" public void setBackfaceCulling(boolean culling) */
    public void setBackfaceCulling(boolean culling) {
        backfaceCulling = culling;
    }
    // </editor-fold>

    /**
     * In bucketing-mode, faces are sorted by depth into a fixed number of
     * buckets.
     *
     * @param bc Bucket-count, the number of hash-buckets ranged between far and
     * near, inclusive. The fewer there are, the quicker the list will be
     * flushed.
     * @param near distance of closest bucket. must be lower in depth than the
     * far param.
     * @param far distance of farest bucket.
     */
    // <editor-fold defaultstate="collapsed" desc=" public void configureBuckets(int bc, float near, float far) */
    public void configureBuckets(int bc, float near, float far) {
        // The new array discards any faces still queued.
        buckets = new Face[bc];

        bucketCount = bc;
        // For example, bc 256, near 1 and far 101 give offset 3 and scale 255/300. A face at depth
        // 1 (sum 3) goes to index 255, and one at depth 101 (sum 303) goes to index 0.
        bucketOffset = near * 3;
        bucketScale = (bucketCount - 1.0F) / ((far - near) * 3);
        clearBuckets();
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Setters ">
    public void setCamera(Camera v) {
        // camera must not be null, and width and height must already be set, since
        // updateProjection reads them.
        camera = v;
        projDistance = camera.getFocalLength();
        updateProjection();
    }
    
    public void setFarClip(float v) {
        farClip = v;
    }
    
    public void setFillColor(int v) {
        fillColor = v;
    }

    public void setNearClip(float v) {
        nearClip = v;
    }
    
    public void setCullMode(int v) {
        cullMode = v;
    }
    
    public void setSortMode(int v) {
        sortMode = v;
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" public void updateProjection() ">
    public void updateProjection() {
        // Degrees times π/360 gives the half-angle in radians, so a 90° field of view gives π/4.
        float fov = (float) (camera.getFieldOfView() * Math.PI / 360);


        // Shrink the half-angle slightly before building the clipping planes.

        fov *= 0.998F;
        cosFov = (float) Math.cos(fov);
        sinFov = (float) Math.sin(fov);

        // d is the distance at which half the width subtends the half-angle. The vertical
        // half-angle follows from the same d. For example, width 320 and height 240 at 90° give d
        // 160 and a tilt of about 36.9°. Both halvings are integer divisions.
        float d = (float) ((width / 2) / Math.tan(fov));
        fov = (float) Math.atan(height / 2 / d);
        cosTilt = (float) Math.cos(fov);
        sinTilt = (float) Math.sin(fov);
    }
    // </editor-fold>
}
