package com.talletia.cn.doubleapp.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the helper of the device's dual-app package that the settings library loads from
 * that package: getAppsListNative answers its two app lists, of which [1] holds the apps it
 * supports. A run sets the supported apps, as the package's own data would.
 */
public class UpdateUtils {
    public static final List<String> SUPPORTED = new ArrayList<>();

    public UpdateUtils(Context context) {
    }

    @SuppressWarnings("unchecked")
    List<String>[] getAppsListNative() {
        return new List[]{new ArrayList<String>(), new ArrayList<>(SUPPORTED)};
    }
}
