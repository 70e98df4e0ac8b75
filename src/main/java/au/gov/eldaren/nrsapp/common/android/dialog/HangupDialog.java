package au.gov.eldaren.nrsapp.common.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.interfaces.IChatControl;

/**
 * Asks the user to confirm ending the call. Hang up ends it through the IChatControl that opened
 * the dialog; Cancel only closes the dialog.
 */
public class HangupDialog extends Dialog {

    private final IChatControl chatControl;

    public HangupDialog(Context context, int theme) {
        super(context, theme);
        chatControl = (IChatControl) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hangup);

        findViewById(R.id.hangup_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                chatControl.hangup();
            }
        });
        findViewById(R.id.hangup_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
