/*
 * Builds a look-at view matrix from an eye position and a target point, each read from the first
 * three values of a FloatArray. It also derives a focal length in pixels from the field of view
 * and the image width. computeViewMatrix writes its axes and translation into one reused matrix
 * object on each call.
 */
package syrorex.clip;

public class Camera
{
    private Matrix3x4 viewMatrix;
    private Vector3 side;
    private Vector3 up;
    private Vector3 forward;

    private int width;
    private int height;
    private float focalLength;
    private float fieldOfView;

    protected FloatArray position;
    protected FloatArray target;

    public Camera(int w, int h)
    {
	viewMatrix = new Matrix3x4();
	side = new Vector3();
	up = new Vector3();
	forward = new Vector3();
	
	width = w;
	height = h;

	// Width must be assigned before this call, because the focal length is computed from it.
	setFieldOfView(60.0f);
    }
    
    public float getFieldOfView()
    {
	return fieldOfView;
    }
    
public Matrix3x4 computeViewMatrix()
    {
		// Returns null until both position and target are set; after that it overwrites and
		// returns the same matrix object on each call.
		if (position != null && target != null)
		{
			float ex = position.getValues()[0];
			float ey = position.getValues()[1];
			float ez = position.getValues()[2];

			this.forward.x = target.getValues()[0] - ex;
			this.forward.y = target.getValues()[1] - ey;
			this.forward.z = target.getValues()[2] - ez;
			this.forward.setLength(1.0f);

			// Compute orthogonal axes
			this.side.x  = forward.z;
			this.side.y = 0;
			this.side.z  = -forward.x;
			this.side.setLength(1.0f);

			this.up.x = forward.x;
			this.up.y = forward.y;
			this.up.z = forward.z;

			// Forward crossed with side gives an up axis perpendicular to both.
			this.up.cross(this.side);

			this.viewMatrix.m00 = this.side.x;
			this.viewMatrix.m01 = up.x;
			this.viewMatrix.m02 = this.forward.x;

			this.viewMatrix.m10 = this.side.y;
			this.viewMatrix.m11 = up.y;
			this.viewMatrix.m12 = this.forward.y;

			this.viewMatrix.m20 = this.side.z;
			this.viewMatrix.m21 = up.z;
			this.viewMatrix.m22 = this.forward.z;

			// Translation: the eye position expressed in the camera axes, negated
			this.viewMatrix.m30 = -ex * this.viewMatrix.m00 - ey * this.viewMatrix.m10 - ez * this.viewMatrix.m20;
			this.viewMatrix.m31 = -ex * this.viewMatrix.m01 - ey * this.viewMatrix.m11 - ez * this.viewMatrix.m21;
			this.viewMatrix.m32 = -ex * this.viewMatrix.m02 - ey * this.viewMatrix.m12 - ez * this.viewMatrix.m22;

			return this.viewMatrix;
		}
		else
		{
			return null;
		}
    }

    public float getFocalLength()
    {
	return focalLength;
    }

    public void setFieldOfView(float f)
    {
	fieldOfView = f;

	// Half the angle is converted to radians for tan; for 640 pixels wide at 60 degrees,
	// tan(30°)≈0.577 gives about 554.
	focalLength = width / (2.0f * (float)Math.tan((f/2.0f * Math.PI) / 180.0));
    }
    
    public void setTarget(FloatArray v)
    {
    	if (v.getCount() >= 3)
    	{
    		// Arrays with fewer than three values are ignored and the previous target is kept; the
    		// array is held by reference, so later changes to it show up in the next view matrix.
    		this.target = v;
    	}
    }

    
    public void setViewMatrix(Matrix3x4 m)
    {
    	viewMatrix = m;
    }
    
    public void setPosition(FloatArray p)
    {
    	if (p.getCount() >= 3)
    	{
    		this.position = p;
    	}
    }
}
