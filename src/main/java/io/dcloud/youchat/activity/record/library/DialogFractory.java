package io.dcloud.youchat.activity.record.library;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.dcloud.youchat.R;

/**
 * Small dialog helpers for the record screen.
 */
public class DialogFractory {

    /**
     * Shows message with a single "确定" button. The button runs listener (if any) and then
     * dismisses the dialog.
     */
    public static void showSingleButtonDialog(Context context, String message, final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        Button button = (Button) view.findViewById(R.id.dialog_button);
        messageView.setText(message);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
