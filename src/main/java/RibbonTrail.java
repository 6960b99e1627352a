import syrorex.clip.Face;
import syrorex.clip.Renderer;
import syrorex.clip.SceneObject;
import syrorex.clip.Texture;
import syrorex.clip.Vertex;

/**
 *  The ribbon trail uses the specified renderer to draw textured quads around the specified points.
 *  A renderer has to be specified before the trail will be displayed.
 */
public class RibbonTrail extends SceneObject
{
	/**
	 *  Points of the trail.
	 */
	protected Vertex vertices;

	/**
	 *  Faces of the trail, two for each point.
	 */
	protected Face faces;

	/**
	 *  Material that will be wrapped around the trail.
	 */
	protected Texture material;

	/**
	 *  The base thickness of the trail.
	 */
	protected float thickness = 0.5F;

	/**
	 *  Texel size of segments; used for texture wrapping.
	 */
	protected int segmentSize = 64;

	public RibbonTrail()
	{
		material = new Texture();
	}

	/**
	 *  Method adds a segment to the trail.
	 *  @param x position X
	 *  @param y position Y
	 *  @param z position Z
	 *  @param u texture offset in segments
	 */
	public void addSegment(float x, float y, float z, int u)
	{
		Vertex head = new Vertex(x, y, z);

		Face headFace = new Face();
		Face here = headFace;

		// The four corners of one quad, shared by its two faces. In segments: corner1 (u,0),
		// corner2 (u+1,0), corner3 (u+1,1), corner4 (u,1).
		Vertex corner1 = new Vertex();

		Vertex corner2 = new Vertex();
		corner1.next = corner2;

		Vertex corner3 = new Vertex();
		corner2.next = corner3;

		Vertex corner4 = new Vertex();
		corner3.next = corner4;

		here.vertexA = corner1;
		here.vertexB = corner2;
		here.vertexC = corner3;

		// With segmentSize 64 and u 2, the quad spans texels 128 to 192 across and 0 to 64 down.
		here.u1 = segmentSize * u;
		here.v1 = 0;

		here.u2 = segmentSize * (u+1);
		here.v2 = 0;

		here.u3 = segmentSize * (u+1);
		here.v3 = segmentSize;

		here.texture = material;
		here.next = new Face();
		here = here.next;

		here.vertexA = corner3;
		here.vertexB = corner4;
		here.vertexC = corner1;

		here.u1 = segmentSize * (u+1);
		here.v1 = segmentSize;

		here.u2 = segmentSize * u;
		here.v2 = segmentSize;

		here.u3 = segmentSize * u;
		here.v3 = 0;

		here.texture = material;

		// The point and both faces are prepended, so each point keeps its two faces in the same
		// order. render depends on this pairing.
		head.next = vertices;
		vertices = head;

		here.next = faces;
		faces = headFace;
	}

	/**
	 *  The method returns the material to tweak the bitmap that will be texture mapped onto
	 * the trail.
	 * @return Texture
	 */
	public Texture getMaterial()
	{
		return material;
	}

	/**
	 *  The method transforms the trail points, places the quad corners around them
	 *  and queues the faces with the renderer.
	 */
	public void render()
	{
		Vertex tPoint = vertices;
		Face aFace = faces;

		// Each point consumes exactly two faces, so faces must hold twice as many entries as
		// vertices.
		while (tPoint != null)
		{
			worldMatrix.transform(tPoint);
			Vertex A1 = aFace.vertexA;
			Vertex A2 = aFace.vertexB;
			Vertex A3 = aFace.vertexC;

			Face next = aFace.next;
			// The fourth corner is reachable only through the second face.
			Vertex A4 = next.vertexB;
			aFace = next.next;

			// Corners are offset after the transform, so the quad stays an axis-aligned square of
			// side 2*thickness in transformed space at any rotation. Thickness 0.5 gives a 1 by 1
			// square.
			A1.transformedX = (tPoint.transformedX - thickness);
			A1.transformedY = (tPoint.transformedY - thickness);
			A1.transformedZ = (tPoint.transformedZ);

			A2.transformedX = (tPoint.transformedX + thickness);
			A2.transformedY = (tPoint.transformedY - thickness);
			A2.transformedZ = (tPoint.transformedZ);

			A3.transformedX = (tPoint.transformedX + thickness);
			A3.transformedY = (tPoint.transformedY + thickness);
			A3.transformedZ = (tPoint.transformedZ);

			A4.transformedX = (tPoint.transformedX - thickness);
			A4.transformedY = (tPoint.transformedY + thickness);
			A4.transformedZ = (tPoint.transformedZ);

			tPoint = tPoint.next;
		}

		// setRenderer must have been called first, since container is cast to Renderer
		// here.
		Renderer renderer = ((Renderer)container);
		renderer.queuePolygons(faces);
	}

