/*
 * Singleton that owns one draggable floating button and moves it between activities' content
 * layouts. show creates the button once, from the application context. attachToActivity adds it to
 * an activity's android.R.id.content FrameLayout unless the activity's simple class name is on the
 * list given to setAllowedActivities; forceAttachToActivity skips that check. attachedLayout
 * records where the button sits, so re-attaching first removes it from the old layout, and
 * detaching clears the record. The setters act only once the button exists, so show must come
 * first.
 */
package fentalia.commonmodule.Utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.widget.DragFloatActionButton;

public class FileFloatButton {

    private DragFloatActionButton floatButton;
    private FrameLayout attachedLayout;
    /**
     * Simple class names of activities that attachToActivity skips.
     */
    private String[] classNames;
    private static volatile FileFloatButton instance;

    private FileFloatButton() {

    }

    public static FileFloatButton getInstance() {
        if (instance == null) {
            synchronized (FileFloatButton.class) {
                if (instance == null) {
                    instance = new FileFloatButton();
                }
            }
        }
        return instance;
    }

    public FileFloatButton show(Context context, FrameLayout.LayoutParams layoutParams) {
        createButton(context, layoutParams);
        return this;
    }

    private void createButton(Context context, FrameLayout.LayoutParams layoutParams) {
        synchronized (this) {
            if (floatButton == null) {
                // Built from the application context, so the button holds no activity context;
                // later show calls with other layout params change nothing.
                floatButton = new DragFloatActionButton(context.getApplicationContext());
                floatButton.setLayoutParams(layoutParams != null ? layoutParams : createDefaultLayoutParams());
                // Added at once only if a layout was recorded earlier, for example by an attach
                // made before show.
                addButtonToLayout(floatButton);
            }
        }
    }


    public FileFloatButton setAdsorb(boolean adsorb){
        if(floatButton != null){
            floatButton.setAdsorb(adsorb);
        }
        return this;
    }

    public FileFloatButton setShow(boolean show) {
        if (floatButton != null) {
            floatButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public FileFloatButton setBackgroundRes(@DrawableRes int drawableId){
        if(floatButton != null){
            floatButton.setBackgroundResource(drawableId);
        }
        return this;
    }

    public FileFloatButton setText(String text) {
        if (floatButton != null) {
            floatButton.setText(text);
        }
        return this;
    }

    public void setClickListener(final IClickListener listener){
        if(floatButton != null){
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so it must be non-null.
                    listener.onClick();
                }
            });
        }
    }

    public interface IClickListener{
        void onClick();
    }

    /*
     * 代表开始上课了
     * */
    public void showWithText(String text) {
        setText(text);
        // The attach happens only while the course flag is unset; later calls just update the
        // text.
        if (!ClassHelperUtils.getInstance().isCourseStarted()) {
            ClassHelperUtils.getInstance().setCourseStarted(true);
            forceAttachToActivity(AppManager.getInstance().currentActivity());
        }
    }

    public FileFloatButton attachToActivity(Activity activity) {
        if (isAllowedActivity(activity)) {
            attachToLayout(findContentLayout(activity));
        }
        return this;
    }


    public FileFloatButton forceAttachToActivity(Activity activity) {
        attachToLayout(findContentLayout(activity));
        return this;
    }

    private FileFloatButton attachToLayout(FrameLayout layout) {
        if (layout != null && floatButton != null) {
            // If the button is already in this layout, nothing changes; otherwise it is removed
            // from the recorded layout only if that layout is still its parent.
            if (floatButton.getParent() != layout) {
                if (attachedLayout != null && floatButton.getParent() == attachedLayout) {
                    attachedLayout.removeView(floatButton);
                }
                attachedLayout = layout;
                attachedLayout.addView(floatButton);
            }
        } else {
            // With no button yet, the layout (possibly null) is still recorded so that show can
            // add the button to it later.
            attachedLayout = layout;
        }
        return this;
    }

    public FileFloatButton setAllowedActivities(@NonNull String... classNames) {
        this.classNames = classNames;
        return this;
    }

    /*
     * 名单中列出的 Activity 不显示悬浮按钮
     * */
    private boolean isAllowedActivity(Activity activity) {
        if (classNames == null || classNames.length == 0) {
            return true;
        }

        for (String className : classNames) {
            // Names are compared with getSimpleName, so entries must be short class names, not
            // fully qualified ones.
            if (className.equals(activity.getClass().getSimpleName())) {
                return false;
            }
        }
        return true;
    }

    public FileFloatButton detachFromActivity(Activity activity) {
        detachFromLayout(findContentLayout(activity));
        return this;
    }

    private FileFloatButton detachFromLayout(FrameLayout layout) {
        if (floatButton != null && layout != null && floatButton.getParent() == layout) {
            layout.removeView(floatButton);
        }

        // The record is cleared only when detaching from the layout it points to.
        if (attachedLayout == layout) {
            attachedLayout = null;
        }
        return this;
    }


    private FrameLayout findContentLayout(Activity activity) {
        FrameLayout contentLayout;
        try {
            // The content view is cast to FrameLayout; any exception, a failed cast included,
            // yields null, which callers treat as no layout.
            contentLayout = activity == null ? null : (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            contentLayout = null;
            e.printStackTrace();
        }

        return contentLayout;
    }


    private FrameLayout.LayoutParams createDefaultLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The default places a wrap-content button in the bottom-start corner.
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        return layoutParams;
    }

    private void addButtonToLayout(DragFloatActionButton floatActionButton) {
        if (attachedLayout != null) {
            attachedLayout.addView(floatActionButton);
        }
    }
}
