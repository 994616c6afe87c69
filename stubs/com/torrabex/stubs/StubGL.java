package com.torrabex.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the GPU, for tests and the start only (not part of the app). Robolectric has no
 * OpenGL ES, so frames are drawn on this: a GL10 that is also a GL11ExtensionPack, as the
 * renderers cast it. It accepts every call and draws nothing. glGen* calls hand out distinct
 * non-zero names, so textures count as loaded; other calls that return a value give 0, false or
 * null.
 */
public final class StubGL implements InvocationHandler {
    private int lastName;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11ExtensionPack.class}, new StubGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.startsWith("glGen") && args.length >= 2) {
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                if (args[1] instanceof int[]) {
                    ((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
                } else {
                    IntBuffer names = (IntBuffer) args[1];
                    names.put(names.position() + i, ++lastName);
                }
            }
        }
        switch (name) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "StubGL";
        }
        Class<?> type = method.getReturnType();
        // glIsFramebufferOES gives false even for a generated and bound name, unlike OpenGL ES.
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        return null;
    }
}
