/*
 * Base fragment that keeps its host, cast to AbstractActivity, for subclasses once attached.
 */
package com.solvoto.devel.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.solvoto.devel.activity.base.AbstractActivity;

public class AbstractFragment extends Fragment {
  protected AbstractActivity activity;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException when the host is not an AbstractActivity.
    activity = (AbstractActivity) context;
  }
}
