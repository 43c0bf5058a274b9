// Stand-in for the EasyPopup library (com.zyyoona7:easypopup is not served here): a small builder over android.widget.PopupWindow.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {
    private View contentView;
    private boolean focusAndOutsideEnable;
    private PopupWindow window;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutRes) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        focusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup apply() {
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusAndOutsideEnable);
        window.setOutsideTouchable(focusAndOutsideEnable);
        // Older platforms dismiss on an outside touch only when the window has a background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    // vertGravity: 1 = below the anchor, anything else = above it.
    // horizGravity: 0 = centred on the anchor, anything else = left edges aligned. x, y shift the result.
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = x + (horizGravity == 0 ? (anchor.getWidth() - contentView.getMeasuredWidth()) / 2 : 0);
        int yOff = y + (vertGravity == 1 ? 0 : -(anchor.getHeight() + contentView.getMeasuredHeight()));
        window.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        window.dismiss();
    }
}
