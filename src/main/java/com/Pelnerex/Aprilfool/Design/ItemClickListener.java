package com.Pelnerex.Aprilfool.Design;

import android.view.View;

/**
 * Callback through which both adapters report a tapped cell and its position.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
