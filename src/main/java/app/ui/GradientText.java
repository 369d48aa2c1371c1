package app.ui;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Gradient text colour for titles: the text is painted left to right from the start colour
 * through the middle colour to the end colour.
 */
public final class GradientText {

    private GradientText() {
    }

    public static void apply(TextView textView, int startColor, int endColor, int midColor) {
        float width = textView.getPaint().measureText(textView.getText().toString());
        Shader shader = new LinearGradient(0f, 0f, width, 0f,
                new int[]{startColor, midColor, endColor}, null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }
}