	/**
	 * This will set the renderer that will handle the drawing of the object.
	 * This is required to draw the trail.
	 * @param rasterizer Renderer
	 */
	public void setRenderer(Renderer rasterizer)
	{
		container = rasterizer;
	}

	/**
	 *  Specifies how large a trail segment is, expressed in texels.
	 * @param size segment layout size in texels
	 */
	public void setSegmentSize(int size)
	{
		segmentSize = size;
	}

	/**
	 *  Construct the object with randomly placed points.
	 * @param segmentCount number of points
	 * @param offsetRange largest random texture offset in segments
	 * @param maxX float
	 * @param maxY float
	 * @param maxZ float
	 * @param maxRadius minimum distance of each point from the origin
	 */
	public void buildRandomChains(int segmentCount, int offsetRange, float maxX,
		float maxY, float maxZ, float maxRadius)
	{
		// Dummy heads let the loop append without a special first case, and they are dropped at
		// the end.
		Vertex tail = new Vertex();
		Vertex head = tail;

		Face there = new Face();
		Face start = there;

		for (int x = 0; x < segmentCount; x++)
		{
			tail.next = new Vertex();
			tail = tail.next;

			// Draws again until the point lies at least maxRadius from the origin. maxRadius must
			// stay below the half-diagonal of the box, or the loop never ends.
			for (float distance = 0.0F; distance < maxRadius;
				distance = (float) Math.sqrt(tail.x * tail.x + tail.y * tail.y + tail.z * tail.z))
			{
				tail.x = ((float) Math.random() * maxX) - (maxX / 2);
				tail.y = ((float) Math.random() * maxY) - (maxY / 2);
				tail.z = ((float) Math.random() * maxZ) - (maxZ / 2);
			}

			// Yields 0 to offsetRange inclusive, with the two ends half as likely as the other
			// values.
			int offset = (int) Math.round(Math.random() * offsetRange);

			Vertex corner1 = new Vertex();
			Vertex corner2 = new Vertex();
			corner1.next = corner2;

			Vertex corner3 = new Vertex();
			corner2.next = corner3;

			Vertex corner4 = new Vertex();
			corner3.next = corner4;

			there.next = new Face();
			there = there.next;

			there.vertexA = corner1;
			there.vertexB = corner2;
			there.vertexC = corner3;

			there.u1 = segmentSize * offset;
			there.v1 = 0;

			there.u2 = segmentSize * (offset+1);
			there.v2 = 0;

			there.u3 = segmentSize * (offset+1);
			there.v3 = segmentSize;

			there.texture = material;

			there.next = new Face();
			there = there.next;

			there.vertexA = corner3;
			there.vertexB = corner4;
			there.vertexC = corner1;

			there.u1 = segmentSize * (offset+1);
			there.v1 = segmentSize;

			there.u2 = segmentSize * offset;
			there.v2 = segmentSize;

			there.u3 = segmentSize * offset;
			there.v3 = 0;

			there.texture = material;

		}

		// Replaces any existing trail and keeps points in creation order, unlike addSegment. A
		// segmentCount of 0 leaves both lists null.
		this.vertices = head.next;
		this.faces = start.next;
	}

	/**
	 *  Method to set the thickness of the trail.
	 *  @param size thickness
	 */
	public void setThickness(float size)
	{
		thickness = size;
	}
}
