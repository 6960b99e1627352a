/*
 * Stores keyframes, each holding count values and a time, in a singly linked list. Points are
 * appended at the tail, and pointCount tracks the list length. The addPoint methods accept only
 * points whose number of values matches count. The stored parameter is read by subclasses that
 * evaluate the curve.
 */
package syrorex.clip;

public class Curve extends FloatArray
{
	protected int pointCount;
	protected float parameter;
	protected Keyframe head;

	public Curve(int count)
	{
		super(count);
	}

	public void addPoint1(float a, float t)
	{
		// A call with the wrong number of values for this curve adds nothing.
		if (this.count == 1)
		{
			Keyframe key = new Keyframe(this.count);

			key.values[0] = a;
			key.time = t;

			appendPoint(key);
		}
	}

	public void addPoint2(float a, float b, float t)
	{
		if (this.count == 2)
		{
			Keyframe key = new Keyframe(this.count);

			key.values[0] = a;
			key.values[1] = b;
			key.time = t;

			appendPoint(key);
		}
	}

	public void addPoint3(float a, float b, float c, float t)
	{
		if (this.count == 3)
		{
			Keyframe key = new Keyframe(this.count);

			key.values[0] = a;
			key.values[1] = b;
			key.values[2] = c;
			key.time = t;

			appendPoint(key);
		}
	}

	public void appendPoint(Keyframe key)
	{
		if (head != null)
		{
			Keyframe current = head;

			while (current.next != null)
			{
				current = current.next;
			}

			current.next = key;
		}
		else
		{
			head = key;
		}

		this.pointCount++;
	}

	public Keyframe getPoint(int i)
	{
		Keyframe current = head;

		// Indexes are clamped: a negative one returns the head and a large one returns the last
		// point, so with three points getPoint(5) advances twice. An empty curve returns null.
		for (int j = 0; j < i && j < this.pointCount - 1; j++)
		{
			current = current.next;
		}

		return current;
	}

	public int getPointCount()
	{
		return pointCount;
	}

	public void removePoint(int i)
	{
		Keyframe current = head;
		Keyframe last = null;

		int j = 0;

		// An out-of-range index removes nothing and leaves pointCount unchanged.
		while (j < i && current != null)
		{
			last = current;
			current = current.next;
			j++;
		}

		// A negative index leaves current at the head, so this check is what stops the head from
		// being removed.
		if (current != null && i >= 0)
		{
			if (last != null)
			{
				last.next = current.next;
			}
			else
			{
				head = current.next;
			}

			this.pointCount--;
		}
	}

	public void setParameter(float t)
	{
		this.parameter = t;
	}
}
