package com.leaf.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static UI helpers: dialogs, sizes, view lookups, text spans and bitmap decoding.
 */
public class LeafUI {

//  Dialogs

    public interface PromptInputTextCallback {
        public void getText(String text);
    }

    public static void showMessageBox(Context ctx, int titleResId, int msgResId, DialogInterface.OnClickListener listener) {
        showMessageBox(ctx, ctx.getString(titleResId), ctx.getString(msgResId), listener, true);
    }
    public static void showMessageBox(Context ctx, int titleResId, int msgResId, DialogInterface.OnClickListener listener, boolean cancelable) {
        showMessageBox(ctx, ctx.getString(titleResId), ctx.getString(msgResId), listener, cancelable);
    }
    public static void showMessageBox(Context ctx, String title, String msg, DialogInterface.OnClickListener listener) {
        showMessageBox(ctx, title, msg, listener, true);
    }
    public static void showMessageBox(Context ctx, String title, String msg, DialogInterface.OnClickListener listener, boolean cancelable) {
        showMessageBox(ctx, title, msg, ctx.getString(R.string.ok), listener, cancelable);
    }
    public static void showMessageBox(Context ctx, String title, String msg, String buttonText, DialogInterface.OnClickListener listener, boolean cancelable) {
        showMessageBox(ctx, title, msg, buttonText, listener, cancelable, false);
    }
    /**
     * One button. A null listener just closes the box. With linkify, web addresses, e-mail
     * addresses and phone numbers in the message become tappable links.
     */
    public static void showMessageBox(Context ctx, String title, String msg, String buttonText, DialogInterface.OnClickListener listener, boolean cancelable, boolean linkify) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(buttonText, listener)
                .setCancelable(cancelable)
                .show();
        if(linkify) Linkify.addLinks((TextView) dialog.findViewById(android.R.id.message), Linkify.ALL);
    }

    public static AlertDialog showPrompt(Context ctx, int titleResId, int msgResId, int yesResId, int noResId, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        return showPrompt(ctx, ctx.getString(titleResId), ctx.getString(msgResId), ctx.getString(yesResId), ctx.getString(noResId), yesListener, noListener);
    }
    public static AlertDialog showPrompt(Context ctx, String title, String msg, String yesText, String noText, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        return showPrompt(ctx, title, msg, yesText, noText, yesListener, noListener, false);
    }
    /**
     * Two buttons, or only the yes button when noText is null. Not cancelable unless asked for, so
     * the user has to pick a button.
     */
    public static AlertDialog showPrompt(Context ctx, String title, String msg, String yesText, String noText, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(yesText, yesListener)
                .setCancelable(cancelable);
        if(noText != null) builder.setNegativeButton(noText, noListener);
        return builder.show();
    }
    /**
     * Three buttons: button1 is the positive, button2 the neutral and button3 the negative one.
     */
    public static AlertDialog showPrompt(Context ctx, String title, String msg, String button1Text, String button2Text, String button3Text, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2, DialogInterface.OnClickListener listener3) {
        return new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button1Text, listener1)
                .setNeutralButton(button2Text, listener2)
                .setNegativeButton(button3Text, listener3)
                .setCancelable(false)
                .show();
    }

    public static void showPromptText(Context ctx, String title, String msg, String defaultText, String okText, String cancelText, PromptInputTextCallback callback, DialogInterface.OnClickListener cancelListener) {
        showPromptText(ctx, title, msg, defaultText, okText, cancelText, callback, cancelListener, true);
    }
    /**
     * Asks for one line of text, prefilled with defaultText. The callback gets the text (possibly
     * empty) only when OK is pressed; cancelling calls cancelListener instead.
     */
    public static void showPromptText(Context ctx, String title, String msg, String defaultText, String okText, String cancelText, final PromptInputTextCallback callback, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        final EditText et = new EditText(ctx);
        et.setText(defaultText);
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setView(et)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.getText(et.getText().toString());
                    }
                })
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Like showPromptText but with only an OK button, which does nothing until some text has been
     * entered.
     */
    public static void showPromptRequiredText(Context ctx, String title, String msg, String defaultText, String okText, final PromptInputTextCallback callback, boolean cancelable) {
        final EditText et = new EditText(ctx);
        et.setText(defaultText);
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setView(et)
                .setPositiveButton(okText, null)
                .setCancelable(cancelable)
                .show();
        // Set after show() so the button exists, and so the dialog no longer closes by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString();
                if(text.trim().length() == 0) return;
                dialog.dismiss();
                callback.getText(text);
            }
        });
    }

    public static void selectDateDialog(Context ctx, Calendar cal, DatePickerDialog.OnDateSetListener listener) {
        new DatePickerDialog(ctx, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void selectTimeDialog(Context ctx, int hourOfDay, int minute, TimePickerDialog.OnTimeSetListener listener) {
        new TimePickerDialog(ctx, listener, hourOfDay, minute, DateFormat.is24HourFormat(ctx)).show();
    }

    /**
     * The make* calls change the window layout, so they are meant to run after show().
     */
    public static void makeDialogFullWidth(Dialog dialog) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public static void makeDialogFullWidthHeight(Context ctx, Dialog dialog) {
        makeDialogFullWidthHeight(ctx, dialog, 0, 0);
    }
    /**
     * The dialog fills the screen less marginPx on the left and right and topPx on the top and
     * bottom.
     */
    public static void makeDialogFullWidthHeight(Context ctx, Dialog dialog, int marginPx, int topPx) {
        dialog.getWindow().setLayout(getScreenWidth(ctx) - 2 * marginPx, getScreenHeight(ctx) - 2 * topPx);
    }
    /**
     * Only the height changes, to the given fraction of the screen height (0.65 = 65%).
     */
    public static void makeDialogHeight(Context ctx, Dialog dialog, double fractionOfScreen) {
        dialog.getWindow().setLayout(dialog.getWindow().getAttributes().width, (int) (getScreenHeight(ctx) * fractionOfScreen));
    }

//  Sizes and layout

    public interface SizeReadyCallback {
        public void sizeReady(View view);
    }

    public static int convertDpToPx(Context ctx, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }
    /**
     * Unlike dp, sp also follows the user's font size setting.
     */
    public static int convertSpToPx(Context ctx, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A tablet is a screen at least 600 dp wide in its narrower direction.
     */
    public static boolean isTablet(Context ctx) {
        return ctx.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Calls back once, at the first layout pass after which the view has a non-zero width. The
     * callback never runs straight away, even when the view already has a size, so callers that
     * call again from sizeReady don't loop.
     */
    public static void onSizeReady(Context ctx, final View view, final SizeReadyCallback callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(view.getWidth() == 0) return;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.sizeReady(view);
            }
        });
    }

    /**
     * All descendants of root (not root itself) that are instances of the class, subclasses
     * included.
     */
    public static ArrayList<View> getViewsByClass(ViewGroup root, Class viewClass) {
        ArrayList<View> views = new ArrayList<View>();
        for(int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if(viewClass.isInstance(child)) views.add(child);
            if(child instanceof ViewGroup) views.addAll(getViewsByClass((ViewGroup) child, viewClass));
        }
        return views;
    }

    /**
     * All descendants of root whose tag, as a string, contains the given text. A view tagged
     * "news_imageview|landscape" is found by both "news_imageview" and "landscape", and a tag of
     * Integer 1 by "1". Being a substring match, "pp1" also finds "pp12".
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        for(int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if(child.getTag() != null && child.getTag().toString().contains(tag)) views.add(child);
            if(child instanceof ViewGroup) views.addAll(getViewsByTag((ViewGroup) child, tag));
        }
        return views;
    }

    public static void removeViewsByTag(ViewGroup root, String tag) {
        for(View v : getViewsByTag(root, tag)) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Press feedback: the view is half transparent while a finger is on it. The touch is not
     * consumed, so the click listener still fires.
     */
    public static void setTransparentOnViewTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
                return false;
            }
        });
    }

    public static void hideSoftKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Shows the keyboard for the view that has focus in the activity, so request focus first.
     */
    public static void showSoftKeyboard(Activity ctx) {
        View focused = ctx.getCurrentFocus();
        if(focused == null) return;
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The colour of a plain colour background, or 0 (transparent) for any other background.
     */
    public static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        if(background instanceof ColorDrawable) return ((ColorDrawable) background).getColor();
        return Color.TRANSPARENT;
    }

