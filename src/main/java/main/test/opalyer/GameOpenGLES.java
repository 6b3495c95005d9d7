/*
 * A GL surface whose renderer draws one half-red triangle on black each frame. onSurfaceCreated
 * enables GL state and fills native buffers with the triangle's vertices and indices.
 * onSurfaceChanged matches the viewport to the surface size, and onDrawFrame clears the screen and
 * draws from those buffers.
 */
package main.test.opalyer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameOpenGLES extends GLSurfaceView{

	public GameOpenGLES(Context context){
		super(context);
		setRenderer(new GLRenderer());
	}
	
	private class GLRenderer implements Renderer{
		
		FloatBuffer vertexBuffer;
		ShortBuffer indexBuffer;
		
		/**
		 * Coordinates are in normalized device space: bottom-left, bottom-right, then top-centre.
		 * This counter-clockwise order faces front, so culling keeps the triangle.
		 */
		float vertexes[]={-1.0f,-1.0f,0.0f,
				1.0f,-1.0f,0.0f,
				0.0f,1.0f,0.0f};
		
		short indexes[]={0,1,2};
		private void initTriangle(){
			// A direct buffer in native byte order is needed because GL reads the memory directly.
			// Nine floats at 4 bytes each take 36 bytes.
			ByteBuffer vbb=ByteBuffer.allocateDirect(vertexes.length*4);
			vbb.order(ByteOrder.nativeOrder());
			
			vertexBuffer=vbb.asFloatBuffer();
			vertexBuffer.put(vertexes);
			// Rewinds to the start so GL reads from the first element.
			vertexBuffer.position(0);
			
			ByteBuffer ibb=ByteBuffer.allocateDirect(indexes.length*2);
			ibb.order(ByteOrder.nativeOrder());
			
			indexBuffer=ibb.asShortBuffer();
			indexBuffer.put(indexes);
			indexBuffer.position(0);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			gl.glColor4f(0.5f, 0f, 0f, 0.5f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			// Draws 3 indices from indexBuffer as a single triangle.
			gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			// GLSurfaceView calls this before the first onDrawFrame, so the buffers exist when
			// drawing starts.
			initTriangle();
		}
		
	}
	
}
