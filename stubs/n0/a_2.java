// Stand-in for the support library's explore-by-touch helper: exposes a view's virtual children to
// accessibility services through a node provider, and reports hovering over them.
package n0;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import h0.f_2;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends View.AccessibilityDelegate {
    public static final int INVALID_ID = -1;
    private final View host;
    private final AccessibilityManager manager;
    private int hoveredId = INVALID_ID;
    private final AccessibilityNodeProvider provider = new AccessibilityNodeProvider() {
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            if (virtualViewId == AccessibilityNodeProvider.HOST_VIEW_ID) {
                AccessibilityNodeInfo node = new AccessibilityNodeInfo(host);
                host.onInitializeAccessibilityNodeInfo(node);
                List<Integer> ids = new ArrayList<>();
                o(ids);
                for (int id : ids) {
                    node.addChild(host, id);
                }
                return node;
            }
            return createNode(virtualViewId);
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            if (virtualViewId == AccessibilityNodeProvider.HOST_VIEW_ID) {
                return host.performAccessibilityAction(action, arguments);
            }
            // Every action on a virtual view goes to r in this stub. The support library itself
            // handles accessibility focus and input focus actions, and passes only the rest to its
            // subclass.
            return r(virtualViewId, action);
        }
    };

    public a_2(View host) {
        this.host = host;
        this.manager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /** The virtual view id at a point, or -1 for none. */
    public abstract int n(float x, float y);

    /** Adds the ids of the visible virtual views. */
    public abstract void o(List<Integer> ids);

    /** Performs an action on a virtual view. */
    public abstract boolean r(int virtualViewId, int action);

    /** Fills an event for a virtual view. */
    public abstract void s(int virtualViewId, AccessibilityEvent event);

    /** Fills the node of a virtual view. */
    public abstract void u(int virtualViewId, f_2 node);

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View view) {
        return provider;
    }

    @SuppressWarnings("deprecation")
    private AccessibilityNodeInfo createNode(int virtualViewId) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo(host, virtualViewId);
        node.setPackageName(host.getContext().getPackageName());
        node.setClassName(host.getClass().getName());
        node.setParent(host);
        node.setEnabled(host.isEnabled());
        node.setVisibleToUser(true);
        // The support library throws after this call when the node has neither text nor content
        // description, or when its parent bounds were not set; this stub checks neither.
        u(virtualViewId, new f_2(node));
        Rect bounds = new Rect();
        node.getBoundsInParent(bounds);
        int[] location = new int[2];
        host.getLocationOnScreen(location);
        bounds.offset(location[0], location[1]);
        node.setBoundsInScreen(bounds);
        return node;
    }

    /** Dispatches a hover event to the virtual view under it; true when it was handled. */
    public final boolean m(MotionEvent event) {
        if (!manager.isEnabled() || !manager.isTouchExplorationEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER: {
                int id = n(event.getX(), event.getY());
                setHovered(id);
                return id != INVALID_ID;
            }
            case MotionEvent.ACTION_HOVER_EXIT:
                if (hoveredId != INVALID_ID) {
                    setHovered(INVALID_ID);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void setHovered(int id) {
        if (id == hoveredId) {
            return;
        }
        int previous = hoveredId;
        hoveredId = id;
        x(id, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        x(previous, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
    }

    /** Sends an accessibility event of a type for a virtual view. */
    public final boolean x(int virtualViewId, int eventType) {
        ViewParent parent = host.getParent();
        if (virtualViewId == INVALID_ID || parent == null || !manager.isEnabled()) {
            return false;
        }
        AccessibilityEvent event = new AccessibilityEvent(eventType);
        event.setPackageName(host.getContext().getPackageName());
        event.setClassName(host.getClass().getName());
        event.setSource(host, virtualViewId);
        // No check follows here. The support library throws when the filled event has neither text
        // nor content description.
        s(virtualViewId, event);
        return parent.requestSendAccessibilityEvent(host, event);
    }
}
