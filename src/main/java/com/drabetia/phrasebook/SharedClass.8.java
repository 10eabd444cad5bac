package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {
    public static int dialog_show_count=SharedClass.defaultDialogShowCount;
    public static int session_timeout=SharedClass.default_session_timeout;
    public static int socket_timeout=SharedClass.default_socket_timeout;

    public static String extra_path;
    public static String voice_type="m";
    public static Context mContext;

    public static void setTint(final Context context, final ImageView iv, final int resource,int tint_resource, final int normal_color, final int click_color, final boolean enable_tint)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A fresh mutated copy of the constant state lets the color filter below change
                // only this view's drawable, not others loaded from the same resource.
                iv.setImageDrawable(ContextCompat.getDrawable(context, resource).getConstantState().newDrawable().mutate());
                if(enable_tint) {
                    iv.setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                    iv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // DOWN, MOVE and every other action show the click color, and only UP
                            // or CANCEL restore the normal color. Returning false leaves the event
                            // unconsumed, so click listeners still fire.
                            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ((ImageView) v).clearColorFilter();
                                ((ImageView) v).setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                            } else {
                                ((ImageView) v).clearColorFilter();
                                ((ImageView) v).setColorFilter(context.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                            }
                            return false;
                        }
                    });
                    // Touches on the parent are forwarded so the icon shows its pressed tint
                    ((View)iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            iv.dispatchTouchEvent(event);
                            return false;
                        }
                    });
                }else{
                    iv.clearColorFilter();
                    // Without a mode, ImageView applies this filter with SRC_ATOP.
                    iv.setColorFilter(context.getResources().getColor(normal_color));
                }
            } else {
                Drawable tempDrawable = null;
                try{
                    tempDrawable = ContextCompat.getDrawable(context, resource);
                }catch (Exception ex){
                    // If ContextCompat throws, the drawable is loaded through AppCompat's drawable
                    // manager instead.
                    tempDrawable = AppCompatDrawableManager.get().getDrawable(context, resource);
                }
                if(tempDrawable!=null)
                {
                    tempDrawable = tempDrawable.getConstantState().newDrawable().mutate();
                    try {
                        // The cast throws for drawables that are not bitmaps. The catch below then
                        // keeps the unscaled copy.
                        Bitmap sourceBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
                        float iw = context.getResources().getDimension(R.dimen.native_ads_icon_size2);
                        // When either side exceeds the icon size, the width becomes the icon size
                        // and the height keeps the aspect ratio. For example, a size of 48 and an
                        // intrinsic 96x120 give a ratio of 0.5 and a 48x60 bitmap.
                        if (tempDrawable.getIntrinsicWidth() > context.getResources().getDimension(R.dimen.native_ads_icon_size2) || tempDrawable.getIntrinsicHeight() > context.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                            float ratio = ((float) (1.0 * iw)) / ((float) tempDrawable.getIntrinsicWidth());
                            float background_height = Math.round(tempDrawable.getIntrinsicHeight() * ratio);
                            // Passing false disables filtering, so the scaled pixels are not
                            // smoothed.
                            Bitmap convertedBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) iw, (int) background_height, false);
                            Drawable convertedDrawable = new BitmapDrawable(context.getResources(), convertedBitmap);
                            tempDrawable = convertedDrawable;
                        }
                    }catch (Exception ignored){

                    }
                    Drawable rdrawable = tempDrawable;

                    if(rdrawable!=null) {
                        Drawable wrappeddrawable = DrawableCompat.wrap(rdrawable);
                        if(enable_tint){
                            // Before Lollipop, no touch listeners are installed. Pressed colors
                            // come only from this color state list, and click_color is not used.
                            DrawableCompat.setTintList(wrappeddrawable, context.getResources().getColorStateList(tint_resource));
                        }else{
                            DrawableCompat.setTint(wrappeddrawable, context.getResources().getColor(normal_color));
                        }
                        iv.setImageDrawable(wrappeddrawable);
                    }else{
                        iv.setImageResource(resource);
                    }
                }else{
                    iv.setImageResource(resource);
                }
            }
        }catch (Exception ex3){
            // Any failure in either branch falls back to the plain, untinted resource.
            iv.setImageResource(resource);
        }
    }

    /**
     * Unlike the resource overload, this has no outer catch. On Lollipop and later the given
     * drawable is set as is, and before Lollipop its constant state is copied, so exceptions reach
     * the caller.
     */
    public static void setTint(final Context context, final ImageView iv, final Drawable rdrawable, final int tint_resource, final int normal_color,final int click_color,final boolean enable_tint)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setImageDrawable(rdrawable);
            if(enable_tint) {
                iv.setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                iv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                        } else {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(context.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                        }
                        return false;
                    }
                });
                ((View)iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }else{
                iv.clearColorFilter();
                iv.setColorFilter(context.getResources().getColor(normal_color));
            }
        } else {
            Drawable tempDrawable = rdrawable.getConstantState().newDrawable().mutate();
            try {
                Bitmap sourceBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
                float iw = context.getResources().getDimension(R.dimen.native_ads_icon_size2);
                if (tempDrawable.getIntrinsicWidth() > context.getResources().getDimension(R.dimen.native_ads_icon_size2) || tempDrawable.getIntrinsicHeight() > context.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                    float ratio = ((float) (1.0 * iw)) / ((float) tempDrawable.getIntrinsicWidth());
                    float background_height = Math.round(tempDrawable.getIntrinsicHeight() * ratio);
                    Bitmap convertedBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) iw, (int) background_height, false);
                    Drawable convertedDrawable = new BitmapDrawable(context.getResources(), convertedBitmap);
                    tempDrawable = convertedDrawable;
                }
            }catch (Exception ignored){

            }
            if(tempDrawable!=null) {
                Drawable wrappeddrawable = DrawableCompat.wrap(tempDrawable);
                if(enable_tint){
                    DrawableCompat.setTintList(wrappeddrawable, context.getResources().getColorStateList(tint_resource));
                }else{
                    DrawableCompat.setTint(wrappeddrawable, context.getResources().getColor(normal_color));
                }
                iv.setImageDrawable(wrappeddrawable);
            }
        }
    }

    /**
     * Draws a bitmap inside a rounded rectangle inset by a margin, with a dark oval vignette. The
     * bitmap is drawn at its own size from the origin, and CLAMP repeats the edge pixels beyond
     * it.
     */
    static class StreamDrawable extends Drawable {

        private final Paint mPaint;
        private final RectF mRect = new RectF();
        private final BitmapShader mBitmapShader;
        private final float mCornerRadius;
        private final int mMargin;

        private static final boolean USE_VIGNETTE = true;

        StreamDrawable(final Bitmap bitmap, final float cornerRadius, final int margin) {
            mCornerRadius = cornerRadius;

            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mBitmapShader);

            mMargin = margin;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // Until the first bounds change, the rectangle is empty and the paint holds only the
            // bitmap shader.
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height()
                    - mMargin);

            if (USE_VIGNETTE) {
                // The center y is divided by 0.7 because the 0.7 vertical scale applied below maps
                // it back to the true center. For a 200x100 rect, the gradient center (100, 71.4)
                // lands on (100, 50), with radii of 130 across and 91 down. The vignette stays
                // clear to 70% of the radius, then fades to black at alpha 0x7f.
                final RadialGradient vignette = new RadialGradient(
                        mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX()
                        * 1.3f, new int[] {
                        0, 0, 0x7f000000
                },
                        new float[] {
                                0.0f, 0.7f, 1.0f
                        }, Shader.TileMode.CLAMP);

                final Matrix oval = new Matrix();
                oval.setScale(1.0f, 0.7f);
                vignette.setLocalMatrix(oval);

                // A new ComposeShader is built on every bounds change, and SRC_OVER paints the
                // vignette on top of the bitmap.
                mPaint.setShader(new ComposeShader(mBitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Rounded corners and the semi-transparent vignette leave partly transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }

    public static void shareItem(Activity context, String content_title, String content_text){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, content_text+"\n"+getShareLink2(context));
        share.putExtra(Intent.EXTRA_SUBJECT, content_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.putExtra(Intent.EXTRA_STREAM, getIconFile(context));
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
    }

    /**
     * Returns false until a value has been stored.
     */
    public static boolean getShowCard(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean show_card=prefs.getBoolean("show_card", false);
        return show_card;
    }

    public static void setShowCard(Context context,boolean show_card){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor_uid = prefs.edit();
        editor_uid.putBoolean("show_card", show_card);
        // commit writes synchronously on the calling thread.
        editor_uid.commit();
    }

    /**
     * extra_path must be set before this runs, because the File is built outside the try. Only
     * files ending in _2.wav or _3.wav are removed, subdirectories are not entered, and failed
     * deletes are ignored.
     */
    public static void clearAllProcessedSoundFiles(){
        File directory = new File(extra_path);
        try {
            if (directory.exists() && directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (!file.isFile() || !file.exists()) continue;
                    if (file.getName().endsWith("_2.wav")) {
                        file.delete();
                    }
                    if (file.getName().endsWith("_3.wav")) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex2){
            appendLog(ex2);
        }
    }

    public static void clearAllSoundFiles(String PATH){
        try {
            File directory = new File(PATH);
            if (directory.exists() && directory.isDirectory()) {
                // If listFiles returns null, the resulting exception is caught and logged.
                for (File file : directory.listFiles()) {
                    if (!file.isFile() || !file.exists()) continue;
                    if (file.getName().endsWith(".wav")) {
                        file.delete();
                    }
                }
            }
        }catch (Exception ex2){
            appendLog(ex2);
        }
    }

    /**
     * Every regular file in the folder is deleted, whatever its extension. Subdirectories are left
     * in place.
     */
    public static void clearAllSoundFiles2(String PATH){
        File directory = new File(PATH);
        try {
            if (directory.exists() && directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (!file.isFile() || !file.exists()) continue;
                    file.delete();
                }
            }
        } catch (Exception ex2){
            appendLog(ex2);
        }
    }

    public static boolean hasGender(String language_code){
        //de and ja
        boolean has_gender=false;
        // Matching is exact and case-sensitive, so a regional code such as de_DE returns false,
        // and a null code throws.
        if(language_code.equals("de")){
            has_gender=true;
        }else if(language_code.equals("ja")){
            has_gender=true;
        }else{
            has_gender=false;
        }
        return has_gender;
    }

    public static boolean hasGenderVoice(String language_code){
        boolean has_gender=false;
        // English matches both the plain code and en_US, while Chinese is matched by script code.
        if(language_code.equals("en_US") || language_code.equals("en")){
            has_gender=true;
        }else if(language_code.equals("de")){
            has_gender=true;
        }else if(language_code.equals("fr")){
            has_gender=true;
        }else if(language_code.equals("it")){
            has_gender=true;
        }else if(language_code.equals("ja")){
            has_gender=true;
        }else if(language_code.equals("zh_Hans")){
            has_gender=true;
        }else if(language_code.equals("zh_Hant")){
            has_gender=true;
        }else{
            has_gender=false;
        }
        return has_gender;
    }

    /**
     * The value is persisted first and then mirrored into the static field. That field reads "m"
     * until this is called.
     */
    public static void setVoiceType(Context mContext,String voice_type){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor2 = prefs.edit();
        editor2.putString("voice_type", voice_type);
        editor2.commit();
        SharedClass.voice_type=voice_type;
    }

    public static void setContext(Context context){
        mContext=context;
    }

    /**
     * Returns the HTTP status code, or -1 for an empty URL or any exception, including timeouts
     * and malformed URLs. Only the status line is used, and the body is never read.
     */
    public static int testSoundLink(String url){
        int code=-1;

        if(url.length()==0) return code;

        // The prefix check is case-sensitive, so a URL starting with HTTPS goes through the plain
        // branch.
        if(url.startsWith("https")) {
            try {
                HttpsURLConnection connection = (HttpsURLConnection)
                        new URL(url).openConnection();
                connection.setReadTimeout(session_timeout);
                connection.setConnectTimeout(socket_timeout);
                // The agent is "Mozilla/5.0 " followed by http.agent from its first "(" onward, so
                // "X (Y)" becomes "Mozilla/5.0 (Y)". If the property is null or has no "(", this
                // throws and -1 is returned.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                connection.setRequestMethod("GET");
                connection.connect();

                code = connection.getResponseCode();
                connection.disconnect();

            } catch (Exception e1) {
                appendLog(e1);
                return code;
            }
        }else{
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(url).openConnection();
                connection.setReadTimeout(session_timeout);
                connection.setConnectTimeout(socket_timeout);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                connection.setRequestMethod("GET");
                connection.connect();

                code = connection.getResponseCode();
                connection.disconnect();

            } catch (Exception e1) {
                appendLog(e1);
                return code;
            }
        }
        return code;
    }

    /**
     * Each call decrements and persists the count while it is positive. At 0 the field becomes -1
     * only in memory, so the stored value stays 0. For example, 2, 1 and 0 are stored, then the
     * field drops to -1.
     */
    public static void updateDialogShowCount(Context context){
        if(dialog_show_count>0) {
            dialog_show_count = dialog_show_count - 1;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor_dialog_show_count = prefs.edit();
            editor_dialog_show_count.putInt("dialog_show_count", dialog_show_count);
            editor_dialog_show_count.commit();
        }else{
            dialog_show_count=-1;
        }
    }

    /**
     * The message is discarded.
     */
    public static void appendLog(String s){

    }
}
