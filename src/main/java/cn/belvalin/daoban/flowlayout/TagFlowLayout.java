/*
 * setAdapter registers changeAdapter as the adapter's change callback and runs it once. Each run
 * removes every child and asks the adapter for a fresh view per position, wiring click and
 * long-press handlers that report that position.
 */
package cn.belvalin.daoban.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children are the tags of a TagAdapter; a tap or a long press on a tag is
 * handed to the listeners with the tag's position.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;
    private OnLongClickListener mOnLongClickListener;

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnLongClickListener {
        void onLongClick(View view, int position);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Registering first means later notifyDataChanged calls reach this layout; the adapter
        // must not be null.
        mTagAdapter.setOnDataChanged(this::changeAdapter);
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    /**
     * Takes the nested OnLongClickListener type, so this overloads View.setOnLongClickListener
     * rather than overriding it.
     */
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Old tag views are dropped first so the children match the adapter's items exactly.
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            // Copied into a final local so each lambda captures its own index.
            final int position = i;
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            // Listeners are looked up at tap time, so setting them after setAdapter still takes
            // effect.
            tagView.setOnClickListener(v -> {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(v, position, this);
                }
            });
            tagView.setOnLongClickListener(v -> {
                // Returning false without a listener leaves the long press unconsumed; true
                // consumes it.
                if (mOnLongClickListener == null) {
                    return false;
                }
                mOnLongClickListener.onLongClick(v, position);
                return true;
            });
            addView(tagView);
        }
    }
}
