/*
 * Three-component vector whose cross and setLength change this vector in place instead of
 * returning a new one.
 */
package syrorex.clip;

public class Vector3 extends Vector32
{

    public Vector3()
    {
    }

    public Vector3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float dot(Vector3 b)
    {
        return b.x * x + b.y * y + b.z * z;
    }

    public float length()
    {
        return (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    public Vector32 asPoint()
    {
        return this;
    }

    public void cross(Vector3 b)
    {
        float xx = y * b.z - z * b.y;
        float yy = z * b.x - x * b.z;
        float zz = x * b.y - y * b.x;
        x = xx;
        y = yy;
        z = zz;
    }

    public void setLength(float ll)
    {
        // Scales by ll over the current length, so (3,4,0) with ll 1 becomes (0.6,0.8,0); the
        // current length must be nonzero.
        float l = ll / length();

        x = x * l;
        y = y * l;
        z = z * l;
    }
};
