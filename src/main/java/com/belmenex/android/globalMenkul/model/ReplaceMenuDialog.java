/*
 * Shows a dialog of eleven buttons from the layout, each hidden until setButton gives it text, a
 * background and a callback. Every button shares one click listener, which finds the clicked slot,
 * runs that slot's callback if there is one, and then closes the dialog. The button slots are
 * filled only in onCreate, so reset and setButton must be called after the dialog has been
 * created.
 */
package com.belmenex.android.globalMenkul.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmenex.android.globalMenkul.R;

public class ReplaceMenuDialog extends Dialog {

    /**
     * Entries stay null until onCreate looks them up, so calling reset or setButton earlier throws
     * a NullPointerException.
     */
    private Button[] buttons = new Button[11];
    /**
     * Indexed like buttons; a null entry means clicking that button only closes the dialog.
     */
    private View.OnClickListener[] buttonListeners = new View.OnClickListener[buttons.length];

    public ReplaceMenuDialog(Context context) {
        super(context);
    }

    /**
     * Hides every button and clears every callback, so a reused dialog shows none of the buttons
     * from its last use until setButton is called again.
     */
    public void reset() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(Button.GONE);
            buttons[i].setOnClickListener(buttonClickListener);
            buttonListeners[i] = null;
        }
    }

    /**
     * The index must be from 0 to 10, or the array access throws; the size 14 is in scaled pixels,
     * the unit used by setTextSize(float).
     */
    public void setButton(int index, String text, int drawable, View.OnClickListener listener) {
        buttons[index].setText(text);
        buttons[index].setBackgroundResource(drawable);
        buttons[index].setVisibility(Button.VISIBLE);
        buttons[index].setTextSize(14f);
        buttonListeners[index] = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_dlg_replace_menu);

        buttons[0] = (Button) findViewById(R.id.btn0);
        buttons[1] = (Button) findViewById(R.id.btn1);
        buttons[2] = (Button) findViewById(R.id.btn2);
        buttons[3] = (Button) findViewById(R.id.btn3);
        buttons[4] = (Button) findViewById(R.id.btn4);
        buttons[5] = (Button) findViewById(R.id.btn5);
        buttons[6] = (Button) findViewById(R.id.btn6);
        buttons[7] = (Button) findViewById(R.id.btn7);
        buttons[8] = (Button) findViewById(R.id.btn8);
        buttons[9] = (Button) findViewById(R.id.btn9);
        buttons[10] = (Button) findViewById(R.id.btn10);

        // All buttons start hidden, and every click goes through buttonClickListener rather than
        // straight to a caller's listener.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(Button.GONE);
            buttons[i].setOnClickListener(buttonClickListener);
        }
    }

    // Runs the clicked button's own listener, then closes the dialog.
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < buttons.length; i++) {
                // Slots are matched by equals on the view, so only a click on one of the eleven
                // buttons runs a callback or closes the dialog.
                if (v.equals(buttons[i])) {
                    if (buttonListeners[i] != null)
                        buttonListeners[i].onClick(v);
                    dismiss();
                    break;
                }
            }
        }
    };

}
