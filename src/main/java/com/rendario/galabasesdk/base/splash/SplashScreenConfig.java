package com.rendario.galabasesdk.base.splash;

import java.util.ArrayList;
import java.util.List;

/** The splashes, in the order they are shown. */
public class SplashScreenConfig {
    private final List<SplashScreen> splashList = new ArrayList<>();

    public void addSplash(SplashScreen splashScreen) {
        splashList.add(splashScreen);
    }

    public List<SplashScreen> getSplashList() {
        return splashList;
    }
}
