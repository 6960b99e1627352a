package syrorex.clip;

public class SplineCurve extends Curve
{
	public SplineCurve(int count)
	{
		super(count);
	}

	public float[] getValues()
	{
		Keyframe p1, p2, p3, p4;

		float p, ps, pss, pt, psss, mu;

		Keyframe previous = head;
		Keyframe current = head;

		int numPoint = 0;

		// Find the point just before the current time parameter
		while (current != null && current.time < parameter)
		{
			previous = current;
			current = current.next;
			numPoint++;
		}

		// Up to the first keyframe previous equals current, and mu = 1 gives the value that the
		// first span starts with.
		if (current != null && current != previous)
		{
			mu = (parameter - previous.time) / (current.time - previous.time);
		}
		else
		{
			mu = 1.0f;
		}

		// getPoint clamps indices, so the end keyframes repeat at the curve's boundaries.
		p1 = getPoint(numPoint - 2);
		p2 = getPoint(numPoint - 1);
		p3 = getPoint(numPoint);
		p4 = getPoint(numPoint + 1);

		// Uniform cubic B-spline basis weights
		ps = mu * mu;
		psss = mu * mu * mu;
		p = 1.0f - 3.0f * mu + 3.0f * ps - psss;
		pss = 4 - (6 * ps) + (3 * psss);
		pt = 1 + (3 * mu) + (3 * ps) - (3 * psss);

		// With no keyframes the values stay as they are.
		for (int i = 0; p1 != null && i < count; i++)
		{
			values[i] = 1.0f / 6.0f * ((p * p1.values[i]) +
					   (pss * p2.values[i]) +
					   (pt * p3.values[i]) +
					   (psss * p4.values[i]));
		}

		return values;
	}
}
