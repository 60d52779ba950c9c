/*
 * The static helpers keep no mutable fields, and every preference lives in one private file. The
 * preference getters fall back to an empty string or false, so callers test for absence by
 * emptiness, as MainActivity does with the saved id. RoundedBackground converts its corner sizes
 * through DensityTools, and SimpleRoundedBackground funnels one radius into it. CustomToast only
 * builds a toast, so callers chain show(). CustomDialogClass stores its texts at construction and
 * applies them when the dialog is first created.
 */
package com.fensaro.listam.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.listam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//shared helpers: preferences, number format, toasts, backgrounds, sizes, images and a two-button dialog
public class MyUtils {

    //values kept on the device, such as the signed-in profile and the lock flag
    public static class SaveSharedPreference {
        /**
         * Every key goes to the same private file named listam, so a key name must be unique
         * across the whole app.
         */
        private static SharedPreferences get(Context context) {
            return context.getSharedPreferences("listam", Context.MODE_PRIVATE);
        }

        public static String getString(Context context, String key) {
            return get(context).getString(key, "");
        }

        public static boolean getBoolean(Context context, String key) {
            return get(context).getBoolean(key, false);
        }

        /**
         * apply() updates the in-memory values at once and writes to disk in the background, so a
         * getString right after this call already sees the new value.
         */
        public static void set(Context context, String key, String value) {
            get(context).edit().putString(key, value).apply();
        }

        public static void set(Context context, String key, boolean value) {
            get(context).edit().putBoolean(key, value).apply();
        }
    }

    public static class FormatHelper {
        //turns Persian and Arabic-Indic digits into 0-9, leaving everything else as it is
        public static String ToEnglishNumber(String text) {
            StringBuilder result = new StringBuilder(text.length());
            for (char c : text.toCharArray()) {
                // Each range is ten consecutive code points, so the offset from its first digit
                // gives the value: U+06F7 minus U+06F0 is 7, and '0' + 7 is '7'. Latin digits,
                // letters and signs fall outside both ranges and pass through.
                if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
                else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
                result.append(c);
            }
            return result.toString();
        }
    }

    public static class CustomView {
        public static class CustomToast {
            /**
             * Returns the toast without showing it; callers must call show(), as every caller in
             * MainActivity does.
             */
            public Toast Create(Context context, String text) {
                return Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        }
    }

    public static class BackgroundManager {
        //draws the given drawable behind the whole window
        public static void FullTheme(Activity activity, Drawable drawable) {
            activity.getWindow().setBackgroundDrawable(drawable);
        }

        //gradient of the given colours with each corner (in dp) rounded on its own
        public static GradientDrawable RoundedBackground(Context context, int[] colors, int topRight, int topLeft,
                                                         int bottomLeft, int bottomRight, GradientDrawable.Orientation orientation) {
            // Each corner size is given in dp and converted to rounded pixels before use.
            float tr = DensityTools.convertDpToPixel(context, topRight), tl = DensityTools.convertDpToPixel(context, topLeft),
                    bl = DensityTools.convertDpToPixel(context, bottomLeft), br = DensityTools.convertDpToPixel(context, bottomRight);
            GradientDrawable drawable = new GradientDrawable(orientation, colors);
            // GradientDrawable reads the radii as x,y pairs in the order top-left, top-right,
            // bottom-right, bottom-left. The parameters arrive as topRight, topLeft, bottomLeft,
            // bottomRight, so they are reordered here; passing them straight through would mirror
            // the corners.
            drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
            return drawable;
        }

        public static GradientDrawable SimpleRoundedBackground(Context context, int[] colors, int radius, GradientDrawable.Orientation orientation) {
            return RoundedBackground(context, colors, radius, radius, radius, radius, orientation);
        }
    }

    public static class DensityTools {
        public static int convertDpToPixel(Context context, float dp) {
            // Multiplies by the screen density and rounds: 8 dp at density 2.75 is 22 px, and 3 dp
            // at density 1.5 is 4.5, rounded to 5.
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }

    public static class ImageReduction {
        private static final int maxSize = 1024;

        //writes a JPEG copy no larger than maxSize on either side beside the file and gives its path
        public static String compressImage(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side divided by it is at most 1024. A
            // 4000x3000 photo tries 4000, then 2000, then 1000, so it decodes at one quarter,
            // about 1000x750. If the file can't be read, the bounds stay -1, the loop never runs,
            // and the full decode below returns null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // When nothing can be decoded, the caller gets its own path back unchanged.
            if (bitmap == null) return path;
            // The copy goes in the source's directory under a time-stamped name, and the source
            // file is kept.
            File out = new File(new File(path).getParentFile(), "reduced_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // Always written as JPEG at quality 80, whatever the input format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } catch (IOException e) {
                e.printStackTrace();
                return path;
            }
            return out.getPath();
        }
    }

    /**
     * Two-button dialog: the edit button shows editLabel and calls the OnEditClickListener, the
     * delete button shows deleteLabel and calls the OnDeleteClickListener.
     */
    public static class CustomDialogClass extends Dialog {
        /**
         * The texts are captured here and applied only in onCreate, which runs when the dialog is
         * first shown.
         */
        private final String title, message, editLabel, deleteLabel;
        private OnEditClickListener onEditClickListener;
        private OnDeleteClickListener onDeleteClickListener;

        public CustomDialogClass(Activity activity, String title, String message, String editLabel, String deleteLabel) {
            super(activity);
            this.title = title;
            this.message = message;
            this.editLabel = editLabel;
            this.deleteLabel = deleteLabel;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.w_custom_dialog);
            ((TextView) findViewById(R.id.txt_title)).setText(title);
            ((TextView) findViewById(R.id.txt_message)).setText(message);
            Button edit = findViewById(R.id.btn_edit);
            edit.setText(editLabel);
            // Each listener is looked up at click time, so it may be set after construction but
            // must be set before its button is pressed. Neither handler dismisses the dialog, so a
            // listener that wants it closed has to close it.
            edit.setOnClickListener(view -> onEditClickListener.onClick());
            Button delete = findViewById(R.id.btn_delete);
            delete.setText(deleteLabel);
            delete.setOnClickListener(view -> onDeleteClickListener.onClick());
        }

        public void OnEditClickListener(OnEditClickListener onEditClickListener) {
            this.onEditClickListener = onEditClickListener;
        }

        public void OnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
            this.onDeleteClickListener = onDeleteClickListener;
        }

        public interface OnEditClickListener {
            void onClick();
        }

        public interface OnDeleteClickListener {
            void onClick();
        }
    }
}
