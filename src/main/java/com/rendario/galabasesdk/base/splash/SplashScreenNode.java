/*
 * A chain node that shows splash screens one after another over the activity, each in its own
 * full-screen FrameLayout added with addContentView. run starts at index 0; show builds a
 * SplashViewController and plays it. onEnd, reached from an animation end, a video completion, an
 * error or a tap, removes the view and shows the next index. Past the last index the node calls
 * next on its wrapping controller, and the handedOn flag lets the chain move on at most once,
 * whether the call comes from the end, from skip or from a listener.
 */
package com.rendario.galabasesdk.base.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.List;

/**
 * A chain node that shows the splashes of its config one after another over the activity's
 * content. After the last one it goes on, unless the end listener keeps the last splash (returns
 * false); the listener then removes it and goes on itself.
 */
public class SplashScreenNode implements Chain.Node {
    private static final String TAG = "SplashScreenNode";
    /**
     * Length of an image splash's alpha animation in ms; the keyframes are spread evenly over it,
     * so seven values give one every 2000/6, about 333 ms.
     */
    private static final long IMAGE_DURATION = 2000;

    /**
     * Called after a splash view is added and before it plays, with its index and the number of
     * splashes.
     */
    public interface OnSplashStartedListener {
        void onSplashStarted(Chain.Controller controller, SplashViewController splashViewController, int index, int count);
    }

    /**
     * Called once per splash when it ends, after its player is released but before its view is
     * removed.
     */
    public interface OnSplashEndListener {
        /** @return true to go on to the next splash; false keeps this one for the listener */
        boolean onSplashEnd(Chain.Controller controller, SplashViewController splashViewController, int index, int total);
    }

    private final Activity activity;
    private final SplashScreenConfig config;
    private final boolean clickToSkip;
    /**
     * Main-looper handler used to delay onEnd when setting up a video throws.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Grows by one line per recorded event for the node's whole life; it is never cleared.
     */
    private final StringBuilder summary = new StringBuilder();
    private OnSplashStartedListener onSplashStartedListener;
    private OnSplashEndListener onSplashEndListener;
    /**
     * The chain's own controller, set in run; skip checks it for null, which it is before run.
     */
    private Chain.Controller chainController;
    /**
     * Set once the chain has moved on; after that show and onEnd do nothing.
     */
    private boolean handedOn;
    private long startTime;
    /**
     * Stays -1 until the first splash is shown, then keeps the last shown index.
     */
    private int currentSplashIndex = -1;
    /**
     * The splash on screen; onEnd ignores events from any other controller.
     */
    private SplashViewController current;

    /** Goes on with the chain once, however often it is called. */
    private final Chain.Controller controller = new Chain.Controller() {
        @Override
        public android.os.Bundle getBundle() {
            // Reads the chain's bundle, so it can only be used after run.
            return chainController.getBundle();
        }

        @Override
        public void next() {
            // The guard turns repeat calls from skip, the last onEnd or a listener into no-ops.
            if (handedOn) return;
            handedOn = true;
            chainController.next();
        }
    };

    /** @param clickToSkip a tap on a splash ends it at once */
    public SplashScreenNode(Activity activity, SplashScreenConfig config, boolean clickToSkip) {
        this.activity = activity;
        this.config = config;
        this.clickToSkip = clickToSkip;
    }

    public void setOnSplashStartedListener(OnSplashStartedListener listener) {
        onSplashStartedListener = listener;
    }

    public void setOnSplashEndListener(OnSplashEndListener listener) {
        onSplashEndListener = listener;
    }

    @Override
    public void run(Chain.Controller chainController) {
        this.chainController = chainController;
        // The zero point for the ms offsets that record writes.
        startTime = SystemClock.elapsedRealtime();
        show(0);
    }

    public int getCurrentSplashIndex() {
        return currentSplashIndex;
    }

    /** Ends the splashes at once: the current one is removed and the chain goes on. */
    public void skip() {
        record("skip");
        if (current != null) {
            // Marked as ended so a late completion, animation end or tap for this splash is
            // ignored by onEnd.
            current.ended = true;
            current.removeSplashView();
        }
        // A skip before run only records the event.
        if (chainController != null) {
            controller.next();
        }
    }

    public boolean isViewDestroyed() {
        // True when nothing has been shown, when the current splash's view has been detached, or
        // when the activity is destroyed.
        return current == null || current.container.getParent() == null || activity.isDestroyed();
    }

    /** What happened to each splash, for reports. */
    public String getVideoPlaySummary() {
        // Example: "splash index 2/3" means the third of three splashes was the last one shown;
        // the event lines follow.
        return "splash index " + currentSplashIndex + "/" + config.getSplashList().size() + "\n" + summary;
    }

    private void record(String event) {
        // Each line is the ms since run followed by the event, as in "2150ms end 0 at 0".
        String line = (SystemClock.elapsedRealtime() - startTime) + "ms " + event;
        GalaLogManager.i(TAG, line);
        summary.append(line).append('\n');
    }

