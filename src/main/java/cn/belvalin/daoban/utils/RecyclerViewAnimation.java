package cn.belvalin.daoban.utils;

import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;

/**
 * Plays an entry animation over a RecyclerView's rows after its data changed.
 */
public class RecyclerViewAnimation {

    public static void runLayoutAnimation(RecyclerView recyclerView) {
        recyclerView.setLayoutAnimation(new LayoutAnimationController(
                AnimationUtils.loadAnimation(recyclerView.getContext(), R.anim.bottom_enter)));
        recyclerView.scheduleLayoutAnimation();
    }
}
