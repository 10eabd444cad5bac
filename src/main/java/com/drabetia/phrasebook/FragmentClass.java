/*
 * Fragment base with an empty public constructor, which the framework needs to recreate fragments.
 */
package com.drabetia.phrasebook;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of InfoFragment; subclasses keep their root view in parent_view.
 */
public class FragmentClass extends Fragment {

    protected View parent_view;

    public FragmentClass() {
    }
}
