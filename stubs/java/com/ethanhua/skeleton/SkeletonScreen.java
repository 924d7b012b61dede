// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves:
// a loading placeholder that is shown over a view until hide() is called.
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
