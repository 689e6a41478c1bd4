package com.dorrono.android.lib.player.mediaplayer.exo;

/**
 * The choice of representation for each DASH chunk, handed to
 * {@link com.dorrono.android.lib.player.mediaplayer.exo.internal.DashSource}. It has no members
 * yet: the ExoPlayer stand-in plays a manifest through the platform player, which chooses itself.
 */
public class ChunkEvaluator {
}
