/*
 * Drives a title bar inside an activity, or inside a given custom view, through setters for its
 * title, left and right icons, right text button and background. Every setter looks up its child
 * view by id at the time of the call. The title, right icon and settings background are searched
 * in customView first and then in the activity; all other parts are searched in contentView.
 * Construction calls resetTitleBar, which shows the height spacer and the shape background and
 * makes the title bold in #FF222222.
 */
package com.telralor.price.framework;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.image2.NumberParser;

/*
 * 标题栏
 */
public class TitleBar {
    Activity activity;
    /**
     * Null when built with the one-argument constructor; otherwise it is searched before the
     * activity by getTitleView, getRightIcon and getSettingBackground.
     */
    View customView;        // 需要单独设置TITLE时初始化

    /**
     * Bar root with id titlebar_content_ll; the icon, button, background and spacer lookups all go
     * through it, so it must be non-null for them to work.
     */
    public View contentView; // 通过contentView来访问标题栏

    public TitleBar(Activity activity) {
        this.activity = activity;
        // Found in the activity's own views, so the activity's layout must already be set when
        // this runs.
        this.contentView = this.activity.findViewById(R.id.titlebar_content_ll);
        this.resetTitleBar();
    }

    public TitleBar(Activity activity, View customView) {
        this.activity = activity;
        this.customView = customView;
        // Uses the bar inside customView when it has one, and falls back to the activity's bar
        // when it has none.
        this.contentView = customView.findViewById(R.id.titlebar_content_ll);
        if (this.contentView == null) {
            this.contentView = this.activity.findViewById(R.id.titlebar_content_ll);
        }
        this.resetTitleBar();
    }

    public void resetTitleBar() {
        setEnabledState(true);
        setTitleBarHeightHidden(false);
        this.useShapeBackground();
        this.setTitleColor(Color.parseColor("#FF222222"));
        setEnabledState(true);
    }

    public void setTitleColor(int color) {
        this.getTitleView().setTextColor(color);
        // Bold is applied on every colour change, so callers never set it separately.
        this.getTitleView().getPaint().setFakeBoldText(true);// 标题加粗
    }

    public void setEnabledState(boolean enable) {
    }

    public CharSequence getTitle() {
        return this.getTitleView().getText();
    }

    public void setTitle(CharSequence title) {
        if (title != null) {
            // A null title is ignored and keeps the current text; otherwise the string goes to
            // NumberParser.limitLength with 8. setFullTitle sets the text as it is given.
            this.getTitleView().setText(NumberParser.limitLength(title.toString(), 8));
        }
    }

    public void setFullTitle(CharSequence title) {
        this.getTitleView().setText(title);
    }

    public void setTitleRes(int id) {
        this.getTitleView().setText(id);
    }

