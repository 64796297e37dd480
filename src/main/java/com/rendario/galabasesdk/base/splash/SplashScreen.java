package com.rendario.galabasesdk.base.splash;

/**
 * One splash: an image layout shown for 2 s, or a video played to its end with an optional
 * layout shown until its first frame.
 */
public class SplashScreen {
    private int layoutId;
    private int videoRes;
    private int[] drawableRes;
    private int[] largerDrawableRes;
    private float volume = 1f;
    /** Alpha keyframes of an image splash over its 2 s. */
    private float[] values = {0f, 1f, 1f, 1f, 1f, 1f, 0f};

    public SplashScreen(int layoutId) {
        this.layoutId = layoutId;
    }

    public static SplashScreen video(int rawRes) {
        SplashScreen splashScreen = new SplashScreen(0);
        splashScreen.videoRes = rawRes;
        return splashScreen;
    }

    public boolean isVideoSplash() {
        return videoRes != 0;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /** Images laid over the splash: the first at the top, the second at the bottom. */
    public void setDrawableRes(int[] drawableRes) {
        this.drawableRes = drawableRes;
    }

    /** The same images for large screens (smallest width 600 dp or more). */
    public void setLargerDrawableRes(int[] largerDrawableRes) {
        this.largerDrawableRes = largerDrawableRes;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setValues(float... values) {
        this.values = values;
    }

    int getLayoutId() {
        return layoutId;
    }

    int getVideoRes() {
        return videoRes;
    }

    int[] getDrawableRes(boolean larger) {
        return larger && largerDrawableRes != null ? largerDrawableRes : drawableRes;
    }

    float getVolume() {
        return volume;
    }

    float[] getValues() {
        return values;
    }
}
