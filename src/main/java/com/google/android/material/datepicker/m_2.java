package com.google.android.material.datepicker;

import android.app.Activity;
import android.view.View;

/** A screen's button listener: kind 1 closes the screen. */
public final class m_2 implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public m_2(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.finish();
        }
    }
}
