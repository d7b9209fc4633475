/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout (support library r19+, not in the
 * support-v4:r7 jar on the class path). The app only declares a field of this type
 * (fragmentMain_talk), so the class is empty.
 */
package android.support.v4.widget;

public class SwipeRefreshLayout {
}
