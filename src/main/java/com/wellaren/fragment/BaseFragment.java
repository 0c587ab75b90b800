package com.wellaren.fragment;

import android.app.Fragment;

/** The base class of the app's screens' fragments. */
public abstract class BaseFragment extends Fragment {
}
