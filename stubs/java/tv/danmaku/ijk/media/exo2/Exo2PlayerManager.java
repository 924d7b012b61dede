// Stand-in for GSYVideoPlayer's exo2 module (tv.danmaku.ijk.media.exo2), which no registry
// serves: names the ExoPlayer kernel given to PlayerFactory.setPlayManager. No media is played.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
