package syrorex.clip;

import syrorex.TrigTable;

/**
 * This class contains a cumulative position and orientation that can be
* assigned to other objects. A transform can be parented so that it
* inherits the transform of its parent. An example of usage would be to treat
* it as a world transform, and each object has its transform parented to the
* world transform. However, several objects can share a single transform, so
* this is not mandatory.
 */

public class Transform {

	/** World matrix. */
	protected Matrix3x4 worldMatrix;

	/** Rotation matrix. */
	protected Matrix3x4 rotationMatrix;

	/** Peer for linking transforms. */
	protected Transform peer;

	/** Child transform. */
	protected Transform child;

	/** Parent transform. */
	protected Transform parent;

	/** Scale. */
	protected float scale = 1.0f;

	/** Rotation mode is set to ZYX euler angles. */
	public static final int ROTATION_ZYX = 1;

	/** Rotation mode is set to angle/axis. */
	public static final int ROTATION_AXIS_ANGLE = 2;

	/** The vector itself specifies the orientation. */
	public static final int ROTATION_VECTOR = 3;

	/** Rotation mode. */
	protected int rotationMode = ROTATION_ZYX;

	/** Position. */
	protected FloatArray position;

	/** Rotation values, depending on rotation mode. */
	protected FloatArray rotation;

	/** Rotation values last frame. */
	protected FloatArray lastRotation;

	protected Vector3 perpendicular;
	protected Vector3 bitangent;
	protected Vector3 axis;

	/** Create a transform. */
	public Transform() {
		// Scratch vectors for buildFromVector, allocated once here and overwritten on every build.
		rotationMatrix = new Matrix3x4();
		worldMatrix = new Matrix3x4();
		perpendicular = new Vector3();
		bitangent = new Vector3();
		axis = new Vector3();
	}

	/** Return the world matrix. */
	public Matrix3x4 getWorldMatrix() {
		return (worldMatrix);
	}

	/**
	 * Create a rotation matrix based on a direction vector [x, y, z]. The
	 * parameters sent to this method are the position of the target and not
	 * an actual direction vector. The vector is calculated from the position
	 * of the transform to the position of the target.
	 * 
	 * @param x target position in x
	 * @param y target position in y
	 * @param z target position in z
	 * @see Vector3
	 */
	protected void buildFromVector(float x, float y, float z) {
		// create direction vector
		axis.x = (x - position.getValues()[0]);
		axis.y = (y - position.getValues()[1]);
		axis.z = (z - position.getValues()[2]);
		axis.setLength(1.0f);

		// create perpendicular vector
		perpendicular.x = axis.z;
		perpendicular.y = 0.0f;
		perpendicular.z = -axis.x;
		perpendicular.setLength(1.0f);

		// create bitangent vector
		bitangent.x = axis.x;
		bitangent.y = axis.y;
		bitangent.z = axis.z;
		bitangent.cross(perpendicular);

		// The rows are perpendicular, bitangent and axis, so the third row points from the
		// position toward the target.
		rotationMatrix.m00 = perpendicular.x;
		rotationMatrix.m01 = perpendicular.y;
		rotationMatrix.m02 = perpendicular.z;

		rotationMatrix.m10 = bitangent.x;
		rotationMatrix.m11 = bitangent.y;
		rotationMatrix.m12 = bitangent.z;

		rotationMatrix.m20 = axis.x;
		rotationMatrix.m21 = axis.y;
		rotationMatrix.m22 = axis.z;
	}

