package com.bravozo.base.interfaces;

/**
 * A host whose toolbar shows a back button for the fragment on top.
 */
public interface FragmentBackButtonActivity {
    void setFragmentBackButton();
}
