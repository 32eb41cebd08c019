/*
 * Helpers that search view trees, find the Activity behind a Context and generate view ids.
 * findMatchingView does a depth-first search, and hasFocusedChild and hasChildOfTypes call it with
 * their own predicates.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ViewUtils {
    public interface ViewPredicate {
        public boolean matches(@NonNull View view);
    }

    /**
     * The root view itself counts, and View.hasFocus is also true when any descendant holds focus.
     */
    public static boolean hasFocusedChild(@Nullable View viewGroup) {
        return findMatchingView(viewGroup, (view) -> hasFocus(view));
    }

    /**
     * From API 17 a fresh id is generated and the argument is ignored; on older versions the given
     * id is returned as is.
     */
    public static int generateViewIdCompat(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        return id;
    }

    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }


    /**
     * Subclasses match too, since isInstance is used; an empty types array never matches.
     */
    public static boolean hasChildOfTypes(@Nullable View viewGroup, Class<? extends View>[] types) {
        return findMatchingView(viewGroup, (view) -> {
            return isInstanceOfAny(types, view);
        });
    }

    private static boolean hasFocus(View view) {
        return view.hasFocus();
    }

    private static boolean isInstanceOfAny(Class[] types, View view) {
        for (int i = 0; i < types.length; ++i) {
            if (types[i].isInstance(view)) return true;
        }

        return false;
    }

    /**
     * Tests the root before its children and descends depth-first, stopping at the first match. A
     * null root returns false, and a view that is not a ViewGroup is tested alone.
     */
    public static boolean findMatchingView(@Nullable View root, @NonNull ViewPredicate predicate) {
        if (root == null) {
            return false;
        }

        if (predicate.matches(root)) {
            return true;
        }

        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;

            for (int i = 0; i < group.getChildCount(); ++i) {
                if (findMatchingView(group.getChildAt(i), predicate)) {
                    return true;
                }
            }
        }

        return false;
    }
}
