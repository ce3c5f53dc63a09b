/*
 * Pages are fragments added to one container and tracked by the fragment back stack, where each
 * entry's name equals its fragment's tag. pushFragmentToBackStack packs its arguments into a
 * FragmentParam, and processFragment creates the page, hides the current top and adds the new page
 * in one transaction. getTopFragment finds pages through that shared name, and onBackPressed lets
 * the top page consume back before popping.
 */
package com.dorbefen.framework.base.Sum;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorbefen.framework.base.Anim.AnimDefault;
import com.dorbefen.framework.base.Anim.AnimType;

/**
 * Activity that keeps a back stack of pages (fragments) in one container: a pushed page gets
 * onEnter, the page it covers onLeave, and back returns to the covered page with onBack.
 */
public abstract class SumFragmentActivity extends AppCompatActivity {

    /**
     * 页面容器的id
     */
    protected int getFragmentContainerId() {
        // Pages go into the window's content view unless a subclass returns its own container.
        return android.R.id.content;
    }

    /**
     * 打开一个新页面并放入回退栈
     */
    public void pushFragmentToBackStack(Class<?> cls, Object data, int color, AnimType anim) {
        FragmentParam param = new FragmentParam();
        param.cls = cls;
        param.data = data;
        param.color = color;
        param.anim = anim;
        processFragment(param);
    }

    private void processFragment(FragmentParam param) {
        Fragment fragment;
        try {
            // The class needs a public no-argument constructor; any failure is rethrown as
            // IllegalArgumentException.
            fragment = (Fragment) param.cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + param.cls, e);
        }
        // onEnter runs before the transaction is committed, so the page is not yet attached when
        // it receives its data.
        if (fragment instanceof ISumFragment) {
            ((ISumFragment) fragment).onEnter(param.data, param.color, param.index);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (param.anim != null) {
            int[] anim = AnimDefault.GetAnim(param.anim);
            // The four values are the enter, exit, pop-enter and pop-exit animations, in the order
            // setCustomAnimations takes them.
            ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
        }
        Fragment top = getTopFragment();
        if (top != null) {
            if (top instanceof ISumFragment) {
                ((ISumFragment) top).onLeave();
            }
            // The covered page is hidden, not removed, so its view and state survive and popping
            // the entry shows it again.
            ft.hide(top);
        }
        // The back-stack count keeps repeated pushes of one class unique: a page of class X pushed
        // when the stack holds one entry is tagged with X's name plus 1.
        String tag = param.cls.getName() + manager.getBackStackEntryCount();
        ft.add(getFragmentContainerId(), fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 回退栈最上面的页面，没有时为null
     */
    protected Fragment getTopFragment() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count == 0) return null;
        // Only pages added through the back stack are found, because the entry name is used as the
        // fragment tag.
        return manager.findFragmentByTag(manager.getBackStackEntryAt(count - 1).getName());
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (top instanceof ISumFragment && ((ISumFragment) top).processBackPressed()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            if (top instanceof ISumFragment) {
                ((ISumFragment) top).onLeave();
            }
            // The pop runs immediately so that getTopFragment below already returns the revealed
            // page.
            manager.popBackStackImmediate();
            Fragment back = getTopFragment();
            if (back instanceof ISumFragment) {
                ((ISumFragment) back).onBack();
            }
        } else if (manager.getBackStackEntryCount() == 1) {
            // The last page closes with its activity.
            finish();
        } else {
            // With an empty back stack, back is handled by the activity's default behaviour.
            super.onBackPressed();
        }
    }

    protected void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }
}
