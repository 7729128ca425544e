/*
 * Builds a demonstration screen by appending widgets, one after another, to a single LinearLayout
 * taken from the inflated layout. onCreate has to inflate the layout and look up mainContent
 * before the four demo methods run, because each of them adds its views to that container. Form
 * items are kept in fields, and the remark string is shared state between the popup dialog and its
 * save callback. The network demos show a loading indicator before starting an asynchronous call
 * and hide it again inside the callbacks that receive the outcome.
 */
package com.leaf.common.sample;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.R;
import com.leaf.common.uiobject.ButtonFormItem;
import com.leaf.common.uiobject.CheckBoxFormItem;
import com.leaf.common.uiobject.CommonTextAndThumbnailView;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextDialog;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;
import com.leaf.common.view.MyActivity;
import com.leaf.common.view.MyImageView;

import java.io.File;
import java.util.Date;

public class SampleFunctionActivity extends MyActivity {

    /**
     * Every demo section appends its views to this container, so it stays null until onCreate
     * looks it up.
     */
    private LinearLayout mainContent;

    private EditTextFormItem nameFormItem, passwordFormItem, quantityFormItem, phoneFormItem;
    private CheckBoxFormItem checkBoxFormItem;
    private DateFormItem dateFormItem, dateTimeFormItem;
    private SpinnerFormItem spinnerFormItem;
    private ButtonFormItem remarkBtnFormItem, submitBtnFormItem;
    /**
     * Starts empty and becomes the initial text of the remark popup; each save from that popup
     * replaces it, so reopening the popup shows the last saved value.
     */
    private String remark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linearlayout);
        // The lookup has to come after setContentView, because before that call the activity has
        // no views for findViewById to find.
        mainContent = (LinearLayout) findViewById(R.id.mainContent);

        // for each demo, you can easily just copy out the content in the method, and delete __addDarkGrayTitleTextView methods
        // so you can easily remove unused demo
        form_demo();
        // Each demo appends to the same container, so the order of these calls sets the order of
        // the sections on screen.
        ui_demo();
        date_demo();
        network_demo();

    }

    /**
     * Each form item follows the same steps: construct it against mainContent, adjust its input
     * mode, text or listener, then add the view returned by toView(). Without that final addView
     * the item is never shown.
     */
    private void form_demo(){
        __addDarkGrayTitleTextView(mainContent, "form_demo()");

        nameFormItem = new EditTextFormItem(ctx, mainContent, "Name", "Small description text", "default value here");
        nameFormItem.getEditText();
        mainContent.addView(nameFormItem.toView());

        passwordFormItem = new EditTextFormItem(ctx, mainContent, "Password", "", "");
        passwordFormItem.setPasswordInput();
        mainContent.addView(passwordFormItem.toView());

        quantityFormItem = new EditTextFormItem(ctx, mainContent, "Quantity", "", "1");
        quantityFormItem.setIntegerInput();
        quantityFormItem.setRightText("pcs");
        mainContent.addView(quantityFormItem.toView());

        phoneFormItem = new EditTextFormItem(ctx, mainContent, "Phone Number", "Will show numeric keyboard", "");
        phoneFormItem.setPhoneInput();
        mainContent.addView(phoneFormItem.toView());

        checkBoxFormItem = new CheckBoxFormItem(ctx, mainContent, "Tick To Agree", "", false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        checkBoxFormItem.getCheckBox();
        mainContent.addView(checkBoxFormItem.toView());

        // The value is given as text in year-month-day form; the booking item below passes a time
        // as well and an extra true argument.
        dateFormItem = new DateFormItem(ctx, mainContent, "Date of Birth", "", "2000-02-05");

        dateFormItem.setOnDateChangeListener(new DateFormItem.OnDateChangeListener() {
            @Override
            public void OnDateChanged(Date newDate) {
            }
        });
        mainContent.addView(dateFormItem.toView());

        dateTimeFormItem = new DateFormItem(ctx, mainContent, "Booking Time", "Select time as well", "2000-02-05 09:30:00", true);
        dateTimeFormItem.setOnDateChangeListener(new DateFormItem.OnDateChangeListener() {
            @Override
            public void OnDateChanged(Date newDate) {
            }
        });
        mainContent.addView(dateTimeFormItem.toView());


        String[] array = new String[]{"Category1", "Category2", "Category3"};
        // The last argument is one of the entries in the array, here the second of the three.
        spinnerFormItem = new SpinnerFormItem(ctx, mainContent, "Category Dropdown", "", array, "Category2");
        spinnerFormItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // your code here
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // your code here
            }
        });
        mainContent.addView(spinnerFormItem.toView());


        remarkBtnFormItem = new ButtonFormItem(ctx, mainContent, "Edit Remark In Popup");
        Button remarkBtn = remarkBtnFormItem.getButton();
        remarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the current remark, and onSave writes the edited text back
                // into the field, so the next click starts from the saved value.
                new EditTextDialog(ctx, "Remark", remark, new EditTextDialog.OnSave() {
                    @Override
                    public void onSave(String r) {
                        remark = r;
                    }
                });
            }
        });
        mainContent.addView(remarkBtnFormItem.toView());

        submitBtnFormItem = new ButtonFormItem(ctx, mainContent, "Submit");
        Button submitBtn = submitBtnFormItem.getButton();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mainContent.addView(submitBtnFormItem.toView());

    }

    /**
     * Shows two thumbnail rows configured in different ways, a confirmation popup, partly styled
     * text and two 50dp images, all appended in that order.
     */
    private void ui_demo(){

        __addDarkGrayTitleTextView(mainContent, "ui_demo()");

        CommonTextAndThumbnailView textAndThumbnailView = new CommonTextAndThumbnailView(ctx, mainContent);
        // Three separate strings are passed; the third contains a newline, which gives it an extra
        // line.
        textAndThumbnailView.setText("2 of more lines of text", "Left blue","No Icon\nCan add more line like this");
        textAndThumbnailView.showLeftMarker(true);
        textAndThumbnailView.hideLeftImageView();
        textAndThumbnailView.setTopRightMiniText("mini text");
        mainContent.addView(textAndThumbnailView.toView()); // you need to add this to main content through add view

        CommonTextAndThumbnailView centerTextThumbnailView = new CommonTextAndThumbnailView(ctx, mainContent);
        centerTextThumbnailView.setCenterText("Vertically Center Text. With left and right icons.");
        // The left and right image views both load the same drawable resource.
        centerTextThumbnailView.getLeftImageView().setupResourcePhoto(R.drawable.icon_save);
        centerTextThumbnailView.getRightImageView().setupResourcePhoto(R.drawable.icon_save);
        mainContent.addView(centerTextThumbnailView.toView()); // you need to add this to main content through add view

        __addCenterTextView(mainContent, "Center Text View (for simple description)");

        Button confirmButton = new Button(ctx);
        confirmButton.setText("Show Confirm Popup");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt takes one listener for the "Yes" button and one for "No"; each
                // listener opens a message box that names the button that was clicked.
                LeafUI.showPrompt(ctx, "Confirmation", "Confirm submit?", "Yes", "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LeafUI.showMessageBox(ctx, "Title", "Yes Clicked", null);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LeafUI.showMessageBox(ctx, "Title", "No Clicked", null);
                    }
                });
            }
        });
        mainContent.addView(confirmButton);

        TextView textView = new TextView(ctx);
        textView.setText("Make me bold. Make me smaller by 20%. Make me red. Make me strikethrough.");
        // Each phrase passed to these styling calls is copied word for word from the text set
        // above, so keep both in step when editing the sentence.
        LeafUI.textviewMakeBold(textView, "Make me bold.");
        LeafUI.textviewSetColor(textView, "Make me red.", Color.RED);
        // A factor of 0.8f matches the "smaller by 20%" wording, since 1 − 0.2 = 0.8.
        LeafUI.textviewSetRelativeSize(textView, "Make me smaller by 20%.", 0.8f);
        LeafUI.textviewMakeStrikethrough(textView, "Make me strikethrough.");
        mainContent.addView(textView);

        // The 50dp size is converted to pixels once and then used for the width and height of both
        // image views and as the requested decode size.
        int iconSize = LeafUI.convertDpToPx(ctx, 50);
        ImageView imageView = new ImageView(ctx);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        imageView.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_share, iconSize, iconSize));
        mainContent.addView(imageView);

        MyImageView myimgView = new MyImageView(ctx);
        myimgView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        // Passes an image address, 0, and a file named test001.jpg in the public Downloads
        // directory.
        myimgView.setupUrlPhoto_LocalOnly("http://cloud.demo-vendor.example/web/images/ic_launcher.png", 0, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "test001.jpg"));
        mainContent.addView(myimgView);

    }

    /**
     * Formats one Date with each of several shared LeafUtility formatters, then shows the current
     * epoch-second count.
     */
    private void date_demo(){

        __addDarkGrayTitleTextView(mainContent, "date_demo()");

        // Captured once so that every format line shows the same instant.
        Date currentDate = new Date();

        String s = LeafUtility.dateformatter_nicedate_withday.format(currentDate);
        __addCenterTextView(mainContent, "Nice Date With Day Format\n" + s);

        s = LeafUtility.dateformatter_nicedatetime.format(currentDate);
        __addCenterTextView(mainContent, "Nice Date Time Format\n" + s);

        s = LeafUtility.dateformatter_nicedatetimesecond_withday.format(currentDate);
        __addCenterTextView(mainContent, "Nice Date Time Second With Day Format\n" + s);

        s = LeafUtility.dateformatter_nicemonthyear.format(currentDate);
        __addCenterTextView(mainContent, "Nice Month Year Format\n" + s);

        s = LeafUtility.dateformatter_sqldatetime.format(currentDate);
        __addCenterTextView(mainContent, "Sql date time Format\n" + s);

        // epoch second is the timestamp which begin at 1970 1st jan.

        long epochSecond = LeafUtility.getEpochSeconds();
        // Epoch seconds are read separately from currentDate, so this value can differ slightly
        // from the formatted lines.
        __addCenterTextView(mainContent, "Epoch second\n" + epochSecond);

    }

    /**
     * Adds two buttons: one posts a request and shows the response text, the other downloads an
     * image to a file and then deletes that file.
     */
    private void network_demo(){
        __addDarkGrayTitleTextView(mainContent, "network_demo()");

        Button bt = new Button(ctx);
        bt.setText("Load html source of demo-vendor.example");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLeafHtmlSource();
            }
        });
        mainContent.addView(bt);

        Button fileDownloadBt = new Button(ctx);
        fileDownloadBt.setText("Download Photo Asynchrously");
        fileDownloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The process to use download file asynchronously

                File downloadToFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "test002.jpg");
                // Both the success and error runnables call __hideLoadingIndicator, so the
                // indicator is cleared whichever way the download ends.
                __showLoadingIndicator(false);
                Runnable _successRunnable = new Runnable() {
                    @Override
                    public void run() {
                        __hideLoadingIndicator();
                        LeafUtility.toast(ctx, "Success!!!!! Deleting downloaded file..");
                        // Removing the file after a successful download means each tap writes
                        // test002.jpg again from nothing.
                        downloadToFile.delete();
                    }
                };
                Runnable _errRunnable = new Runnable() {
                    @Override
                    public void run() {
                        __hideLoadingIndicator();
                        LeafUtility.toast(ctx, "Error!!!!!");
                    }
                };

                // Arguments, in order: context, source address, target file, null, then the
                // runnables for success and for error.
                LeafHttp.downloadFileAsync(ctx, "https://cloud.demo-vendor.example/web/images/ic_launcher.png", downloadToFile, null, _successRunnable, _errRunnable);
            }
        });
        mainContent.addView(fileDownloadBt);

    }

    /**
     * Posts the body "abc=1" asynchronously, then shows either a retry button or the returned
     * text, depending on the response.
     */
    private void loadLeafHtmlSource(){
        // Shown before the request starts; processResponse hides it, unless the activity has
        // already finished.
        __showLoadingIndicator(false);
        LeafHttp.postAsync(ctx, "http://demo-vendor.example", "abc=1", new LeafHttp.PostResponse() {
            @Override
            public void processResponse(String response) {
                // The response can arrive after the activity has closed; returning here means no
                // dialog or button is shown on a finished screen.
                if( finished ) return; // activity got finished, not processResponse anymore

                __hideLoadingIndicator();

                // A response equal to "-99" shows a retry button instead of the text.
                if( response.equals("-99") ){
                    // -99: show a button to retry
                    __showCenterButton(new Runnable() {
                        @Override
                        public void run() {
                            // A click starts a new request through this same method, so the
                            // indicator and response handling repeat for every retry.
                            loadLeafHtmlSource(); // set it click to reload again
                        }
                    });
                }else{
                    // Any other response is shown unchanged as the message box body.
                    LeafUI.showMessageBox(ctx, "html source", response, null);
                }


            }
        });
    }

}
