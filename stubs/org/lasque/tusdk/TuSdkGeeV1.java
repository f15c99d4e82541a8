// Stand-in for the avatar crop SDK's entry point: builds the avatar component for an activity.
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {
    public static TuAvatarComponent avatarCommponent(Activity activity,
                                                     TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuAvatarComponent(activity, delegate);
    }
}
