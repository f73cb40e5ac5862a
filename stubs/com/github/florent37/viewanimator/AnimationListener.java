// Stand-in for florent37's ViewAnimator (com.github.florent37.viewanimator, served by no registry):
// the listener told when an animation ends.
package com.github.florent37.viewanimator;

public class AnimationListener {
    public interface Stop {
        void onStop();
    }
}
