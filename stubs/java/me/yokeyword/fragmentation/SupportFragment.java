/*
 * Stand-in for the Fragmentation library's SupportFragment (me.yokeyword.fragmentation), which no
 * registry here serves. Every page of the stack lives in the activity's FragmentManager, one back
 * stack entry each, named by the page's tag; start pushes, pop and popTo pop those entries.
 */
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment {

    private FragmentManager stack() {
        return requireActivity().getSupportFragmentManager();
    }

    public void start(SupportFragment fragment) {
        FragmentManager fm = stack();
        String tag = fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
        FragmentTransaction transaction = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        if (!fragments.isEmpty()) {
            transaction.hide(fragments.get(fragments.size() - 1));
        }
        transaction.add(((SupportActivity) requireActivity()).containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void pop() {
        stack().popBackStackImmediate();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    /**
     * Pops every page above the newest page of that class, and that page too when asked; the root
     * page has no back stack entry and stays.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        FragmentManager fm = stack();
        fm.executePendingTransactions();
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (targetFragmentClass.isInstance(fragments.get(i))) {
                for (int j = includeTargetFragment ? i : i + 1; j < fragments.size(); j++) {
                    if (hasEntry(fm, fragments.get(j).getTag())) {
                        fm.popBackStackImmediate(fragments.get(j).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        break;
                    }
                }
                break;
            }
        }
        if (afterPopTransactionRunnable != null) {
            new Handler(Looper.getMainLooper()).post(afterPopTransactionRunnable);
        }
    }

    private static boolean hasEntry(FragmentManager fm, String name) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (fm.getBackStackEntryAt(i).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void startWithPopTo(SupportFragment fragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        SupportActivity activity = (SupportActivity) requireActivity();
        popTo(targetFragmentClass, includeTargetFragment);
        ((SupportFragment) activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1)).start(fragment);
    }
}
