/*
 * Draws a pin bitmap over a pannable, zoomable image at positions given in source-image
 * coordinates. Points queued with setPin get a bitmap only when initialise runs, and the
 * constructor runs it while the list is still empty, so initialise must be called again after
 * adding points. Each draw maps every stored point to view coordinates, so pins follow pan and
 * zoom.
 */
package nl.evbebex.controller.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.evbebex.R;

public class PinView extends SubsamplingScaleImageView {

    private final Paint paint = new Paint();
    private final PointF vPin = new PointF();
    private HashMap<PointF, Bitmap> pins = new HashMap<>();
    private List<PointF> points = new ArrayList<>();

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    public PinView(Context context) {
        this(context, null);
    }

    public void setPin(PointF sPin) {
        this.points.add(sPin);
    }

    public void initialise() {
        for (PointF point : points) {
            Bitmap pinBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pinpoint);
            // Every pin is the same 100 by 130 pixels whatever the zoom level.
            Bitmap scaledbitmap = Bitmap.createScaledBitmap(pinBitmap, 100, 130, true);
            pins.put(point, scaledbitmap);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until the image has loaded there is no source-to-view mapping to place pins with.
        if (!isReady()) {
            return;
        }

        paint.setAntiAlias(true);
        if (pins.size() > 0) {
            for (Map.Entry<PointF, Bitmap> entry: pins.entrySet()) {
                sourceToViewCoord(entry.getKey(), vPin);
                // Anchor the pin's bottom centre on the point
                float vX = vPin.x - (entry.getValue().getWidth() / 2);
                float vY = vPin.y - entry.getValue().getHeight();
                // A point mapped to (400, 300) puts the 100 by 130 pin's corner at (350, 170).
                canvas.drawBitmap(entry.getValue(), vX, vY, paint);
            }
        }
    }
}
