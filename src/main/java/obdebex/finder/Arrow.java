/*
 * Shows an image turned by the angle last passed to setDirection, rotating the canvas about the
 * view's centre before the normal image drawing.
 */
package obdebex.finder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

public class Arrow extends AppCompatImageView{
    float direction = 0f;
    Paint paint;


    public Arrow(Context context){
        super(context);
    }

    public Arrow(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void onDraw(Canvas canvas){
        try{
            int height = getHeight();
            int width = getWidth();
            // The angle is in degrees; integer division puts the pivot at 50 for a width of 101.
            canvas.rotate(this.direction, width / 2, height / 2);
            super.onDraw(canvas);
        }catch(Exception e){
            Log.e("Err ARROW onDraw" ,e.getMessage());
        }
    }

    public void setDirection(float direction){
        try{
            this.direction = direction;
            // Requests a redraw so the new angle takes effect.
            invalidate();
        }catch(Exception e){
            Log.e("Err ARROw setDir" ,e.getMessage());
        }
    }


}
