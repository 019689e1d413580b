/*
 * Creates a fragment of the given class by reflection, which needs a public no-argument
 * constructor, and passes the layout id under the key layoutResId; if anything fails, a plain
 * BaseFragment built withLayout is returned instead.
 */
package com.music.free.musify.converter;

import android.os.Bundle;

import com.music.free.musify.fragments.BaseFragment;

public class FragmentFactory {

  public static <T extends BaseFragment> T createFragment(Class<T> clazz, int layout) {
    BaseFragment fragment;
    try {
      fragment = clazz.newInstance();
      Bundle arguments = new Bundle();
      arguments.putInt("layoutResId", layout);
      fragment.setArguments(arguments);
    } catch (Exception e) {
      e.printStackTrace();
      fragment = new BaseFragment().withLayout(layout);
    }
    return (T) fragment;
  }

}
