/*
 * Builds and shows the app's standard dialogs: confirmations, warnings, text input, list and
 * single-choice pickers, connection errors, and date, time and country pickers. Most `show*`
 * methods create and show the dialog at once, and the Activity-based ones skip showing when the
 * activity is finishing. `showSimpleListDialog`, the date and time pickers and the country picker
 * return their dialog unshown, so the caller must show it. `showConnectionError` chooses a message
 * from the exception and passes it to `showAlert`. Button taps are reported through
 * `ActionButtonListener` or `SingleResultCallback` lambdas.
 */
package io.jibble.core.jibbleframework.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.jibble.core.jibbleframework.R;
import io.jibble.core.jibbleframework.generic.SingleResultCallback;

import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;

import java.net.UnknownHostException;
import java.util.Calendar;

public class AlertDialogHelper {


    /**
     * Not cancelable, so back or an outside tap cannot close it and the user must tap one of the
     * buttons. The positive lambda only calls its listener, and the dialog's default button
     * handling closes it. The negative lambda calls its listener and then cancels explicitly.
     */
    public static void showAlertWithTwoButtons(final Activity context, String title, String message, String positiveText, String negativeText, final ActionButtonListener positiveButtonActionListener, final ActionButtonListener negativeButtonActionListener) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(positiveText, (dialog, which) -> positiveButtonActionListener.tapped());
        alertDialog.setNegativeButton(negativeText, (dialog, whichButton) -> {
            negativeButtonActionListener.tapped();
            dialog.cancel();
        });

        final Dialog dialog = alertDialog.create();
        // When the activity is finishing, the dialog is created but never shown and is then simply
        // dropped.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Returns the dialog without showing it. The custom title's padding is in raw pixels, and
     * `setTextSize(22)` is in sp. Tapping an item calls `onItemClickListener` with the item's
     * index.
     */
    public static Dialog showSimpleListDialog(final Activity context, String title, CharSequence[] items,
                                              DialogInterface.OnClickListener onItemClickListener) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(60, 20, 0, 0);
        titleView.setTextSize(22);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        dialog.setCustomTitle(titleView).setItems(items, onItemClickListener);
        return dialog.create();
    }

    public static void showSimpleWarningDialog(final Activity context, String title, String message, String buttonText) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(buttonText, null);

        final Dialog dialog = alertDialog.create();
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Single-choice list with `selected` pre-checked; -1 checks nothing. A tap reports the tapped
     * index and closes the dialog at once, with no confirm button. It takes any `Context` and
     * shows without an `isFinishing` check.
     */
    public static void showSummaryWeekSwitcherOptionsDialog(final Context context, String[] options, int selected, final SingleResultCallback<Integer> itemClickCallback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_summary_option_title)
                .setSingleChoiceItems(options, selected, (dialog, which) -> {
                    itemClickCallback.done(which);
                    dialog.dismiss();
                }).show();
    }

    /**
     * The positive button has no listener, so it only closes the dialog. The typed text reaches
     * `textCallback` only when the negative button is tapped.
     */
    public static void showTextAlertWithActionButton(final Context context, String message, String positiveText, String negativeText, final SingleResultCallback<String> textCallback) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(positiveText, null);

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextColor(Color.BLACK);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16dp side margins are converted to pixels, so the field is inset equally on both sides
        // at any screen density.
        params.leftMargin = DimensionHelper.dpToPixels(16, context);
        params.rightMargin = DimensionHelper.dpToPixels(16, context);
        input.setLayoutParams(params);
        container.addView(input);
        alertDialog.setView(container);

        alertDialog.setNegativeButton(negativeText, (dialog, whichButton) -> {
            textCallback.done(input.getText().toString());
            dialog.cancel();
        });

        final Dialog dialog = alertDialog.create();
        // Shown unconditionally, because a plain `Context` has no `isFinishing` to check.
        dialog.show();
    }

    /**
     * A null activity returns silently. Checks run in order: host lookup failures first, then
     * messages mentioning "i/o", then the exception's own localized message as a fallback.
     */
    public static void showConnectionError(final Activity context, Exception iOException) {
        if (context == null) {
            return;
        }

        // The second test matches any exception whose fully qualified class name contains
        // "GaiException", so that type needs no direct reference here.
        if (iOException instanceof UnknownHostException || iOException.getClass().getName().contains("GaiException")) {
            showAlert(context, context.getString(R.string.dialog_connection_error_msg), context.getString(R.string.dialog_ok_text));
        } else if ((iOException.getMessage() != null && iOException.getMessage().contains("i/o"))
                || (iOException.getLocalizedMessage() != null && iOException.getLocalizedMessage().contains("i/o"))) {
            showAlert(context, context.getString(R.string.io_failure_exception_message), context.getString(R.string.dialog_ok_text));
        } else {
            showAlert(context, iOException.getLocalizedMessage(), context.getString(R.string.dialog_ok_text));
        }

    }

    /**
     * Starts on today's date. `Calendar.MONTH` is zero-based, which is what `DatePickerDialog`
     * expects. The max date is the current time, so future days can't be picked. The dialog is
     * returned unshown.
     */
    public static DatePickerDialog showDatePickerDialog(final Activity context, OnDateSetListener onDateSetListener) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(context, onDateSetListener, year, month, day);
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePicker;
    }

    /**
     * Opens at the current hour and minute in 24-hour mode (`true`). The dialog is returned
     * unshown.
     */
    public static TimePickerDialog showTimePickerDialog(final Activity context, OnTimeSetListener onTimeSetListener) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(context, onTimeSetListener, hour, minute, true);
    }

    /**
     * The positive button runs `callbackActionListener` and the negative button runs
     * `buttonListener`; each then cancels the dialog. Not cancelable by back or an outside tap.
     */
    public static void showAlertWithActionButton(final Activity context, String message, String positiveText, String negativeText, final ActionButtonListener buttonListener, final ActionButtonListener callbackActionListener) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(positiveText, (dialog, whichButton) -> {
            callbackActionListener.tapped();
            dialog.cancel();
        });

        alertDialog.setNegativeButton(negativeText, (dialog, whichButton) -> {
            buttonListener.tapped();
            dialog.cancel();
        });
        final Dialog dialog = alertDialog.create();
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The positive button has no listener and only closes the dialog, so only a negative tap is
     * reported, through `buttonListener`.
     */
    public static void showAlertWithActionButton(final Activity context, String message, String positiveText, String negativeText, final ActionButtonListener buttonListener) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(positiveText, null);

        alertDialog.setNegativeButton(negativeText, (dialog, whichButton) -> {
            buttonListener.tapped();
            dialog.cancel();
        });
        final Dialog dialog = alertDialog.create();
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Cancelable, and the single button just dismisses, so the user's choice is never reported.
     */
    public static void showAlert(final Activity context, String message, String buttonText) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(buttonText, (dialog, whichButton) -> dialog.dismiss());

        final Dialog dialog = alertDialog.create();
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Callback with no arguments, run on the main thread when its button is tapped.
     */
    public interface ActionButtonListener {
        void tapped();
    }

    /**
     * Only builds the picker; the caller must show it. `listener` receives the chosen country.
     */
    public static CountryPicker showCountryPickerDialog(Context context, OnCountryPickerListener listener) {
        return new CountryPicker.Builder().with(context).listener(listener).build();
    }
}
