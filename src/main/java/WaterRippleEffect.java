import syrorex.clip.Camera;
import syrorex.clip.Vertex;
import syrorex.clip.SceneObject;

/**
 * Projects a small pyramid of points to the screen and draws a radial light
 * effect from the accumulated edge distances around its apex.
 */

public class WaterRippleEffect extends SceneObject
{
 //this is the handle of the first point in the mesh
 protected Vertex headPoint;

 private Vertex centerPoint;
 private Vertex topLeftPoint;
 private Vertex topRightPoint;
 private Vertex bottomRightPoint;
 private Vertex bottomLeftPoint;

 private TunnelEffect pixelRenderer;

 private Camera viewport;
 public boolean enabled=true;
 public boolean wobble=false;

 protected short frameCounter;

 private float[] intensity = new float[256];
 private int[] palette = new int[256];

 private float[] sintable = new float[320];
 private int[] targetPixels;

 public WaterRippleEffect (int[] targetPixels)
 {
  this.targetPixels = targetPixels;
  
  // The apex sits at the origin and the four corners at z = 2; render reads these fields by name,
  // while transformPoints walks the linked list.
  centerPoint      = new Vertex( 0.0f,   0.0f,     0.0f);
  topLeftPoint     = new Vertex(-1.0f,  -1.0f,     2.0f);
  topRightPoint    = new Vertex( 1.0f,  -1.0f,     2.0f);
  bottomRightPoint = new Vertex( 1.0f,   1.0f,     2.0f);
  bottomLeftPoint  = new Vertex(-1.0f,   1.0f,     2.0f);

  headPoint = centerPoint;

  centerPoint.next      = topLeftPoint;
  topLeftPoint.next     = topRightPoint;
  topRightPoint.next    = bottomRightPoint;
  bottomRightPoint.next = bottomLeftPoint;
  bottomLeftPoint.next  = null;

  this.setFocalLength(50.0f);

  // 256 entries per turn plus 64 more, so sint[i+64], a quarter turn ahead, stays in range for i
  // up to 255.
  for(int i=0;i<320;i++)                 sintable[i] = (float)Math.sin(Math.PI*i/128);
 }

 private void accumulateEdge( float x0, float y0, float x1, float y1, float x2, float y2)
 {
  float scale = 15;
  // i0 and i1 are used as table indexes, so getShade must return values in 0..255.
  int i0 = pixelRenderer.getShade((int)(scale*( x1-x0)), (int)(scale*( y1-y0)));
  int i1 = pixelRenderer.getShade((int)(scale*( x2-x0)), (int)(scale*( y2-y0)));

  float sint[] = this.sintable;
  float xr,yr;
  float xd = x1;
  float yd = y1;
  float xe = x2-x1;
  float ye = y2-y1;
  float xf = x0;
  float yf = y0;
  
  float x;

  //walk the angles between both edge ends, in the shorter direction
  if (((i1-i0) & 0xff)<128) for(int i=i0;i!=i1;i=(i+1)&0xff)
  {
   x = sint[i];
   // yr/xr is the distance along the ray at angle index i from the apex to the line through the
   // two edge points.
   xr = xe*(-sint[i+64]) - ye*x;
   yr = (yd-yf)*xe - (xd-xf)*ye;

   // Rays parallel to the edge (xr 0) and hits behind the apex add nothing.
   x = 0f;
   if(xr!=0) x = yr / xr;
   if(x<0) x = 0f;
   intensity[i] += x;
  }

  if (((i1-i0) & 0xff)>127) for(int i=i0;i!=i1;i=((i-1)&0xff))
  {
   x = sint[i];
   xr = xe*(-sint[i+64]) - ye*x;
   yr = (yd-yf)*xe - (xd-xf)*ye;

   x = 0f;
   if(xr!=0) x = yr / xr;
   if(x<0) x = 0f;
   intensity[i] += x;
  }

 }

 /**
  * Returns null past the last of the five points; a negative num returns the head.
  */
 public Vertex getVertex (int num)
 {
  Vertex v = headPoint;

  //scan through list until we get to desired point
  for (int t=0; (t<num) && (v!=null); t++)    v = v.next;
  //return verted
  return v;
 }

 public Vertex getFirstPoint ()
 {
  //return point
  return headPoint;
 }


