package yads;

import android.view.ViewTreeObserver;

import com.calsatra.android.an.a0;
import com.calsatra.android.an.p0;

public final class DesignViewPreDrawHolder {

    /**
     * Metadata for the delegated parentDesignView property, whose getter returns a ViewGroup.
     */
    public static final com.calsatra.android.hn.l[] delegatedProperties = {p0.g(new a0(DesignViewPreDrawHolder.class, "parentDesignView", "getParentDesignView()Landroid/view/ViewGroup;", 0))};

    public final ViewTreeObserver.OnPreDrawListener preDrawListener;
    public final PreDrawState preDrawState;

    public final ViewHolder viewHolder;
    public ParentViewRef parentViewRef;

    public DesignViewPreDrawHolder(ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
        PreDrawState preDrawState = new PreDrawState();
        this.preDrawListener = onPreDrawListener;
        this.preDrawState = preDrawState;
        // The constructor leaves parentViewRef null.
        this.viewHolder = new ViewHolder(null);
    }
}