//  Text spans. Each one styles the first occurrence of part in the text the TextView already
//  shows, keeping the spans set before, so calls can be combined on the same text.

    public static void textviewMakeBold(TextView tv, String part) {
        textviewSetSpan(tv, part, new StyleSpan(Typeface.BOLD));
    }
    public static void textviewSetColor(TextView tv, String part, int color) {
        textviewSetSpan(tv, part, new ForegroundColorSpan(color));
    }
    public static void textviewSetRelativeSize(TextView tv, String part, float proportion) {
        textviewSetSpan(tv, part, new RelativeSizeSpan(proportion));
    }
    public static void textviewMakeStrikethrough(TextView tv, String part) {
        textviewSetSpan(tv, part, new StrikethroughSpan());
    }
    public static void textviewMakeSuperscript(TextView tv, String part) {
        textviewSetSpan(tv, part, new SuperscriptSpan());
    }
    /**
     * The part gets a link span that calls the listener. Taps only reach it once the caller sets
     * LinkMovementMethod on the TextView.
     */
    public static void textviewMakeClickable(TextView tv, String part, final View.OnClickListener listener) {
        textviewSetSpan(tv, part, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        });
    }
    private static void textviewSetSpan(TextView tv, String part, Object span) {
        SpannableString ss = new SpannableString(tv.getText());
        int start = ss.toString().indexOf(part);
        if(start < 0) return;
        ss.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

//  Images

    /**
     * The decode* calls read the picture at a reduced size that is still at least as big as
     * reqWidth x reqHeight in one direction. sampleAdd makes it that many steps smaller again (an
     * inSampleSize of 2 becomes 2 + sampleAdd), to save memory.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight, 0);
    }
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, int sampleAdd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        setSampleSize(options, reqWidth, reqHeight, sampleAdd);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(path, reqWidth, reqHeight, 0);
    }
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, int sampleAdd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, reqWidth, reqHeight, sampleAdd);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Downloads into memory on the calling thread, so not for the main thread. Returns null when
     * the download fails.
     */
    public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight, int sampleAdd) {
        byte[] data = readUrl(url, null, null);
        if(data == null) return null;
        return decodeSampledBitmapFromBytes(data, reqWidth, reqHeight, sampleAdd);
    }

    /**
     * The picture is kept in getCacheDir()/cachePrefix+filename when cachePrefix is given, else in
     * localFile (a null or empty path means neither, and the url is read straight into memory).
     * A missing file is downloaded first, on the calling thread. When nothing can be decoded, the
     * default resource is returned instead, if defaultResId is set.
     */
    public static Bitmap decodeSampledBitmapFromUrlSaveLocal(Context ctx, String url, String cachePrefix, File localFile, int reqWidth, int reqHeight, int defaultResId, int sampleAdd) {
        File file = localFile;
        if(cachePrefix != null && cachePrefix.length() > 0) file = new File(ctx.getCacheDir(), cachePrefix + LeafUtility.getFilenameFromPath(url));

        Bitmap bmp = null;
        if(file != null && file.getPath().length() > 0) {
            if(file.exists() || LeafHttp.downloadFile(url, file)) bmp = decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, reqHeight, sampleAdd);
        } else {
            bmp = decodeSampledBitmapFromUrl(url, reqWidth, reqHeight, sampleAdd);
        }

        if(bmp == null && defaultResId > 0) bmp = decodeSampledBitmapFromResource(ctx.getResources(), defaultResId, reqWidth, reqHeight, sampleAdd);
        return bmp;
    }

    /**
     * Shows a camera snapshot url in the ImageView, using HTTP basic auth when user is not empty.
     * With repeat it keeps fetching a new snapshot as soon as the last one is shown, until the
     * ImageView's tag is set to "stop". If the url fails, localurl (when given) is used from then
     * on; when that fails too, loading ends.
     */
    public static void loadPhotoWithAuthToImageViewAsync(Context ctx, final String url, final String localurl, final boolean repeat, final String user, final String pass, final ImageView iv, final int reqWidth, final int reqHeight, final int sampleAdd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentUrl = url;
                do {
                    if("stop".equals(iv.getTag())) return;

                    byte[] data = readUrl(currentUrl, user, pass);
                    final Bitmap bmp = (data == null) ? null : decodeSampledBitmapFromBytes(data, reqWidth, reqHeight, sampleAdd);
                    if(bmp == null) {
                        if(localurl == null || localurl.length() == 0 || currentUrl.equals(localurl)) return;
                        currentUrl = localurl;
                        continue;
                    }

                    iv.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!"stop".equals(iv.getTag())) iv.setImageBitmap(bmp);
                        }
                    });
                    if(!repeat) return;
                } while(true);
            }
        }).start();
    }

    /**
     * Reads the whole body of the url into memory. Returns null on any failure.
     */
    private static byte[] readUrl(String url, String user, String pass) {
        try {
            URLConnection conn = new URL(url).openConnection();
            if(user != null && user.length() > 0) {
                String auth = Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP);
                conn.setRequestProperty("Authorization", "Basic " + auth);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch(Exception e) {
            LeafUtility.log("readUrl() failed. url=" + url + " ; e=" + e.toString());
            return null;
        }
    }

    private static Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight, int sampleAdd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setSampleSize(options, reqWidth, reqHeight, sampleAdd);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Picks the smaller of the two size ratios, so the decoded picture still covers the requested
     * size in at least one direction. A requested size of 0 in one direction leaves that direction
     * out.
     */
    private static void setSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int sampleAdd) {
        int inSampleSize = 1;
        if(options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
        }
        options.inSampleSize = inSampleSize + sampleAdd;
        options.inJustDecodeBounds = false;
    }

    /**
     * A copy of the bitmap with a white frame borderPx wide around it.
     */
    public static Bitmap bitmapAddWhiteBorder(Context ctx, Bitmap bmp, int borderPx) {
        Bitmap framed = Bitmap.createBitmap(bmp.getWidth() + 2 * borderPx, bmp.getHeight() + 2 * borderPx, bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderPx, borderPx, null);
        return framed;
    }

    /**
     * The centre square of the bitmap, as wide as its shorter side.
     */
    public static Bitmap bitmapMakeSquare(Bitmap bmp) {
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
    }

    /**
     * Clockwise by degrees.
     */
    public static Bitmap getRotatedBitmap(Bitmap bmp, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Tints the image with the colour. A colour of 0 removes the tint.
     */
    public static void setImageViewColorFilter(ImageView iv, int color) {
        if(color == 0) iv.clearColorFilter();
        else iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Greys the button's image out (true) or restores its colours (false).
     */
    public static void setImageButtonBlackAndWhite(ImageButton btn, boolean blackAndWhite) {
        if(blackAndWhite) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            btn.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            btn.clearColorFilter();
        }
    }

    /**
     * Page dots such as "○ ● ○" for index 1 of 3.
     */
    public static String getBullet(int count, int index) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i++) {
            if(i > 0) sb.append(" ");
            sb.append(i == index ? "\u25CF" : "\u25CB");
        }
        return sb.toString();
    }

    /**
     * Scales the JPEG down so its longer side is at most maxPx (smaller pictures keep their size)
     * and writes it to dst, which may be the same file as src. dst is left alone when src cannot
     * be read.
     */
    public static void resizeJpegPhotoAndResave(File src, File dst, int maxPx) {
        Bitmap bmp = decodeSampledBitmapFromFile(src.getAbsolutePath(), maxPx, maxPx);
        if(bmp == null) return;

        int longer = Math.max(bmp.getWidth(), bmp.getHeight());
        if(longer > maxPx) {
            bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * maxPx / longer, bmp.getHeight() * maxPx / longer, true);
        }

        // saveBitmapToJpegFile does not overwrite, so the old file goes first.
        dst.delete();
        LeafUtility.saveBitmapToJpegFile(bmp, dst, 90);
    }
}