	/** 
	 * Create a new rotation matrix from an angle/axis. Notice that the angle
	 * is an integer in the range of 0 to 1023.
	 * 
	 * @param ax axis in x
	 * @param ay axis in y
	 * @param az axis in z
	 * @param angle angle, integer ranging from 0 to 1023
	 */
	protected void buildAxisAngleMatrix(float ax, float ay, float az, int angle) {
		// The angle is not masked here, so it must already be within 0 to 1023, or the table index
		// is out of bounds.
		float s = TrigTable.sineTable[angle];
		float c = TrigTable.cosineTable[angle];
		float t = 1.0f - c;
		// This is the same as t * ax * ax + c. The matrix is only a pure rotation when (ax, ay,
		// az) has unit length.
		rotationMatrix.m00 = ax * ax + (1.0f - ax * ax) * c;
		rotationMatrix.m01 = ax * ay * t - az * s;
		rotationMatrix.m02 = ax * az * t + ay * s;

		rotationMatrix.m10 = ax * ay * t + az * s;
		rotationMatrix.m11 = ay * ay + (1.0f - ay * ay) * c;
		rotationMatrix.m12 = ay * az * t - ax * s;

		rotationMatrix.m20 = ax * az * t - ay * s;
		rotationMatrix.m21 = ay * az * t + ax * s;
		rotationMatrix.m22 = az * az + (1.0f - az * az) * c;
	}

	/** 
	 * Creates a new euler (zyx) rotation matrix. The angles are masked to
	 * the range 0 to 1023.
	 * 
	 * @param ax angle in x
	 * @param ay angle in y
	 * @param az angle in z
	 */
	protected void buildEulerMatrix(int ax, int ay, int az) {
		// The mask wraps any int into the table range, including negatives: 1030 becomes 6 and -1
		// becomes 1023.
		float cosAx = TrigTable.cosineTable[ax & 1023];
		float cosAy = TrigTable.cosineTable[ay & 1023];
		float cosAz = TrigTable.cosineTable[az & 1023];
		float sinAx = TrigTable.sineTable[ax & 1023];
		float sinAy = TrigTable.sineTable[ay & 1023];
		float sinAz = TrigTable.sineTable[az & 1023];

		rotationMatrix.m00 = cosAy * cosAz;
		rotationMatrix.m01 = cosAy * sinAz;
		rotationMatrix.m02 = -sinAy;

		rotationMatrix.m10 = sinAx * sinAy * cosAz - cosAx * sinAz;
		rotationMatrix.m11 = sinAx * sinAy * sinAz + cosAx * cosAz;
		rotationMatrix.m12 = sinAx * cosAy;

		rotationMatrix.m20 = cosAx * sinAy * cosAz + sinAx * sinAz;
		rotationMatrix.m21 = cosAx * sinAy * sinAz - sinAx * cosAz;
		rotationMatrix.m22 = cosAx * cosAy;
	}

	/** Build an axis angle matrix from a vector. */
	protected void buildAxisAngleMatrixFromVector(Vector3 v, int angle) {
		buildAxisAngleMatrix(v.x, v.y, v.z, angle);
	}

	/** Set the parent of the transform. */
	public void setParent(Transform parent) {
		this.parent = parent;
	}

	/** Set the child of the transform. */
	public void setChild(Transform child) {
		this.child = child;
	}

	/** 
	 * Set the vector that specifies the orientation of the transform. This
	 * also sets the rotation mode to Transform.ROTATION_VECTOR.
	 */
	public void setRotationVector(FloatArray values) {
		// An array with fewer than 3 values is ignored, and the current mode is kept. The array is
		// kept by reference, so later writes to it are picked up by the next update.
		if (values.getCount() >= 3) {
			rotation = values;
			lastRotation = new FloatArray(3);
			rotationMode = ROTATION_VECTOR;
		}
	}

	/** Set the peer of the transform. */
	public void setPeer(Transform peer) {
		this.peer = peer;
	}

	/** Set the position of the transform. */
	public void setPosition(FloatArray position) {
		if (position.getCount() >= 3) {
			this.position = position;
		}
	}

