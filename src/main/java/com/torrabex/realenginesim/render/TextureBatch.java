package com.torrabex.realenginesim.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.torrabex.realenginesim.SimUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Batches textured quads that share one texture and draws them with a single glDrawArrays call.
 * The 2D path (addRect, addRotatedRect, flushQuads) and the 3D path (addBox, flushBoxes) share
 * quadCount and texCoords, so one kind should be flushed before the other is queued.
 */
public class TextureBatch{
	Context context;
	int textureId, quadCount, textureHeight, textureWidth;
	float baseSize, halfBaseSize;
	static float texelScaleX, texelScaleY;
	FloatBuffer drawVertexBuffer, drawTexCoordBuffer, positionBuffer, texCoordBuffer, positionBuffer3D;
	 class Quad3D{
		Vertex3[] vertices;
		public Quad3D(){vertices = new Vertex3[6];}
	}
	 class Quad2D{
		Vector2[] vertices;
		public Quad2D(){vertices = new Vector2[6];}
	}
	float[] positionData, positionData3D;
	/**
	 * Each quad is two triangles of 6 vertices, so one batch holds up to 1001 * 6 = 6006 vertices.
	 */
	final int capacity = 1001;
	Quad2D[] positions = new Quad2D[capacity], texCoords = new Quad2D[capacity];
	Quad3D[] positions3D = new Quad3D[capacity];
	public TextureBatch(GL10 gl, String file, int flag){
		// The texture coordinate upload reuses this array, so it must stay at least capacity*6*2
		// floats long.
		positionData = new float[capacity*6*2];
		positionData3D = new float[capacity*6*3];
		baseSize = 3.55f;
		halfBaseSize = 1.775f;
		context = SimUtils.appContext;
		for(int i = 0; i < capacity; i++){
			positions[i] = new Quad2D();
			positions3D[i] = new Quad3D();
			texCoords[i] = new Quad2D();
			for(int j = 0; j < 6; j++){
				positions[i].vertices[j] = new Vector2();
				positions3D[i].vertices[j] = new Vertex3();
				texCoords[i].vertices[j] = new Vector2();
			}
		}
		// Sizes are in bytes: 1001 quads * 6 vertices * 2 floats * 4 bytes = 48048 bytes.
		positionBuffer = createFloatBuffer(capacity * 6 * 2 * 4);
		texCoordBuffer = createFloatBuffer(capacity * 6 * 2 * 4);
		positionBuffer3D = createFloatBuffer(capacity * 6 * 3 * 4);
		textureId = loadTexture(gl, file, flag);
		quadCount = 0;
	}
	 /**
	  * Direct buffer allocator
	  * @param size size of the buffer in bytes
	  * @return created direct byte buffer in native byte order
	  */
	private ByteBuffer allocateBuffer(int size) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		// GL reads client arrays in the platform's byte order, and the default big-endian order
		// would garble the floats on little-endian devices.
		buffer.order(ByteOrder.nativeOrder());
		return buffer;
	}
	/*
	 * Upload position data to buffer
	 */
	private FloatBuffer uploadPositions(Quad2D[] positions){
		int index = 0;
		// Every slot up to capacity is copied, not just the first quadCount, so slots past
		// quadCount keep the old data. The draw call limits what is shown.
		for(int i = 0; i < positions.length; i++){
			for(int j = 0; j < 6; j++){
				positionData[index++] = positions[i].vertices[j].x;
				positionData[index++] = positions[i].vertices[j].y;
			}
		}
		uploadFloats(positionBuffer, positionData);
		return positionBuffer;
	}
	/*
	 * Upload 3D position data to buffer
	 */
	private FloatBuffer uploadPositions3D(Quad3D[] positions){
		int index = 0;
		for(int i = 0; i < positions.length; i++){
			for(int j = 0; j < 6; j++){
				positionData3D[index++] = positions[i].vertices[j].x;
				positionData3D[index++] = positions[i].vertices[j].y;
				positionData3D[index++] = positions[i].vertices[j].z;
			}
		}
		uploadFloats(positionBuffer3D, positionData3D);
		return positionBuffer3D;
	}
	/**
	 * Clear resets position and limit before the put, and flip then sets the limit to the written
	 * length with position 0, so GL reads from the start.
	 */
	private void uploadFloats(FloatBuffer floatBuffer, float[] floatArray){
		((Buffer) floatBuffer).clear();
		floatBuffer.put(floatArray);
		((Buffer) floatBuffer).flip();
	}
	private FloatBuffer createFloatBuffer(int size) {return allocateBuffer(size).asFloatBuffer();}
	//Upload Texture co-ordinates to buffer
	private FloatBuffer uploadTexCoords(Quad2D[] texCoords){
		// The shared positionData array is used as scratch. This is safe only because
		// uploadPositions has already copied its contents into positionBuffer.
		int index = 0;
		for(int i = 0; i < texCoords.length; i++){
			for(int j = 0; j < 6; j++){
				positionData[index++] = texCoords[i].vertices[j].x;
				positionData[index++] = texCoords[i].vertices[j].y;
			}
		}
		uploadFloats(texCoordBuffer, positionData);
		return texCoordBuffer;
	}
	/**
	 * Retrieve angle from point1 to point2
	 * @param p1 point the angle is seen from
	 * @param p2 point the angle points to
	 * @return angle between point and point2 as seen from point
	 */
	float angleBetween(Vector2 p1, Vector2 p2){return (float) Math.atan2((p2.y - p1.y),(p2.x - p1.x));}
	/**
	 * Load a texture file into OpenGL
	 * @param gl GL10 instance to create texture on
	 * @param file path to the texture file to load
	 * @param texParam OpenGL flag specifying the method of filtering texture (0, 1, 2, 3, 4, or 5)
	 * @return The ID of area of OpenGL memory allocated for texture (-1 if unable to load)
	 */
	public int loadTexture(GL10 gl, String file, int texParam){
		// The cast throws ClassCastException if the GL object does not implement the extension
		// pack.
		GL11ExtensionPack gl11Ext = (GL11ExtensionPack)gl;
		int[] textureIds = new int[1];
		int textureId;
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, BitmapFactory scales the asset by screen density, and the pixel sizes used
		// for texture coordinates would no longer match.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// An IOException returns -1 without generating a texture. A null bitmap from a failed
		// decode is not caught here and fails at getWidth.
		try(InputStream in = context.getResources().getAssets().open(file)){
			bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
					in));
		} catch(IOException e){return -1;}
		textureWidth = bitmap.getWidth();
		textureHeight = bitmap.getHeight();
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// A texParam value outside 0 to 5 leaves the filter state at the GL defaults.
		switch(texParam){
		case 0:
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			break;
		case 2:
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			break;
		case 1:
		case 3:
		case 4:
		case 5:
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// The mipmap filter needs the levels below level 0, made as texImage2D uploads it.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
			break;
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels have already been copied to GL by texImage2D, so the bitmap's native memory
		// can be freed.
		bitmap.recycle();
		return textureId;
	}
	/*
	 * Retrieve point from an angle and length relative to another point
	 */
	Vector2 offsetPoint(Vector2 center, float angle, float length){
		Vector2 returned = new Vector2();
		returned.x = center.x + (float) Math.cos(angle) * length;
		returned.y = center.y + (float) Math.sin(angle) * length;
		return returned;
	}
	/**
	 * Draw all previously queued rectangles and upload to graphics card
	 * @param gl a reference to the OpenGL GL10 interface
	 */
	public void flushQuads (GL10 gl) {
		// An empty batch returns before any GL state is touched.
		if (quadCount == 0) return;
		drawVertexBuffer = uploadPositions(positions);
		drawTexCoordBuffer = uploadTexCoords(texCoords);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, drawVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, drawTexCoordBuffer);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// Two triangles per quad give 6 vertices each, so 10 quads give 60 vertices.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * quadCount);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		quadCount = 0;
	}
	/**
	 * add rectangle to quad batch, equivalent to 
	 * {@link #addRectOffset(GL10, int, int, int, int, float, float, float, float, float, float, float, float)}
	 * when posX, posY and angle are zero and length is 1
	 * @param gl a reference to OpenGL GL10 instance
	 * @param srcX the x co-ordinate within texture to start texture region
	 * @param srcY the y co-ordinate within texture to start texture region
	 * @param srcWidth width in pixels of texture region to draw
	 * @param srcHeight height in pixels of texture region to draw
	 * @param dstX the x co-ordinate within OpenGL world to start rectangle at
	 * @param dstY the y co-ordinate within OpenGL world to start rectangle at
	 * @param dstWidth width in co-ordinates of rectangle sides
	 * @param dstHeight height in co-ordinates of rectangle sides 
	 */
	public void addRect(GL10 gl, int srcX, int srcY, int srcWidth,
			int srcHeight, float dstX, float dstY, float dstWidth,
			float dstHeight) {
		//point 1: upper left, point 2: upper right
		//point 3: lower left, point 4: lower right
		addRectOffset(gl, srcX, srcY, srcWidth, srcHeight, dstX, dstY, dstWidth, dstHeight,
				0, 0, 0, 1f);
	}
	/**
	 * add rectangle to quad batch, equivalent to 
	 * {@link #addRotatedRect(GL10, int, int, int, int, float, float, float, float, float, float, float, float, float, float, float, float)}
	 * @param gl a reference to OpenGL GL10 instance
	 * @param srcX the x co-ordinate within texture to start texture region
	 * @param srcY the y co-ordinate within texture to start texture region
	 * @param srcWidth width in pixels of texture region to draw
	 * @param srcHeight height in pixels of texture region to draw
	 * @param dstX the x co-ordinate within OpenGL world to start rectangle at
	 * @param dstY the y co-ordinate within OpenGL world to start rectangle at
	 * @param dstWidth width in co-ordinates of rectangle sides
	 * @param dstHeight height in co-ordinates of rectangle sides 
	 * @param posX x offset of rotation origin from dstX (0: rectangle center)
	 * @param posY y offset of rotation origin from dstY (0: rectangle center)
	 * @param angle amount of rotation of rectangle around origin in degrees
	 * @param length unused
	 */
	public void addRectOffset(GL10 gl, int srcX, int srcY, int srcWidth,
			int srcHeight, float dstX, float dstY, float dstWidth,
			float dstHeight, float posX, float posY, float angle, float length) {
		// Corners are passed as upper-left, upper-right, lower-left, lower-right, in the order
		// addRotatedRect expects.
		addRotatedRect(gl, srcX, srcY, srcWidth, srcHeight, dstX, dstY, dstX + dstWidth, dstY, dstX, dstY + dstHeight,
				dstX + dstWidth, dstY + dstHeight, posX, posY, angle, length);
	}
	/**
	 * Performs operations needed prior to adding a rectangle to the quad batch
	 * @param gl a reference to OpenGL GL10 instance
	 * @param srcX the x co-ordinate within texture to start texture region
	 * @param srcY the y co-ordinate within texture to start texture region
	 * @param srcWidth width in pixels of texture region to draw
	 * @param srcHeight height in pixels of texture region to draw
	 * @param dstX x coordinate of first vertex
	 * @param dstY y coordinate of first vertex
	 * @param point2x x coordinate of second vertex
	 * @param point2y y coordinate of second vertex
	 * @param point3x x coordinate of third vertex
	 * @param point3y y coordinate of third vertex
	 * @param point4x x coordinate of fourth vertex
	 * @param point4y y coordinate of fourth vertex
	 * @param posX x offset of rotation origin from dstX (0: rectangle center)
	 * @param posY y offset of rotation origin from dstY (0: rectangle center)
	 * @param angle amount of rotation of rectangle around origin in degrees
	 * @param length unused
	 */
	public void addRotatedRect(GL10 gl, int srcX, int srcY, int srcWidth,
			int srcHeight, float dstX, float dstY, float point2x, float point2y, 
			float point3x, float point3y, float point4x, float point4y,
			float posX, float posY, float angle, float length){
		// A full batch is drawn first, so queueing never writes past the arrays.
		if (quadCount >= capacity) {
			flushQuads(gl);
			quadCount = 0;
		}
		Vector2 point1;point1 = VectorFactory.createVector2(dstX, dstY);
		Vector2 point2;point2 = VectorFactory.createVector2(point2x, point2y);
		Vector2 point3;point3 = VectorFactory.createVector2(point3x, point3y);
		Vector2 point4;point4 = VectorFactory.createVector2(point4x, point4y);
		textureWidth = getTextureWidth();
		textureHeight = getTextureHeight();

		// UVs are truncated to 5 decimal places. For example, srcX 64 in a 512-wide texture gives
		// 0.125.
		float u = (int)((srcX/(float)textureWidth) * 100000) / 100000f;
		float v = (int)((srcY/(float)textureHeight) * 100000) / 100000f;
		float u2 = (int)(((srcX + srcWidth)/(float) textureWidth) * 100000) / 100000f;
		float v2 = (int)(((srcY + srcHeight)/(float) textureHeight) * 100000) / 100000f;
		// Width and height are taken from the unrotated corners, and their midpoint is the default
		// rotation centre.
		float dstWidth = point2.x - point1.x;
		float dstHeight = point3.y - point1.y;
		float realWidth = point4.x - point3.x;
		float realHeight = point4.y - point2.y;
		// Multiplying by 100000 and dividing by 100000f with no int cast leaves the value
		// unchanged apart from float rounding.
		dstWidth = dstWidth * 100000 / 100000f;
		realWidth = realWidth * 100000 / 100000f;
		dstHeight = dstHeight * 100000 / 100000f;
		realHeight = realHeight * 100000 / 100000f;
		// Triangles are (p1, p3, p4) and (p4, p2, p1). The texCoords below follow the same vertex
		// order.
		positions[quadCount].vertices[0] = VectorFactory.createVector2(dstX, dstY);
		positions[quadCount].vertices[1] = VectorFactory.createVector2(point3x, point3y);
		positions[quadCount].vertices[2] = VectorFactory.createVector2(point4x, point4y);
		positions[quadCount].vertices[3] = VectorFactory.createVector2(point4x, point4y);
		positions[quadCount].vertices[4] = VectorFactory.createVector2(point2x, point2y);
		positions[quadCount].vertices[5] = VectorFactory.createVector2(dstX, dstY);
		texCoords[quadCount].vertices[0] = VectorFactory.createVector2(u, v);
		texCoords[quadCount].vertices[1] = VectorFactory.createVector2(u, v2);
		texCoords[quadCount].vertices[2] = VectorFactory.createVector2(u2, v2);
		texCoords[quadCount].vertices[3] = VectorFactory.createVector2(u2, v2);
		texCoords[quadCount].vertices[4] = VectorFactory.createVector2(u2, v);
		texCoords[quadCount].vertices[5] = VectorFactory.createVector2(u, v);
		if(angle != 0){
			for(int i = 0; i < 6; i++){
				Vector2 Position = VectorFactory.createVector2(dstX + (dstWidth / 2), dstY + (dstHeight / 2));
				// A zero posX or posY means the centre on that axis. Because of this, an exact
				// offset of 0 from dstX or dstY cannot be chosen.
				if(posX != 0){
					Position.x = dstX + posX;
				}
				if(posY != 0){
					Position.y = dstY + posY;
				}
				float olda = angleBetween(Position, positions[quadCount].vertices[i]);
				// 0.017453292 is pi/180, which converts the degree angle to radians.
				olda += 0.017453292f * angle;
				float distance = distance(Position, positions[quadCount].vertices[i]);
				Vector2 rotated = offsetPoint(Position, olda, distance);
				positions[quadCount].vertices[i] = VectorFactory.createVector2(rotated.x, rotated.y);
			}
		}
		quadCount++;
	}
	/*
	 * Perform operations needed prior to adding a box to a quad batch
	 * @param gl Opengl object to generate arrays
	 * @param position position of center of box
	 * @param boxWidth width in world co-ordinates
	 * @param boxHeight height in world co-ordinates
	 * @param boxDepth depth in world co-ordinates
	 * @param srcX source x of texture to add to quad batch
	 * @param srcY source y of texture to add to quad batch
	 * @param srcWidth width in pixels of texture to add to quad batch
	 * @param srcHeight height in pixels of texture to add to quad batch
	 * @param planeType flag for type of box
	 * @param angleRotation amount of rotation in degrees around the y axis
	 */
	public void addBox(GL10 gl, Vertex3 position, float boxWidth, float boxHeight, float boxDepth, float srcX, float srcY,
			float srcWidth, float srcHeight, PlaneType planeType, float angleRotation) {
		// flushBoxes clears quadCount, so the reset that follows is redundant but harmless.
		if (quadCount >= capacity) {
			flushBoxes(gl);
			quadCount = 0;
		}
		float width2 = boxWidth / 2;
		float height2 = boxHeight / 2;
		float depth2 = boxDepth / 2.0f;
		// Each case writes two triangles, (0,1,2) and (3,4,5). Any planeType not listed leaves the
		// previous vertex values in this slot.
		switch(planeType){
		case TYPE_XY:
			positions3D[quadCount].vertices[0].x = position.x - width2;
			positions3D[quadCount].vertices[0].y = position.y - height2;
			positions3D[quadCount].vertices[0].z = position.z;
			positions3D[quadCount].vertices[1].x = position.x + width2;
			positions3D[quadCount].vertices[1].y = position.y - height2;
			positions3D[quadCount].vertices[1].z = position.z;
			positions3D[quadCount].vertices[2].x = position.x - width2;
			positions3D[quadCount].vertices[2].y = position.y + height2;
			positions3D[quadCount].vertices[2].z = position.z;
			positions3D[quadCount].vertices[3].x = position.x + width2;
			positions3D[quadCount].vertices[3].y = position.y - height2;
			positions3D[quadCount].vertices[3].z = position.z;
			positions3D[quadCount].vertices[4].x = position.x - width2;
			positions3D[quadCount].vertices[4].y = position.y + height2;
			positions3D[quadCount].vertices[4].z = position.z;
			positions3D[quadCount].vertices[5].x = width2 + position.x;
			positions3D[quadCount].vertices[5].y = height2 + position.y;
			positions3D[quadCount].vertices[5].z = position.z;
			break;
		case TYPE_XZ:
			// XZ vertices run from position.z back by the full boxDepth, not centred on
			// position.z.
			positions3D[quadCount].vertices[0].x =
					position.x - width2;
			positions3D[quadCount].vertices[0].y = position.y;
			positions3D[quadCount].vertices[0].z = position.z;
			positions3D[quadCount].vertices[1].x = position.x + width2;
			positions3D[quadCount].vertices[1].y = position.y;
			positions3D[quadCount].vertices[1].z = position.z;
			positions3D[quadCount].vertices[2].x = position.x - width2;
			positions3D[quadCount].vertices[2].y = position.y;
			positions3D[quadCount].vertices[2].z = position.z - boxDepth;
			positions3D[quadCount].vertices[3].x = position.x + width2;
			positions3D[quadCount].vertices[3].y = position.y;
			positions3D[quadCount].vertices[3].z = position.z;
			positions3D[quadCount].vertices[4].x = position.x - width2;
			positions3D[quadCount].vertices[4].y = position.y;
			positions3D[quadCount].vertices[4].z = position.z - boxDepth;
			positions3D[quadCount].vertices[5].x = width2 + position.x;
			positions3D[quadCount].vertices[5].y = position.y;
			positions3D[quadCount].vertices[5].z = position.z - boxDepth;
			break;
		case TYPE_YZ:
			// YZ vertices lie at position.x, with a z range of plus or minus depth2 around
			// position.z.
			positions3D[quadCount].vertices[0].x = position.x;
			positions3D[quadCount].vertices[0].y = position.y - height2;
			positions3D[quadCount].vertices[0].z = position.z + depth2;
			positions3D[quadCount].vertices[1].x = position.x;
			positions3D[quadCount].vertices[1].y = position.y - height2;
			positions3D[quadCount].vertices[1].z = position.z - depth2;
			positions3D[quadCount].vertices[2].x = position.x;
			positions3D[quadCount].vertices[2].y = position.y + height2;
			positions3D[quadCount].vertices[2].z = position.z + depth2;
			positions3D[quadCount].vertices[3].x = position.x;
			positions3D[quadCount].vertices[3].y = position.y - height2;
			positions3D[quadCount].vertices[3].z = position.z - depth2;
			positions3D[quadCount].vertices[4].x = position.x;
			positions3D[quadCount].vertices[4].y = position.y + height2;
			positions3D[quadCount].vertices[4].z = position.z + depth2;
			positions3D[quadCount].vertices[5].x = position.x;
			positions3D[quadCount].vertices[5].y = height2 + position.y;
			positions3D[quadCount].vertices[5].z = position.z - depth2;
			break;
		}
		if(angleRotation != 0){
			// The rotation is about the y axis through position.
			float radians = (float) (Math.PI * angleRotation / 180.0f);
			float rcos = (float) Math.cos(radians);
			float rsin = (float) Math.sin(radians);
			for(int i = 0; i < 6; i++){
				float x = positions3D[quadCount].vertices[i].x - position.x;
				float z = positions3D[quadCount].vertices[i].z - position.z;
				positions3D[quadCount].vertices[i].x = ((rcos * x) + (rsin * z)) + position.x;
				positions3D[quadCount].vertices[i].z = ((-rsin * x) + (rcos * z)) + position.z;
			}
		}
		// UVs here are truncated to 6 decimal places, while the 2D path uses 5.
		float u = (int)((srcX/textureWidth) * 1000000) / 1000000f;
		float v = (int)((srcY/textureHeight) * 1000000) / 1000000f;
		float u2 = (int)(((srcX + srcWidth)/(float)textureWidth) * 1000000) / 1000000f;
		float v2 = (int)(((srcY + srcHeight)/(float)textureHeight) * 1000000) / 1000000f;
		texCoords[quadCount].vertices[0].x = u2;
		texCoords[quadCount].vertices[0].y = v2;
		texCoords[quadCount].vertices[1].x = u;
		texCoords[quadCount].vertices[1].y = v2;
		texCoords[quadCount].vertices[2].x = u2;
		texCoords[quadCount].vertices[2].y = v;
		texCoords[quadCount].vertices[3].x = u;
		texCoords[quadCount].vertices[3].y = v2;
		texCoords[quadCount].vertices[4].x = u2;
		texCoords[quadCount].vertices[4].y = v;
		texCoords[quadCount].vertices[5].x = u;
		texCoords[quadCount].vertices[5].y = v;
		quadCount++;
	}
	/**
	 * Signals if the texture has been loaded into OpenGL
	 * @return TRUE: texture has been loaded in, FALSE: texture not loaded
	 */
	public boolean isLoaded(){return textureId == 0?false:true;}
	/**
	 * retrieve the distance between two points
	 * @param p1 first point in distance calculation 
	 * @param p2 second point in distance calculation
	 * @return the distance between the two provided points
	 */
	float distance(Vector2 p1, Vector2 p2){
		Vector2 diff = VectorFactory.createVector2(p1.x - p2.x, p1.y - p2.y);
		return (float) Math.sqrt(Math.pow(diff.x, 2) + Math.pow(diff.y, 2));
	}
	/**
	 * returns the width of the loaded texture
	 * @return the width of the loaded texture
	 */
	public int getTextureWidth(){
		return textureWidth;
	}
	/*
	 * Flush OpenGL based on cached box information
	 * @param gl GL10 instance
	 */
	public void flushBoxes(GL10 gl) {
		if (quadCount == 0) return;
		// Texture coordinates are staged through the 2D position upload, so they go to
		// positionBuffer.
		FloatBuffer boxTexCoords = uploadPositions(texCoords);
		FloatBuffer boxVertices = uploadPositions3D(positions3D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, boxTexCoords);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, boxVertices);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * quadCount);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		quadCount = 0;
	}
	/**
	 * retrieves the height of the texture
	 * @return the height of the texture in pixels
	 */
	public int getTextureHeight(){
		return textureHeight;
	}
	/**
	 * Sets the texel scale shared by all texture batches
	 * @param scaleWidth new horizontal texel scale
	 * @param scaleHeight new vertical texel scale
	 */
	public static void setTexelScale(float scaleWidth, float scaleHeight) {
		texelScaleX = scaleWidth;
		texelScaleY = scaleHeight;
	}
}