    /**
     * Shows the left icon with the back drawable and sends taps to the activity's onBackPressed;
     * the icon is returned so callers can change it further.
     */
    public ImageView showBackButton() {
        ImageView icon = getLeftIcon();
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.home_back_right);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return icon;
    }

    public ImageView setLeftIcon(int resId, View.OnClickListener listener) {
        ImageView icon = getLeftIcon();
        icon.setVisibility(View.VISIBLE);
        // Zero means no resource, so the icon falls back to the same back drawable that
        // showBackButton uses.
        if (resId != 0) {
            icon.setImageResource(resId);
        } else {
            icon.setImageResource(R.drawable.home_back_right);
        }
        icon.setOnClickListener(listener);
        return icon;
    }

    public void setLeftIconVisible(boolean visible) {
        // INVISIBLE keeps the icon's layout space, while hideLeftIcon removes it with GONE.
        getLeftIcon().setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }

    public ImageView getLeftIcon() {
        return (ImageView) this.contentView.findViewById(R.id.title_left_icon);
    }

    public void hideLeftIcon() {
        ImageView icon = (ImageView) this.contentView.findViewById(R.id.title_left_icon);
        icon.setVisibility(View.GONE);
    }

    public void showTitleLine() {
        TextView v = (TextView) this.contentView.findViewById(R.id.tv_titleLine);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setLeftIcon, a zero resId keeps the icon's current image and a null listener keeps
     * its current click handler.
     */
    public ImageView setRightIcon(int resId, View.OnClickListener listener) {
        ImageView icon = getRightIcon();
        icon.setVisibility(View.VISIBLE);
        if (resId != 0) {
            icon.setImageResource(resId);
        }
        if (listener != null) {
            icon.setOnClickListener(listener);
        }
        return icon;
    }

    public TextView setRightButton(String caption, View.OnClickListener listener) {
        // Hides both the right icon and the text button first, then shows only the button, so
        // after this call the icon stays GONE.
        this.setRightVisible(false);

        TextView vButton = (TextView) this.contentView.findViewById(R.id.title_right_btn);
        vButton.setVisibility(View.VISIBLE);
        vButton.setText(caption);
        vButton.setOnClickListener(listener);

        return vButton;
    }

    public void setRightVisible(boolean visible) {
        // The icon comes from the customView-then-activity search, while the text button comes
        // from contentView; both use the same visibility and collapse with GONE.
        getRightIcon().setVisibility((visible) ? View.VISIBLE : View.GONE);
        ((TextView) this.contentView.findViewById(R.id.title_right_btn))
                .setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null only when neither customView nor the activity has the id; callers use the
     * result without checking it.
     */
    private ImageView getRightIcon() {
        ImageView right = null;
        if (customView != null) {
            right = (ImageView) customView.findViewById(R.id.title_right_icon);
        }

        if (right == null) {
            right = (ImageView) activity.findViewById(R.id.title_right_icon);
        }

        return right;
    }

    /**
     * Uses the same customView-then-activity search as getRightIcon; every title method relies on
     * it finding a view.
     */
    private TextView getTitleView() {
        TextView title = null;
        if (customView != null) {
            title = (TextView) customView.findViewById(R.id.title_text);
        }

        if (title == null) {
            title = (TextView) activity.findViewById(R.id.title_text);
        }

        return title;
    }

    /**
     * The bar has two alternative background views: this one shows title_use_color in the given
     * colour and hides title_use_shape, and useShapeBackground switches them back.
     */
    public void setTitleBackgroundColor(int color) {
        View view = this.contentView.findViewById(R.id.title_use_color);
        view.setBackgroundColor(color);
        view.setVisibility(View.VISIBLE);

        this.contentView.findViewById(R.id.title_use_shape).setVisibility(View.GONE);
    }

    public void useShapeBackground() {
        this.contentView.findViewById(R.id.title_use_color).setVisibility(View.GONE);

        this.contentView.findViewById(R.id.title_use_shape).setVisibility(View.VISIBLE);
    }

    /**
     * Searches customView first and then the activity, in the same way as the title and right
     * icon.
     */
    private LinearLayout getSettingBackground() {
        LinearLayout background = null;
        if (customView != null) {
            background = (LinearLayout) customView.findViewById(R.id.ll_settingBackground);
        }

        if (background == null) {
            background = (LinearLayout) activity.findViewById(R.id.ll_settingBackground);
        }
        return background;
    }

    public void setSettingBackground(int drawable) {
        LinearLayout background = getSettingBackground();
        background.setBackgroundResource(drawable);
    }

    /**
     * Hides both background views and also collapses the height spacer; resetTitleBar makes the
     * spacer visible again.
     */
    public void hideBackground() {
        this.contentView.findViewById(R.id.title_use_color).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.title_use_shape).setVisibility(View.GONE);

        this.setTitleBarHeightHidden(true);
    }

    /**
     * True makes titlebar_height_ll GONE and false makes it VISIBLE. Does nothing when the bar has
     * no parent or the parent lacks the spacer.
     */
    private void setTitleBarHeightHidden(boolean hidden) {
        ViewGroup parent = (ViewGroup) this.contentView.getParent();
        if (parent != null) {
            View vv = parent.findViewById(R.id.titlebar_height_ll);
            if (vv != null) {
                if (hidden) {
                    vv.setVisibility(View.GONE);
                } else {
                    vv.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
