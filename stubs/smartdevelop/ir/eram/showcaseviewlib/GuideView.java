// Stand-in for the showcaseview library's GuideView (not served here): a dimmed overlay over the activity's content showing
// a title and a text, with a ring around the target view; tapping the target closes it and calls the GuideListener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends LinearLayout {
    private final View targetView;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context, Builder b) {
        super(context);
        targetView = b.targetView;
        dismissType = b.dismissType;
        listener = b.listener;
        setOrientation(VERTICAL);
        // Gravity.center (the only placement offered): the texts sit in the middle of the screen.
        setGravity(android.view.Gravity.CENTER);
        setBackgroundColor(0xB3000000);
        setWillNotDraw(false);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        addView(text(context, b.title, b.titleTextSize, true));
        addView(text(context, b.contentText, b.contentTextSize, false));
    }

    private static TextView text(Context context, String value, int sizeSp, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(value);
        tv.setTextSize(sizeSp);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(android.view.Gravity.CENTER);
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return tv;
    }

    public void show() {
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetView != null && targetView.getWidth() > 0) {
            int[] me = new int[2];
            int[] target = new int[2];
            getLocationOnScreen(me);
            targetView.getLocationOnScreen(target);
            float cx = target[0] - me[0] + targetView.getWidth() / 2f;
            float cy = target[1] - me[1] + targetView.getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.max(targetView.getWidth(), targetView.getHeight()) * 0.6f, ringPaint);
        }
    }

    // Consumes every touch; only a tap ending on the target view closes the guide.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissType == DismissType.targetView
                && targetView != null && isOnTarget(event)) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) {
                listener.onDismiss(targetView);
            }
        }
        return true;
    }

    private boolean isOnTarget(MotionEvent event) {
        int[] me = new int[2];
        int[] target = new int[2];
        getLocationOnScreen(me);
        targetView.getLocationOnScreen(target);
        float x = me[0] + event.getX();
        float y = me[1] + event.getY();
        return x >= target[0] && x < target[0] + targetView.getWidth()
                && y >= target[1] && y < target[1] + targetView.getHeight();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private GuideListener listener;
        private DismissType dismissType = DismissType.targetView;
        private View targetView;
        private int titleTextSize = 20;
        private int contentTextSize = 14;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        // Only Gravity.center exists, which is how the texts are always placed.
        public Builder setGravity(Gravity gravity) {
            // The argument is dropped in this stub, unlike the library, where the chosen gravity
            // decides where the message box is placed relative to the target.
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            this.contentTextSize = sizeSp;
            return this;
        }

        public Builder setTitleTextSize(int sizeSp) {
            this.titleTextSize = sizeSp;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