    private void show(int index) {
        List<SplashScreen> list = config.getSplashList();
        // No new splash is added after the chain has moved on.
        if (handedOn) return;
        // An empty config moves on at once; with three splashes, index 3 is the point where the
        // chain moves on.
        if (index >= list.size()) {
            controller.next();
            return;
        }
        currentSplashIndex = index;
        final SplashViewController splashViewController = new SplashViewController(list.get(index), index);
        current = splashViewController;
        // Each splash covers the activity's current content at full size.
        activity.addContentView(splashViewController.container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        record("start " + index + (splashViewController.isVideoSplash() ? " video" : " image"));
        if (onSplashStartedListener != null) {
            // The listener runs before play, so the views it adds to the container are in place
            // when the splash starts.
            onSplashStartedListener.onSplashStarted(controller, splashViewController, index, list.size());
        }
        splashViewController.play();
    }

    private void onEnd(SplashViewController splashViewController) {
        // Drops ends from an earlier splash, a second end of the same splash, and any end after
        // the chain has moved on.
        if (splashViewController != current || splashViewController.ended || handedOn) return;
        // Marked first, so a tap that comes after completion stops at the check above.
        splashViewController.ended = true;
        record("end " + splashViewController.index + " at " + splashViewController.getVideoCurrentPosition());
        // The player is released before the listener runs, so a splash the listener keeps has no
        // player.
        splashViewController.releasePlayer();
        int total = config.getSplashList().size();
        // No listener, or a true answer, removes this splash and shows the next one; false leaves
        // the view up, and the chain moves on only when the listener calls next on the controller
        // it got.
        if (onSplashEndListener == null
                || onSplashEndListener.onSplashEnd(controller, splashViewController, splashViewController.index, total)) {
            splashViewController.removeSplashView();
            // For the last splash, index + 1 equals the list size, so show moves the chain on.
            show(splashViewController.index + 1);
        }
    }

    /** The view and player of one splash. */
    public class SplashViewController {
        private final SplashScreen splashScreen;
        private final int index;
        /**
         * Full-screen root of the splash; being clickable, it takes taps so they do not reach the
         * views beneath.
         */
        private final FrameLayout container;
        private MediaPlayer player;
        /**
         * Set by onEnd or skip; once it is true, onEnd ignores this splash.
         */
        private boolean ended;

        SplashViewController(SplashScreen splashScreen, int index) {
            this.splashScreen = splashScreen;
            this.index = index;
            container = new FrameLayout(activity);
            container.setClickable(true);
            // A tap ends the splash through onEnd, so the end listener still decides what comes
            // next.
            if (clickToSkip) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        record("click " + SplashViewController.this.index);
                        onEnd(SplashViewController.this);
                    }
                });
            }
        }

        public boolean isVideoSplash() {
            return splashScreen.isVideoSplash();
        }

        /**
         * Returns 0 when there is no player or when the player is in a state where the query
         * throws.
         */
        public int getVideoCurrentPosition() {
            try {
                return player == null ? 0 : player.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }

        /**
         * Views added here go into this splash's container and are removed with it.
         */
        public void addContentView(Activity activity, View view, ViewGroup.LayoutParams params) {
            container.addView(view, params);
        }

        public View getSplashView() {
            return container;
        }

        /**
         * A second call does nothing more, since the player is then null and the container has no
         * parent.
         */
        public void removeSplashView() {
            releasePlayer();
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
            }
        }

        private void releasePlayer() {
            // Nulling the field stops the surface callbacks and getVideoCurrentPosition from using
            // a released player.
            if (player != null) {
                player.release();
                player = null;
            }
        }

        private void play() {
            // Image splash: the layout's alpha follows the keyframes over IMAGE_DURATION and the
            // splash then ends; the default 0,1,1,1,1,1,0 fades in over the first 333 ms and out
            // over the last 333 ms.
            if (!isVideoSplash()) {
                container.addView(activity.getLayoutInflater().inflate(splashScreen.getLayoutId(), container, false));
                ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", splashScreen.getValues()).setDuration(IMAGE_DURATION);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onEnd(SplashViewController.this);
                    }
                });
                animator.start();
                return;
            }
            SurfaceView surfaceView = new SurfaceView(activity);
            container.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // An optional layout shown over the video until its first frame renders.
            final View poster = splashScreen.getLayoutId() == 0 ? null
                    : activity.getLayoutInflater().inflate(splashScreen.getLayoutId(), container, false);
            if (poster != null) container.addView(poster);
            // Screens whose smallest width is 600 dp or more use the larger images when these are
            // set.
            int[] drawables = splashScreen.getDrawableRes(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600);
            if (drawables != null) {
                for (int i = 0; i < drawables.length; i++) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(drawables[i]);
                    // Image 0 is placed at the top centre, and every later one at the bottom
                    // centre.
                    container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | (i == 0 ? Gravity.TOP : Gravity.BOTTOM)));
                }
            }
            final MediaPlayer mediaPlayer = new MediaPlayer();
            // Kept in the field for releasePlayer and the surface callbacks; the final local is
            // what the listeners capture.
            player = mediaPlayer;
            // The surface can appear after preparing ends; the display is attached whenever the
            // surface is created and detached when it is destroyed.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (player != null) player.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (player != null) player.setDisplay(null);
                }
            });
            try {
                // The video is opened through an android.resource URI made from the package name
                // and the raw resource id.
                mediaPlayer.setDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + splashScreen.getVideoRes()));
                // The same volume on both channels, 1 unless set.
                mediaPlayer.setVolume(splashScreen.getVolume(), splashScreen.getVolume());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        record("prepared " + index + ", duration " + mp.getDuration());
                        // Playback starts as soon as the video is prepared, whether or not the
                        // surface exists yet.
                        mp.start();
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The poster is hidden at the first rendered frame; returning false leaves
                        // other info unhandled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && poster != null) {
                            poster.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onEnd(SplashViewController.this);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        record("error " + index + ": " + what + "/" + extra);
                        onEnd(SplashViewController.this);
                        // Returning true marks the error as handled, so the player does not also
                        // call onCompletion.
                        return true;
                    }
                });
                // Preparing runs asynchronously; onPrepared then starts playback.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                record("error " + index + ": " + e);
                // Posted rather than called directly, so onEnd runs after play and show have
                // returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEnd(SplashViewController.this);
                    }
                });
            }
        }
    }
}
