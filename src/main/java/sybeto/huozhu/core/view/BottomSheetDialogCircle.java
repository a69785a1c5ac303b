/*
 * Gives a bottom sheet dialog's sheet a rounded background each time content is set.
 */
package sybeto.huozhu.core.view;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import sybeto.huozhu.core.R;

/**
 * A bottom sheet dialog whose sheet has rounded top corners.
 */
public class BottomSheetDialogCircle extends BottomSheetDialog {

    public BottomSheetDialogCircle(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The sheet container exists only after super.setContentView has built it, so the lookup
        // must follow that call; if it is absent, the default background stays.
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(R.drawable.core_sheet_round_bg);
        }
    }
}
