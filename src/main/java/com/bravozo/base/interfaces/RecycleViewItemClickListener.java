package com.bravozo.base.interfaces;

import android.view.View;

/**
 * Told which row of a list was tapped.
 */
public interface RecycleViewItemClickListener {
    void itemClicked(View view, int position);
}
