package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK under the app's ad layer (com.lordavia.ad): the network is not
 * rebuilt. Every request is answered with a placeholder ad, a solid shape with the word "AD", shown
 * in the given container or, for full-screen ads, in a dialog over the activity. An ad reports
 * shown, clicked (each tap on the shape) and closed in that order, and nothing after closed; a countdown ad
 * closes itself when it reaches zero, and a rewarded ad reports its reward when it is closed.
 */
public final class AdNetwork {
    public static final String PLATFORM = "placeholder";

    public interface LoadListener {
        void onLoaded(Ad ad);

        void onFailed(String message);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private AdNetwork() {
    }

    /**
     * Answers on the main thread, after the caller has returned, as a network request would.
     */
    public static void load(final Context context, final String unitId, final boolean rewarded, final LoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    listener.onFailed("no context for " + unitId);
                } else {
                    listener.onLoaded(new Ad(context, unitId, rewarded));
                }
            }
        });
    }

    public static class Ad {
        public interface Listener {
            void onShown();

            void onClicked();

            void onRewarded();

            /**
             * skipped: the user closed it before the countdown ended.
             */
            void onClosed(boolean skipped);

            void onFailed(String message);
        }

        public final String unitId;
        public final boolean rewarded;
        private final AdView view;
        private Listener listener;
        private Dialog dialog;
        private int secondsLeft;
        private boolean shown, closed, paused;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                view.setSecondsLeft(secondsLeft);
                if (secondsLeft <= 0) {
                    close(false);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        Ad(Context context, String unitId, boolean rewarded) {
            this.unitId = unitId;
            this.rewarded = rewarded;
            view = new AdView(context);
            view.adText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shown && !closed) {
                        if (listener != null) listener.onClicked();
                    }
                }
            });
            view.countdownText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(true);
                }
            });
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public AdView getView() {
            return view;
        }

        /**
         * The landing page a click leads to: a page of its own, nothing is fetched.
         */
        public String getClickUrl() {
            return "data:text/html,<h1>AD</h1><p>Placeholder ad " + unitId + "</p>";
        }

        /**
         * Puts the placeholder into the container; with countdownSeconds above 0 it counts down
         * (a tap on the counter skips) and closes at zero.
         */
        public void showIn(ViewGroup container, int countdownSeconds) {
            if (container == null) {
                fail("no container");
                return;
            }
            if (shown || closed) return;
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            startCountdown(countdownSeconds);
            markShown();
        }

        /**
         * Full-screen ad: a dialog over the activity with the placeholder and a close button.
         */
        public void show(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                fail("activity not available");
                return;
            }
            if (shown || closed) return;
            Context context = activity;
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.addView(view, new LinearLayout.LayoutParams(dp(300), dp(250)));
            Button closeButton = new Button(context);
            closeButton.setText("Close");
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(false);
                }
            });
            content.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog = new Dialog(activity);
            dialog.setContentView(content);
            dialog.setOnCancelListener(d -> close(false));
            dialog.show();
            markShown();
        }

        public void pause() {
            paused = true;
            handler.removeCallbacks(tick);
        }

        public void resume() {
            if (paused && shown && !closed && secondsLeft > 0) {
                handler.postDelayed(tick, 1000);
            }
            paused = false;
        }

        /**
         * Takes the ad away without reporting anything more.
         */
        public void destroy() {
            closed = true;
            handler.removeCallbacks(tick);
            remove();
        }

        private void startCountdown(int seconds) {
            secondsLeft = seconds;
            view.setSecondsLeft(seconds);
            if (seconds > 0 && !paused) {
                handler.postDelayed(tick, 1000);
            }
        }

        private void markShown() {
            shown = true;
            if (listener != null) listener.onShown();
        }

        private void close(boolean skipped) {
            if (!shown || closed) return;
            closed = true;
            handler.removeCallbacks(tick);
            remove();
            if (listener != null) {
                if (rewarded) listener.onRewarded();
                listener.onClosed(skipped);
            }
        }

        private void fail(String message) {
            closed = true;
            if (listener != null) listener.onFailed(message);
        }

        private void remove() {
            if (dialog != null) {
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                dialog = null;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
        }
    }

    /**
     * The placeholder: an orange shape with "AD" in white, and a counter ("Skip 5") at the top end
     * while a countdown runs.
     */
    public static class AdView extends FrameLayout {
        public final TextView adText;
        public final TextView countdownText;
        private boolean countdownVisible = true;
        private int secondsLeft;

        public AdView(Context context) {
            super(context);
            adText = new TextView(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.rgb(0xF5, 0x7C, 0x00));
            adText.setBackground(shape);
            adText.setText("AD");
            adText.setTextColor(Color.WHITE);
            adText.setTypeface(Typeface.DEFAULT_BOLD);
            adText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            adText.setGravity(Gravity.CENTER);
            addView(adText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            countdownText = new TextView(context);
            countdownText.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
            countdownText.setTextColor(Color.WHITE);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            countdownText.setPadding(pad * 2, pad, pad * 2, pad);
            addView(countdownText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            setSecondsLeft(0);
        }

        public void setCountdownVisible(boolean visible) {
            countdownVisible = visible;
            setSecondsLeft(secondsLeft);
        }

        void setSecondsLeft(int seconds) {
            secondsLeft = seconds;
            countdownText.setText("Skip " + seconds);
            countdownText.setVisibility(countdownVisible && seconds > 0 ? VISIBLE : GONE);
        }
    }
}