	/** Set the rotation of the object. */
	public void setRotation(FloatArray values) {
		// Exactly 3 values select ZYX angles. 4 or more select axis/angle. Fewer than 3 are
		// ignored.
		if (values.getCount() == 3) {
			rotation = values;
			lastRotation = new FloatArray(3);
			rotationMode = ROTATION_ZYX;
		} else if (values.getCount() >= 4) {
			rotation = values;
			lastRotation = new FloatArray(4);
			rotationMode = ROTATION_AXIS_ANGLE;
		}
	}

	/** Set the scale factor of the object. */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * This does not replace rotation or lastRotation. Both must already hold as many values as the
	 * new mode reads.
	 */
	public void setRotationMode(int rotationMode) {
		this.rotationMode = rotationMode;
	}

	/** Calculate the transform and push it onto the parent and child, if any. */
	public void update(Matrix3x4 parentMatrix) {
		if (position != null) {
			// The build methods never write row 3, so the translation set here survives a rotation
			// rebuild.
			rotationMatrix.m30 = position.getValues()[0];
			rotationMatrix.m31 = position.getValues()[1];
			rotationMatrix.m32 = position.getValues()[2];
		}

		switch (rotationMode) {
			case (ROTATION_ZYX):
				if (rotation != null && rotation.getCount() >= 3) {
					float ax = rotation.getValues()[0];
					float ay = rotation.getValues()[1];
					float az = rotation.getValues()[2];
					// The matrix is rebuilt only when a value differs from lastRotation. Casting
					// to int truncates toward zero, so 3.7 indexes entry 3.
					if (lastRotation.getValues()[0] != ax
							|| lastRotation.getValues()[1] != ay
							|| lastRotation.getValues()[2] != az) {
						lastRotation.getValues()[0] = ax;
						lastRotation.getValues()[1] = ay;
						lastRotation.getValues()[2] = az;
						// The index is masked, so negative angles wrap.
						buildEulerMatrix((int) ax, (int) ay, (int) az);
					}
				}
				break;
			case (ROTATION_AXIS_ANGLE):
				if (rotation != null && rotation.getCount() >= 4) {
					float ax = rotation.getValues()[0];
					float ay = rotation.getValues()[1];
					float az = rotation.getValues()[2];
					float angle = rotation.getValues()[3];
					if (lastRotation.getValues()[0] != ax
							|| lastRotation.getValues()[1] != ay
							|| lastRotation.getValues()[2] != az
							|| lastRotation.getValues()[3] != angle) {
						lastRotation.getValues()[0] = ax;
						lastRotation.getValues()[1] = ay;
						lastRotation.getValues()[2] = az;
						lastRotation.getValues()[3] = angle;
						// The angle is truncated but not masked, so it must lie in 0 to 1023.
						buildAxisAngleMatrix(ax, ay, az, (int) angle);
					}
				}
				break;
			case (ROTATION_VECTOR):
				if (rotation != null && rotation.getCount() >= 3) {
					float vx = rotation.getValues()[0];
					float vy = rotation.getValues()[1];
					float vz = rotation.getValues()[2];
					if (lastRotation.getValues()[0] != vx
							|| lastRotation.getValues()[1] != vy
							|| lastRotation.getValues()[2] != vz) {
						lastRotation.getValues()[0] = vx;
						lastRotation.getValues()[1] = vy;
						lastRotation.getValues()[2] = vz;
						// The values are a target point, and buildFromVector reads position, so
						// setPosition must have been called first.
						buildFromVector(vx, vy, vz);
					}
				}
				break;
		}

		// This runs on every call, even when the rotation is unchanged, so changes to parentMatrix
		// are always applied.
		worldMatrix.multiply(rotationMatrix, parentMatrix);

		// The scale is applied to the combined world matrix. The default of 1 skips the call.
		if (scale != 1.0f) {
			worldMatrix.scale(scale);
		}

		if (child != null) {
			child.update(worldMatrix);
		}

		// The parent receives the same parentMatrix, not this world matrix. A transform must not
		// also be the child of its own parent, or the two updates would call each other without
		// end.
		if (parent != null) {
			parent.update(parentMatrix);
		}
	}
}
