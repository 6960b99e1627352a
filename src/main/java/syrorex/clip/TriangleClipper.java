/*
 * Splits textured triangles against an arbitrary plane, writing the pieces into faces taken from a
 * preallocated pool instead of allocating new ones. splitByPlane walks a singly linked list of
 * faces chained through their other field. It classifies each corner by its signed plane value,
 * then either copies the whole face or cuts it into three pieces shared between the positive and
 * negative lists. Every output face comes from poolIndex, which only grows until reset() rewinds
 * it, so faces handed out before a reset get overwritten by later calls. Positions come from the
 * vertices' transformed coordinates, and u and v are interpolated along with them at each cut.
 */
package syrorex.clip;

/**
 * Pool state belongs to the instance and persists across calls until reset, so every split made on
 * one clipper draws from the same 5000 faces.
 */
public class TriangleClipper {
	/**
	 * Faces are handed out in order by poolIndex; slot i always owns vertices 3i, 3i+1 and 3i+2 of
	 * vertexPool, so writing one pool face's corners never touches another pool face.
	 */
	private Face[] trianglePool;
	/**
	 * Backing vertices, three per pool face, allocated once in the constructor; the clipper writes
	 * only their transformed coordinates.
	 */
	private Vertex[] vertexPool;
	/**
	 * Next free slot in trianglePool. Each input face takes at most three slots: one when it lies
	 * wholly on a side, three when it is cut and both lists are given. So 5000 slots cover at
	 * least 1666 input faces between resets, and going past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int poolIndex = 0;
	/**
	 * Capacity read only by the constructor; the arrays are sized from it once and never resized.
	 */
	private int poolSize = 5000;
	
	/**
	 * Builds the whole pool up front, 5000 faces and 15000 vertices, so splitting itself never
	 * allocates.
	 */
	public TriangleClipper() {
		trianglePool = new Face[this.poolSize];
		vertexPool = new Vertex[this.poolSize * 3];
		for (int i = 0; i < poolSize * 3; i++) {
			vertexPool[i] = new Vertex();
		}
		// Wires each face to its own three consecutive vertices; for example, face 2 gets vertices
		// 6, 7 and 8. These links never change later, only the coordinates behind them.
		for (int i = 0; i < poolSize; i++) {
			trianglePool[i] = new Face();
			trianglePool[i].vertexA = vertexPool[i*3];
			trianglePool[i].vertexB = vertexPool[i*3+1];
			trianglePool[i].vertexC = vertexPool[i*3+2];
		}
	}
	
