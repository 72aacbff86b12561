package com.gallavik.lib.puzzle.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.gallavik.lib.puzzle.R;
import com.gallavik.lib.puzzle.game.GameComponentCallBack;
import com.gallavik.lib.puzzle.game.GameView;
import com.gallavik.lib.puzzle.view.SettingsView;

/**
 * Example caller of the library, compiled for the tests only: a settings panel, a game started
 * with the panel's values, and one button that toggles the preview and reads Next once a level is
 * complete.
 */
public class ExampleActivity extends Activity implements GameComponentCallBack {
    private SettingsView settings;
    private GameView game;
    private Button button;
    private boolean next;
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        settings = findViewById(R.id.settings);
        game = findViewById(R.id.game);
        button = findViewById(R.id.button);
        button.setOnClickListener(v -> {
            // next turns true only in changeButtonToNext, once the level is finished.
            if (next) {
                clickNextButton();
            } else {
                game.setPreview(!game.getPreview());
            }
        });
        // Starts level 1 at once, so the pieces exist as soon as the activity is created.
        startLevel();
    }

    private void startLevel() {
        // {complexity, sound, move, rotation, auto flag, download}: complexity is pieces per row
        int[] params = settings.getParams();
        game.setDragOnClick(params[2] == 1);
        // A new level opens on the shuffled board even if the preview was left on.
        game.setPreview(false);
        // The order is set before startNewLevel, which keeps the order it finds.
        game.setPuzzlePieces(game.stateRamdom(params[0]));
        // Pre-increment, so the first level is numbered 1 and each Next adds one.
        game.startNewLevel(this, picture(), params[0], ++level);
        next = false;
        button.setText("Preview");
    }

    /** Rings of different colours, so that the pieces can be told apart. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Radii run from 320 down to 40 around (70, 90), and each smaller disc is painted over the
        // larger. The first disc covers the whole 240 px square, and the rest show as rings.
        for (int k = 0; k < 8; k++) {
            paint.setColor(Color.HSVToColor(new float[]{k * 45, 0.8f, 0.9f}));
            canvas.drawCircle(70, 90, 320 - k * 40, paint);
        }
        return bitmap;
    }

    @Override
    public void changeButtonToNext() {
        // the render loop calls this off the main thread
        runOnUiThread(() -> {
            next = true;
            button.setText("Next");
        });
    }

    @Override
    public void playSound(int sound) {
        Log.i("ExampleActivity", "playSound " + sound);
    }

    @Override
    public void passedLevel() {
        Log.i("ExampleActivity", "passedLevel " + level);
    }

    @Override
    public void clickNextButton() {
        startLevel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the panel store its state; an onUserLeaveHint earlier in the same leave changes
        // what it stores.
        settings.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this before onPause when the user leaves, so the panel knows before it
        // stores.
        settings.onUserLeaveHint();
    }
}
