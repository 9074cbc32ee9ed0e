package com.ixdario.philipstvapp.widgets;

import android.view.View;

public interface ItemListener
{
    void onItemSelected3(View view, int position);

    boolean isDismissible();
}
