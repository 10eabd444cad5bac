package com.drabetia.phrasebook;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class OverlapListView extends ListView {

    private final Camera mCamera = new Camera();

    public OverlapListView(Context context) {
        super(context);
    }

    public OverlapListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    // Saved canvas state is not restored, so each child is shifted 3px further up than the previous one
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        // Example: in one draw pass the first child is drawn 3px up and the fifth 15px up.
        canvas.translate(0, -3);

        super.drawChild(canvas, child, drawingTime);



        return false;
    }
}
