/*
 * Exposes a Vector32 as a three-value FloatArray, copying its current x, y and z on every
 * getValues call.
 */
package syrorex.clip;

public class VectorCoordinates extends FloatArray
{
	Vector32 vector;

	public VectorCoordinates(Vector32 vector)
	{
		super(3);

		this.vector = vector;
	}

	public float[] getValues()
	{
		values[0] = vector.x;
		values[1] = vector.y;
		values[2] = vector.z;

		return values;
	}

	public float getX()
	{
		return vector.x;
	}

	public float getY()
	{
		return vector.y;
	}

	public float getZ()
	{
		return vector.z;
	}
}