	// Splits every face of the list by the plane pa*x + pb*y + pc*z + pd = 0 and inserts
	// the pieces right after the heads of the positive and negative lists (either may be null).
	public void splitByPlane(Face clippedFaces, Face positiveFaces, Face negativeFaces, float pa, float pb, float pc, float pd) {
		// The input list is walked through other while new pieces are linked into the output lists
		// through the same field. An output head that is also a node of the input list would
		// therefore splice new faces into the list being walked.
		Face face = clippedFaces;
		while (face != null) {
			float Ax = face.vertexA.transformedX;
			float Ay = face.vertexA.transformedY;
			float Az = face.vertexA.transformedZ;
			float Bx = face.vertexB.transformedX;
			float By = face.vertexB.transformedY;
			float Bz = face.vertexB.transformedZ;
			float Cx = face.vertexC.transformedX;
			float Cy = face.vertexC.transformedY;
			float Cz = face.vertexC.transformedZ;
			// Signed plane values of the three corners. Only strictly positive counts as the
			// positive side, so a corner exactly on the plane is treated as negative. The normal
			// need not be unit length, because only the signs and ratios of these values are used.
			float pDA = pa*Ax + pb*Ay + pc*Az + pd;
			float pDB = pa*Bx + pb*By + pc*Bz + pd;
			float pDC = pa*Cx + pb*Cy + pc*Cz + pd;
			
			// Whole face on the positive side: one pool face receives a copy of its corners, u, v
			// and texture. If positiveFaces is null the face is dropped, and the split branches
			// below need mixed signs, so nothing else happens to it.
			if (pDA > 0 && pDB > 0 && pDC > 0 && positiveFaces != null) {
				float Au = face.u1;
				float Bu = face.u2;
				float Cu = face.u3;
				float Av = face.v1;
				float Bv = face.v2;
				float Cv = face.v3;
				
				// Takes the next pool slot; the corner values are copied into the slot's own
				// vertices rather than sharing the input face's vertex objects.
				Face f = trianglePool[poolIndex++];
				f.vertexA.transformedX = Ax;
				f.vertexA.transformedY = Ay;
				f.vertexA.transformedZ = Az;
				f.u1 = Au;
				f.v1 = Av;
				f.vertexB.transformedX = Bx;
				f.vertexB.transformedY = By;
				f.vertexB.transformedZ = Bz;
				f.u2 = Bu;
				f.v2 = Bv;
				f.vertexC.transformedX = Cx;
				f.vertexC.transformedY = Cy;
				f.vertexC.transformedZ = Cz;
				f.u3 = Cu;
				f.v3 = Cv;
				f.texture = face.texture;
				// Linking in after the head leaves the head itself in place and pushes the faces
				// already behind it one step further.
				f.other = positiveFaces.other;
				positiveFaces.other = f;
			}
			// A face wholly on or behind the plane goes to the negative list as an unchanged copy,
			// including a face lying flat in the plane with all three values zero.
			if (pDA <= 0 && pDB <= 0 && pDC <= 0 && negativeFaces != null) {
				float Au = face.u1;
				float Bu = face.u2;
				float Cu = face.u3;
				float Av = face.v1;
				float Bv = face.v2;
				float Cv = face.v3;
				
				Face f = trianglePool[poolIndex++];
				f.vertexA.transformedX = Ax;
				f.vertexA.transformedY = Ay;
				f.vertexA.transformedZ = Az;
				f.u1 = Au;
				f.v1 = Av;
				f.vertexB.transformedX = Bx;
				f.vertexB.transformedY = By;
				f.vertexB.transformedZ = Bz;
				f.u2 = Bu;
				f.v2 = Bv;
				f.vertexC.transformedX = Cx;
				f.vertexC.transformedY = Cy;
				f.vertexC.transformedZ = Cz;
				f.u3 = Cu;
				f.v3 = Cv;
				f.texture = face.texture;
				f.other = negativeFaces.other;
				negativeFaces.other = f;
			}
			// These copies feed the three split branches below. Exactly one branch runs for a face
			// whose corners have mixed signs: going around A, B, C there is then exactly one
			// positive corner followed by a non-positive one. Uniform faces match none.
			float Au = face.u1;
			float Bu = face.u2;
			float Cu = face.u3;
			float Av = face.v1;
			float Bv = face.v2;
			float Cv = face.v3;
			
			// Cut where A is positive and B is not, so edge AB crosses the plane at P. Corner C
			// then decides whether the positive part is the quad A, P, R, C (two triangles) or the
			// triangle A, P, S.
			if (pDA > 0 && pDB <= 0) {
				// Fraction along AB at which the plane value reaches zero; the denominator is
				// positive here, so it never divides by zero. Example: pDA = 3 and pDB = -1 give
				// 3/4, and the value at P is 3 + 0.75 * (-4) = 0. When pDB is exactly 0 the
				// fraction is 1 and P coincides with B, leaving a zero-area piece on the negative
				// side.
				float P_s = 1.0f * (pDA / (pDA-pDB));
				float P_x = Ax + P_s*(Bx - Ax);
				float P_y = Ay + P_s*(By - Ay);
				float P_z = Az + P_s*(Bz - Az);
				float P_u = Au + P_s*(Bu - Au);
				float P_v = Av + P_s*(Bv - Av);
				
				// C is positive, so the plane also crosses BC at R; the positive side keeps A and
				// C and the negative side keeps only B.
				if (pDC > 0) {
					// pDB is at most zero and pDC is positive, so R_s lies in [0, 1) and its
					// denominator is nonzero.
					float R_s = 1.0f * (pDB / (pDB-pDC));
					float R_x = Bx + R_s*(Cx - Bx);
					float R_y = By + R_s*(Cy - By);
					float R_z = Bz + R_s*(Cz - Bz);
					float R_u = Bu + R_s*(Cu - Bu);
					float R_v = Bv + R_s*(Cv - Bv);
					// The quad A, P, R, C is fanned from A into A-P-R and A-R-C. Both pieces
					// follow the input's corner order around the polygon, so their winding matches
					// the original face.
					if (positiveFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						Face f2 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = Ax;
						f1.vertexA.transformedY = Ay;
						f1.vertexA.transformedZ = Az;
						f1.u1 = Au;
						f1.v1 = Av;
						f1.vertexB.transformedX = P_x;
						f1.vertexB.transformedY = P_y;
						f1.vertexB.transformedZ = P_z;
						f1.u2 = P_u;
						f1.v2 = P_v;
						f1.vertexC.transformedX = R_x;
						f1.vertexC.transformedY = R_y;
						f1.vertexC.transformedZ = R_z;
						f1.u3 = R_u;
						f1.v3 = R_v;
						f1.texture = face.texture;
						
						f2.vertexA.transformedX = Ax;
						f2.vertexA.transformedY = Ay;
						f2.vertexA.transformedZ = Az;
						f2.u1 = Au;
						f2.v1 = Av;
						f2.vertexB.transformedX = R_x;
						f2.vertexB.transformedY = R_y;
						f2.vertexB.transformedZ = R_z;
						f2.u2 = R_u;
						f2.v2 = R_v;
						f2.vertexC.transformedX = Cx;
						f2.vertexC.transformedY = Cy;
						f2.vertexC.transformedZ = Cz;
						f2.u3 = Cu;
						f2.v3 = Cv;
						f2.texture = face.texture;
						
						// f2 ends up directly after the head, then f1, then whatever followed the
						// head before; the head itself is never one of the produced faces.
						f1.other = positiveFaces.other;
						f2.other = f1;
						positiveFaces.other = f2;
					}
					// The negative part is the single triangle P, B, R cut off around corner B.
					if (negativeFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = P_x;
						f1.vertexA.transformedY = P_y;
						f1.vertexA.transformedZ = P_z;
						f1.u1 = P_u;
						f1.v1 = P_v;
						f1.vertexB.transformedX = Bx;
						f1.vertexB.transformedY = By;
						f1.vertexB.transformedZ = Bz;
						f1.u2 = Bu;
						f1.v2 = Bv;
						f1.vertexC.transformedX = R_x;
						f1.vertexC.transformedY = R_y;
						f1.vertexC.transformedZ = R_z;
						f1.u3 = R_u;
						f1.v3 = R_v;
						f1.texture = face.texture;
						
						f1.other = negativeFaces.other;
						negativeFaces.other = f1;
					}
				}
				// C is not positive, so the plane leaves through CA at S. The positive side is the
				// triangle A, P, S and the negative side is the quad P, B, C, S.
				if (pDC <= 0) {
					// S_s is measured from C towards A; pDC is at most zero and pDA is positive,
					// so S_s lies in [0, 1).
					float S_s = 1.0f * (pDC / (pDC-pDA));
					float S_x = Cx + S_s*(Ax - Cx);
					float S_y = Cy + S_s*(Ay - Cy);
					float S_z = Cz + S_s*(Az - Cz);
					float S_u = Cu + S_s*(Au - Cu);
					float S_v = Cv + S_s*(Av - Cv);
					// A single positive triangle uses one slot, so this sub-case costs three slots
					// in total when both lists are given.
					if (positiveFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = Ax;
						f1.vertexA.transformedY = Ay;
						f1.vertexA.transformedZ = Az;
						f1.u1 = Au;
						f1.v1 = Av;
						f1.vertexB.transformedX = P_x;
						f1.vertexB.transformedY = P_y;
						f1.vertexB.transformedZ = P_z;
						f1.u2 = P_u;
						f1.v2 = P_v;
						f1.vertexC.transformedX = S_x;
						f1.vertexC.transformedY = S_y;
						f1.vertexC.transformedZ = S_z;
						f1.u3 = S_u;
						f1.v3 = S_v;
						f1.texture = face.texture;
						
						f1.other = positiveFaces.other;
						positiveFaces.other = f1;
					}
					// The quad P, B, C, S is fanned from P into P-B-C and P-C-S, keeping the input
					// winding.
					if (negativeFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						Face f2 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = P_x;
						f1.vertexA.transformedY = P_y;
						f1.vertexA.transformedZ = P_z;
						f1.u1 = P_u;
						f1.v1 = P_v;
						f1.vertexB.transformedX = Bx;
						f1.vertexB.transformedY = By;
						f1.vertexB.transformedZ = Bz;
						f1.u2 = Bu;
						f1.v2 = Bv;
						f1.vertexC.transformedX = Cx;
						f1.vertexC.transformedY = Cy;
						f1.vertexC.transformedZ = Cz;
						f1.u3 = Cu;
						f1.v3 = Cv;
						f1.texture = face.texture;
						
						f2.vertexA.transformedX = P_x;
						f2.vertexA.transformedY = P_y;
						f2.vertexA.transformedZ = P_z;
						f2.u1 = P_u;
						f2.v1 = P_v;
						f2.vertexB.transformedX = Cx;
						f2.vertexB.transformedY = Cy;
						f2.vertexB.transformedZ = Cz;
						f2.u2 = Cu;
						f2.v2 = Cv;
						f2.vertexC.transformedX = S_x;
						f2.vertexC.transformedY = S_y;
						f2.vertexC.transformedZ = S_z;
						f2.u3 = S_u;
						f2.v3 = S_v;
						f2.texture = face.texture;
						
						// Same ordering rule as the positive side: f2, then f1, then the head's
						// old successor.
						f1.other = negativeFaces.other;
						f2.other = f1;
						negativeFaces.other = f2;
					}
				}
			}
			// Same cut rotated by one corner: B is positive, C is not, and P lies on BC. The
			// sub-cases mirror the AB branch with A, B, C renamed to B, C, A.
			if (pDB > 0 && pDC <= 0) {
				float P_s = 1.0f * (pDB / (pDB-pDC));
				float P_x = Bx + P_s*(Cx - Bx);
				float P_y = By + P_s*(Cy - By);
				float P_z = Bz + P_s*(Cz - Bz);
				float P_u = Bu + P_s*(Cu - Bu);
				float P_v = Bv + P_s*(Cv - Bv);
				
				// A is positive too: the positive side is the quad B, P, R, A with R on CA, and
				// the negative side is the triangle P, C, R.
				if (pDA > 0) {
					float R_s = 1.0f * (pDC / (pDC-pDA));
					float R_x = Cx + R_s*(Ax - Cx);
					float R_y = Cy + R_s*(Ay - Cy);
					float R_z = Cz + R_s*(Az - Cz);
					float R_u = Cu + R_s*(Au - Cu);
					float R_v = Cv + R_s*(Av - Cv);
					if (positiveFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						Face f2 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = Bx;
						f1.vertexA.transformedY = By;
						f1.vertexA.transformedZ = Bz;
						f1.u1 = Bu;
						f1.v1 = Bv;
						f1.vertexB.transformedX = P_x;
						f1.vertexB.transformedY = P_y;
						f1.vertexB.transformedZ = P_z;
						f1.u2 = P_u;
						f1.v2 = P_v;
						f1.vertexC.transformedX = R_x;
						f1.vertexC.transformedY = R_y;
						f1.vertexC.transformedZ = R_z;
						f1.u3 = R_u;
						f1.v3 = R_v;
						f1.texture = face.texture;
						
						f2.vertexA.transformedX = Bx;
						f2.vertexA.transformedY = By;
						f2.vertexA.transformedZ = Bz;
						f2.u1 = Bu;
						f2.v1 = Bv;
						f2.vertexB.transformedX = R_x;
						f2.vertexB.transformedY = R_y;
						f2.vertexB.transformedZ = R_z;
						f2.u2 = R_u;
						f2.v2 = R_v;
						f2.vertexC.transformedX = Ax;
						f2.vertexC.transformedY = Ay;
						f2.vertexC.transformedZ = Az;
						f2.u3 = Au;
						f2.v3 = Av;
						f2.texture = face.texture;
						
						f1.other = positiveFaces.other;
						f2.other = f1;
						positiveFaces.other = f2;
					}
					if (negativeFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = P_x;
						f1.vertexA.transformedY = P_y;
						f1.vertexA.transformedZ = P_z;
						f1.u1 = P_u;
						f1.v1 = P_v;
						f1.vertexB.transformedX = Cx;
						f1.vertexB.transformedY = Cy;
						f1.vertexB.transformedZ = Cz;
						f1.u2 = Cu;
						f1.v2 = Cv;
						f1.vertexC.transformedX = R_x;
						f1.vertexC.transformedY = R_y;
						f1.vertexC.transformedZ = R_z;
						f1.u3 = R_u;
						f1.v3 = R_v;
						f1.texture = face.texture;
						
						f1.other = negativeFaces.other;
						negativeFaces.other = f1;
					}
				}
				// A is not positive: the positive side is the triangle B, P, S with S on AB, and
				// the negative side is the quad P, C, A, S.
				if (pDA <= 0) {
					float S_s = 1.0f * (pDA / (pDA-pDB));
					float S_x = Ax + S_s*(Bx - Ax);
					float S_y = Ay + S_s*(By - Ay);
					float S_z = Az + S_s*(Bz - Az);
					float S_u = Au + S_s*(Bu - Au);
					float S_v = Av + S_s*(Bv - Av);
					if (positiveFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = Bx;
						f1.vertexA.transformedY = By;
						f1.vertexA.transformedZ = Bz;
						f1.u1 = Bu;
						f1.v1 = Bv;
						f1.vertexB.transformedX = P_x;
						f1.vertexB.transformedY = P_y;
						f1.vertexB.transformedZ = P_z;
						f1.u2 = P_u;
						f1.v2 = P_v;
						f1.vertexC.transformedX = S_x;
						f1.vertexC.transformedY = S_y;
						f1.vertexC.transformedZ = S_z;
						f1.u3 = S_u;
						f1.v3 = S_v;
						f1.texture = face.texture;
						
						f1.other = positiveFaces.other;
						positiveFaces.other = f1;
					}
					if (negativeFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						Face f2 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = P_x;
						f1.vertexA.transformedY = P_y;
						f1.vertexA.transformedZ = P_z;
						f1.u1 = P_u;
						f1.v1 = P_v;
						f1.vertexB.transformedX = Cx;
						f1.vertexB.transformedY = Cy;
						f1.vertexB.transformedZ = Cz;
						f1.u2 = Cu;
						f1.v2 = Cv;
						f1.vertexC.transformedX = Ax;
						f1.vertexC.transformedY = Ay;
						f1.vertexC.transformedZ = Az;
						f1.u3 = Au;
						f1.v3 = Av;
						f1.texture = face.texture;
						
						f2.vertexA.transformedX = P_x;
						f2.vertexA.transformedY = P_y;
						f2.vertexA.transformedZ = P_z;
						f2.u1 = P_u;
						f2.v1 = P_v;
						f2.vertexB.transformedX = Ax;
						f2.vertexB.transformedY = Ay;
						f2.vertexB.transformedZ = Az;
						f2.u2 = Au;
						f2.v2 = Av;
						f2.vertexC.transformedX = S_x;
						f2.vertexC.transformedY = S_y;
						f2.vertexC.transformedZ = S_z;
						f2.u3 = S_u;
						f2.v3 = S_v;
						f2.texture = face.texture;
						
						f1.other = negativeFaces.other;
						f2.other = f1;
						negativeFaces.other = f2;
					}
				}
			}
			// Rotated once more: C is positive, A is not, and P lies on CA. The sub-cases mirror
			// the first branch with the corners renamed to C, A, B.
			if (pDC > 0 && pDA <= 0) {
				float P_s = 1.0f * (pDC / (pDC-pDA));
				float P_x = Cx + P_s*(Ax - Cx);
				float P_y = Cy + P_s*(Ay - Cy);
				float P_z = Cz + P_s*(Az - Cz);
				float P_u = Cu + P_s*(Au - Cu);
				float P_v = Cv + P_s*(Av - Cv);
				
				// B is positive: the positive side is the quad C, P, R, B with R on AB, and the
				// negative side is the triangle P, A, R.
				if (pDB > 0) {
					float R_s = 1.0f * (pDA / (pDA-pDB));
					float R_x = Ax + R_s*(Bx - Ax);
					float R_y = Ay + R_s*(By - Ay);
					float R_z = Az + R_s*(Bz - Az);
					float R_u = Au + R_s*(Bu - Au);
					float R_v = Av + R_s*(Bv - Av);
					if (positiveFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						Face f2 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = Cx;
						f1.vertexA.transformedY = Cy;
						f1.vertexA.transformedZ = Cz;
						f1.u1 = Cu;
						f1.v1 = Cv;
						f1.vertexB.transformedX = P_x;
						f1.vertexB.transformedY = P_y;
						f1.vertexB.transformedZ = P_z;
						f1.u2 = P_u;
						f1.v2 = P_v;
						f1.vertexC.transformedX = R_x;
						f1.vertexC.transformedY = R_y;
						f1.vertexC.transformedZ = R_z;
						f1.u3 = R_u;
						f1.v3 = R_v;
						f1.texture = face.texture;
						
						f2.vertexA.transformedX = Cx;
						f2.vertexA.transformedY = Cy;
						f2.vertexA.transformedZ = Cz;
						f2.u1 = Cu;
						f2.v1 = Cv;
						f2.vertexB.transformedX = R_x;
						f2.vertexB.transformedY = R_y;
						f2.vertexB.transformedZ = R_z;
						f2.u2 = R_u;
						f2.v2 = R_v;
						f2.vertexC.transformedX = Bx;
						f2.vertexC.transformedY = By;
						f2.vertexC.transformedZ = Bz;
						f2.u3 = Bu;
						f2.v3 = Bv;
						f2.texture = face.texture;
						
						f1.other = positiveFaces.other;
						f2.other = f1;
						positiveFaces.other = f2;
					}
					if (negativeFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = P_x;
						f1.vertexA.transformedY = P_y;
						f1.vertexA.transformedZ = P_z;
						f1.u1 = P_u;
						f1.v1 = P_v;
						f1.vertexB.transformedX = Ax;
						f1.vertexB.transformedY = Ay;
						f1.vertexB.transformedZ = Az;
						f1.u2 = Au;
						f1.v2 = Av;
						f1.vertexC.transformedX = R_x;
						f1.vertexC.transformedY = R_y;
						f1.vertexC.transformedZ = R_z;
						f1.u3 = R_u;
						f1.v3 = R_v;
						f1.texture = face.texture;
						
						f1.other = negativeFaces.other;
						negativeFaces.other = f1;
					}
				}
				// B is not positive: the positive side is the triangle C, P, S with S on BC, and
				// the negative side is the quad P, A, B, S.
				if (pDB <= 0) {
					float S_s = 1.0f * (pDB / (pDB-pDC));
					float S_x = Bx + S_s*(Cx - Bx);
					float S_y = By + S_s*(Cy - By);
					float S_z = Bz + S_s*(Cz - Bz);
					float S_u = Bu + S_s*(Cu - Bu);
					float S_v = Bv + S_s*(Cv - Bv);
					if (positiveFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = Cx;
						f1.vertexA.transformedY = Cy;
						f1.vertexA.transformedZ = Cz;
						f1.u1 = Cu;
						f1.v1 = Cv;
						f1.vertexB.transformedX = P_x;
						f1.vertexB.transformedY = P_y;
						f1.vertexB.transformedZ = P_z;
						f1.u2 = P_u;
						f1.v2 = P_v;
						f1.vertexC.transformedX = S_x;
						f1.vertexC.transformedY = S_y;
						f1.vertexC.transformedZ = S_z;
						f1.u3 = S_u;
						f1.v3 = S_v;
						f1.texture = face.texture;
						
						f1.other = positiveFaces.other;
						positiveFaces.other = f1;
					}
					if (negativeFaces != null) {
						Face f1 = trianglePool[poolIndex++];
						Face f2 = trianglePool[poolIndex++];
						
						f1.vertexA.transformedX = P_x;
						f1.vertexA.transformedY = P_y;
						f1.vertexA.transformedZ = P_z;
						f1.u1 = P_u;
						f1.v1 = P_v;
						f1.vertexB.transformedX = Ax;
						f1.vertexB.transformedY = Ay;
						f1.vertexB.transformedZ = Az;
						f1.u2 = Au;
						f1.v2 = Av;
						f1.vertexC.transformedX = Bx;
						f1.vertexC.transformedY = By;
						f1.vertexC.transformedZ = Bz;
						f1.u3 = Bu;
						f1.v3 = Bv;
						f1.texture = face.texture;
						
						f2.vertexA.transformedX = P_x;
						f2.vertexA.transformedY = P_y;
						f2.vertexA.transformedZ = P_z;
						f2.u1 = P_u;
						f2.v1 = P_v;
						f2.vertexB.transformedX = Bx;
						f2.vertexB.transformedY = By;
						f2.vertexB.transformedZ = Bz;
						f2.u2 = Bu;
						f2.v2 = Bv;
						f2.vertexC.transformedX = S_x;
						f2.vertexC.transformedY = S_y;
						f2.vertexC.transformedZ = S_z;
						f2.u3 = S_u;
						f2.v3 = S_v;
						f2.texture = face.texture;
						
						f1.other = negativeFaces.other;
						f2.other = f1;
						negativeFaces.other = f2;
					}
				}
			}
			
			// Advances through the input list; a null link ends the walk, so a null input list
			// produces nothing and consumes no slots.
			face = face.other;
		}
	}
	
	/**
	 * Rewinds the pool so the next split reuses faces from slot 0. Any face produced before the
	 * reset, and any list still pointing at one, will see its corners overwritten by later splits.
	 * Callers must reset before the 5000 slots run out.
	 */
	public void reset() {
		this.poolIndex = 0;
	}
}