 //the important stuff is happening here: !
 public void render ()
 {
  // When disabled nothing is projected or drawn, and the previous intensities do not decay.
  if(!enabled) return;

  transformPoints();

  int i;

  float     focal = viewport.getFocalLength(); // camera focal length
  float     scale;                       //scaling factor for z

  float     xs0;                         //initial destination screen x
  float     ys0;                         //initial destination screen y
  float     xs1;                         //initial destination screen x
  float     ys1;                         //initial destination screen y
  float     xs2;                         //initial destination screen x
  float     ys2;                         //initial destination screen y
  float     xs3;                         //initial destination screen x
  float     ys3;                         //initial destination screen y
  float     xs4;                         //initial destination screen x
  float     ys4;                         //initial destination screen y


  // Each point is projected with the viewport's focal length; a transformed z of 0 gives infinite
  // screen coordinates. Viewport and pixelRenderer must be set before the first call.
  scale = focal / centerPoint.transformedZ;
  xs0 = centerPoint.transformedX * scale;
  ys0 = centerPoint.transformedY * scale;

  scale = focal / topLeftPoint.transformedZ;
  xs1 = topLeftPoint.transformedX * scale;
  ys1 = topLeftPoint.transformedY * scale;

  scale = focal / topRightPoint.transformedZ;
  xs2 = topRightPoint.transformedX * scale;
  ys2 = topRightPoint.transformedY * scale;

  scale = focal / bottomRightPoint.transformedZ;
  xs3 = bottomRightPoint.transformedX * scale;
  ys3 = bottomRightPoint.transformedY * scale;

  scale = focal / bottomLeftPoint.transformedZ;
  xs4 = bottomLeftPoint.transformedX * scale;
  ys4 = bottomLeftPoint.transformedY * scale;


  //let the previous values fade out
  for(i=0;i<256;i++) intensity[i] *= (0.3f);

  //accumulate the four edges around the apex
  accumulateEdge(xs0,ys0,xs1,ys1,xs2,ys2);
  // The four triangles share the apex, covering edges 1-2, 2-3, 3-4 and 4-1.
  accumulateEdge(xs0,ys0,xs2,ys2,xs3,ys3);
  accumulateEdge(xs0,ys0,xs3,ys3,xs4,ys4);
  accumulateEdge(xs0,ys0,xs4,ys4,xs1,ys1);


  //OPTIONAL WAVING FIELD
  if(wobble) for(i=0;i<256;i++)
  {
            float angle = 3.14159f*i/128;
            float time1;

            // The wobble follows the wall clock, not the scene timer; the raw value stays within
            // about 14..242, adding roughly 7..41 per entry.
            time1 = (float)(0.0003 * System.currentTimeMillis());

            scale = (float)((
            Math.sin(angle *  5 + time1*1.5f) * 6.8f
            +Math.cos(angle *  7 - time1*1.1f) *12.9f
            +Math.cos(angle *  4 + time1*1.2f) * 2.2f
            +Math.sin(angle *  9 + time1*1.6f) * 9.5f
            +Math.sin(angle *  6 + time1*1.4f) * 5.7f
            +Math.sin(angle *  3 + time1*0.9f) *10.3f
            ) * 2.4f + 128);

            intensity[i]+=scale*0.15f+5f;
  }

  //scale, clamp and store the final intensities
  for(i=0;i<256;i++)
  {
   // Scale is capped at 400 and a quarter of it is kept for the next frame; an intensity of 150
   // gives palette entry 255, keeps 100 and starts the next frame at 30 after the 0.3 decay.
   scale = 4*(intensity[i]);            // increase brightness

   if(scale>400) scale=400;
   intensity[i] = 0.25f*scale;
   
   if(scale>255) scale = 255;
   palette[i]=(int)(scale);
  }

  if(targetPixels==null) System.out.println("t_vL = null !!!");
  if(palette==null) System.out.println("idist = null !!!");

  //perform 256point blur
  pixelRenderer.blendAdditive(targetPixels , (int)xs0, (int)ys0, palette);


 }
 /**
 * transformPoints - Transforms only the mesh points of this object by the
 * precalculated transformation matrix.
 */
 public void transformPoints ()
 {
  Vertex point = headPoint;

  //iterate through the chain of points,
  while (point!=null)
  {
   //transform them all.
   worldMatrix.transform(point);        // transform current point
   point=point.next;                      //continue with next point in polygon
  }
 }

 /**
 * setViewport - Sets the camera whose focal length is used for projection.
 */
 public void setViewport(Camera pt)
 {
  viewport = pt;
 }

 public void setFocalLength(float tplus)
 {
 }


 public void setPixelRenderer (TunnelEffect pixelRenderer)
 {
  this.pixelRenderer = pixelRenderer;
 }
}
