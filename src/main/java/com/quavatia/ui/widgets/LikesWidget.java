/*
 * A like/dislike control made of a radio group, whose buttons carry their value as a string tag,
 * plus two counters shown as text. setLike selects a button by tag, and onCheckedChanged turns a
 * selection into a boolean for OnLikeListener that is true only for LIKE. The counts are stored
 * values mirrored into their text views, with no link to the radio selection.
 */
package com.quavatia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavatia.R;

public class LikesWidget extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * Values matched against the radio buttons' string tags; a value that no button carries as a
     * tag clears the selection.
     */
    public static final int EMPTY = 0;
    public static final int LIKE = 1;
    public static final int DISLIKE = 2;

    private RadioGroup m_rgLikesButtons;
    private TextView m_txtLikesCount;
    private TextView m_txtDislikesCount;

    private int m_likesCount = 0;
    private int m_dislikesCount = 0;
    private OnLikeListener m_OnLikeListener;

    public LikesWidget(Context context) {
        super(context);
        init(null);
    }

    public LikesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LikesWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.widget_likes, this);


        // In the layout editor the child views aren't looked up or initialised.
        if (!isInEditMode()) {
            m_txtLikesCount = (TextView) findViewById(R.id.txtLikesCount);
            m_txtDislikesCount = (TextView) findViewById(R.id.txtDislikesCount);
            m_rgLikesButtons = (RadioGroup) findViewById(R.id.rgLikes);
            m_rgLikesButtons.setOnCheckedChangeListener(this);

            setLikesCount(0);
            setDislikesCount(0);
            // Runs before any listener can be set, so the initial reset notifies no one.
            setLike(EMPTY);
        }
    }

    public int getLikesCount() {
        return m_likesCount;
    }

    public void setLikesCount(int likesCount) {
        m_likesCount = likesCount;

        m_txtLikesCount.setText(String.valueOf(likesCount));
    }

    public int getDislikesCount() {
        return m_dislikesCount;
    }

    public void setDislikesCount(int dislikesCount) {
        m_dislikesCount = dislikesCount;

        m_txtDislikesCount.setText(String.valueOf(dislikesCount));
    }

    public void setLike(int value) {
        RadioButton rbItem = (RadioButton) m_rgLikesButtons.findViewWithTag(String
                .valueOf(value));
        if (rbItem == null) {
            m_rgLikesButtons.check(View.NO_ID);
        } else {
            // RadioGroup.check returns early for an id that is already checked and fires no
            // onCheckedChanged, so in that case the listener is called here directly.
            boolean wasChecked = rbItem.isChecked();
            m_rgLikesButtons.check(rbItem.getId());
            if (wasChecked && m_OnLikeListener != null)
                m_OnLikeListener.onLikeChanged(value == LIKE);
        }
    }

    public OnLikeListener getOnLikeListener() {
        return m_OnLikeListener;
    }

    public void setOnLikeListener(OnLikeListener m_OnLikeListener) {
        this.m_OnLikeListener = m_OnLikeListener;
    }

    /**
     * Reads the checked button's tag back as an int and compares it with LIKE: a tag of "1"
     * reports true, any other tag reports false.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // checkedId is -1 when the selection is cleared
        if (m_OnLikeListener != null && checkedId != View.NO_ID)
            m_OnLikeListener.onLikeChanged(Integer.valueOf(radioGroup.findViewById(checkedId)
                    .getTag().toString()) == LIKE);
    }

    /**
     * Enables or disables each radio button but leaves the count texts alone; setEnabled on the
     * widget itself doesn't reach these buttons.
     */
    public void setActive(boolean active) {
        for (int i = 0; i < m_rgLikesButtons.getChildCount(); i++) {
            m_rgLikesButtons.getChildAt(i).setEnabled(active);
        }
    }

    public interface OnLikeListener {
        void onLikeChanged(boolean like);
    }
}
