/*
 * Turns typed text into a transparent PNG. Color swatches set the text color; save measures each
 * line with the edit box's color and size, draws the lines into a bitmap just large enough, and
 * passes it on. finishWithImage, shared with the drawing and mosaic screens, writes the file and
 * returns its path.
 */
package com.pridatra.npc.mushroom.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pridatra.npc.mushroom.R;
import com.solmelix.uitl.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 输入文字并选颜色，画成透明底的图片，文件路径以 RESULT_OK 放在 intentkey_mark 里返回
 */
public class TxtActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt);
        edit = findViewById(R.id.txt_edit);
        ViewGroup colors = findViewById(R.id.txt_colors);
        // Every child of txt_colors gets this listener, and each must have a ColorDrawable
        // background because onClick reads its color.
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.save) {
            edit.setTextColor(((ColorDrawable) v.getBackground()).getColor());
            return;
        }
        String txt = edit.getText().toString();
        // Text made only of spaces or newlines is refused, so at least one line has visible
        // content.
        if (TextUtils.isEmpty(txt.trim())) {
            Toast.makeText(this, R.string.result_txt_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(edit.getCurrentTextColor());
        paint.setTextSize(edit.getTextSize());
        String[] lines = txt.split("\n");
        // Starting at 1 keeps the bitmap at least one pixel wide.
        float w = 1;
        for (String line : lines) {
            w = Math.max(w, paint.measureText(line));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lh = fm.descent - fm.ascent;
        // Lines measuring 120.4 and 80 px give a width of 121; with ascent -30 and descent 8 each
        // line is 38 px high, so two lines give a height of 76.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(w), (int) Math.ceil(lh * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i is i * lh minus ascent, so with those numbers the two lines
            // sit at 30 and 68.
            canvas.drawText(lines[i], 0, i * lh - fm.ascent, paint);
        }
        finishWithImage(this, bitmap);
    }

    /**
     * 存成 NPCPanda 下的 png，RESULT_OK 带路径返回（文字、涂鸦、马赛克共用）
     */
    static void finishWithImage(Activity act, Bitmap bitmap) {
        // Named by the current time in milliseconds; mkdirs creates the folder if it is missing.
        File file = new File(Constants.DIR_PATH, System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        act.setResult(RESULT_OK, new Intent().putExtra(Constants.INTENTKEY_MARK, file.getPath()));
        act.finish();
    }
}
