/*
 * Non-instantiable class with no members; the private constructor is its only code.
 */
package org.greenrobot.eventbus.android;

public final class e_2 {
    private e_2() {
    }
}
