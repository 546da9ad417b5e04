/*
 * Supplies the context object that EGLImpl.eglCreateContext returns; the handle passed to the
 * constructor is ignored.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test stand-in for the device's EGL context: it has no GL of its own. */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long handle) {}

	public GL getGL() { return null; }
}
