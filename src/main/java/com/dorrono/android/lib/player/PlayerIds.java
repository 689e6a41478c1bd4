package com.dorrono.android.lib.player;

import com.zalneno.magicbox.R;

/**
 * Resource ids the player library uses as view tag keys.
 */
public final class PlayerIds {

    private PlayerIds() {
    }

    public static final class AnimationIds {

        /**
         * Key of the fade animator that ViewFader keeps on a view.
         */
        public static final int item_animation = R.id.item_animation;

        private AnimationIds() {
        }
    }
}
