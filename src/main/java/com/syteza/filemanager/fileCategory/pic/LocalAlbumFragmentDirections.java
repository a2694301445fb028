package com.syteza.filemanager.fileCategory.pic;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;

/**
 * The navigation actions that leave the local album screen (see res/xml/nav_graph.xml): to all
 * face covers, and to the photos of one album.
 */
public class LocalAlbumFragmentDirections {
  private LocalAlbumFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionLocalAlbumFragmentToFaceCoverFragment() {
    return new ActionOnlyNavDirections(R.id.action_localAlbumFragment_to_faceCoverFragment);
  }

  /**
   * The album folder travels as "albumPath", the argument LocalAlbumDetailFragment reads.
   */
  @NonNull
  public static ActionLocalAlbumFragmentToLocalAlbumDetailFragment actionLocalAlbumFragmentToLocalAlbumDetailFragment(
      @NonNull String albumPath) {
    return new ActionLocalAlbumFragmentToLocalAlbumDetailFragment(albumPath);
  }

  public static class ActionLocalAlbumFragmentToLocalAlbumDetailFragment implements NavDirections {
    private final String albumPath;

    private ActionLocalAlbumFragmentToLocalAlbumDetailFragment(@NonNull String albumPath) {
      if (albumPath == null) {
        throw new IllegalArgumentException("Argument \"albumPath\" is marked as non-null but was passed a null value.");
      }
      this.albumPath = albumPath;
    }

    @NonNull
    public String getAlbumPath() {
      return albumPath;
    }

    @Override
    public int getActionId() {
      return R.id.action_localAlbumFragment_to_localAlbumDetailFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle result = new Bundle();
      result.putString("albumPath", albumPath);
      return result;
    }
  }
}
