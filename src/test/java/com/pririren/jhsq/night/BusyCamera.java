package com.pririren.jhsq.night;

import android.hardware.Camera;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Robolectric's camera, except that a camera the device lacks or another app holds fails to open, as on a device. */
@Implements(Camera.class)
public class BusyCamera extends ShadowCamera {
    static final Set<Integer> busy = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static Camera open(int id) {
        if (busy.contains(id)) throw new RuntimeException("Fail to connect to camera service");
        return ReflectionHelpers.callStaticMethod(ShadowCamera.class, "open", ClassParameter.from(int.class, id));
    }
}
