/*
 * A whiteboard tool popup whose three check boxes act as a single choice of drag, pen or eraser.
 * The chosen tool is sent straight to the TEduBoardController. The popup also clears the board on
 * request and lets the user pick one of three pen colours while the pen is active. Every control
 * acts on the controller as soon as it changes, so the controller passed in must be usable at
 * construction. initViews already selects the drag tool and the red brush before the constructor
 * returns.
 */
package com.oblerio.yixin.videoconference.remoteconsultation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.teduboard.TEduBoardController;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;

public class BoardToolPopup extends PopupWindow {

    private View contentView;
    private Activity activity;
    private CheckBox dragCheckBox, penCheckBox, rubberCheckBox;
    private TextView clearText;
    private TEduBoardController boardController;
    private ImageView penRedView, penYellowView, penBlueView;

    /**
     * ARGB colours matched by index to the red, yellow and blue pen views. In the click handler
     * they are also matched to the children of those views' parent layout.
     */
    int[] penColors = new int[]{0xffff0000, 0xffffff00, 0xff0000ff};

    public BoardToolPopup(Activity activity, TEduBoardController boardController) {
        super(activity);
        this.activity = activity;
        this.boardController = boardController;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_remote_consultation_board_tool_popup, null);
        initViews();
        setContentView(contentView);
        // The size is fixed from dimension resources, not wrapped to the content.
        setWidth(this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120));
        setHeight(this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_160));
        setFocusable(false);
        setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);

        setOutsideTouchable(true);
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_live_audience_popup));
    }

    private void initViews() {
        dragCheckBox = contentView.findViewById(R.id.board_tool_drag_checkbox);
        penCheckBox = contentView.findViewById(R.id.board_tool_pen_checkbox);
        rubberCheckBox = contentView.findViewById(R.id.board_tool_rubber_checkbox);
        clearText = contentView.findViewById(R.id.board_tool_clear_textview);

        dragCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a box that becomes checked takes action. Unchecking the other two fires
                // their listeners with false, which do nothing, so there is no feedback loop.
                // Tapping a checked box to uncheck it leaves no box checked, and the board keeps
                // its last tool.
                if (isChecked) {
                    penCheckBox.setChecked(false);
                    rubberCheckBox.setChecked(false);
                    // drag tool
                    boardController.setToolType(12);
                }
            }
        });

        penCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dragCheckBox.setChecked(false);
                    rubberCheckBox.setChecked(false);
                    // pen tool
                    boardController.setToolType(1);
                }
            }
        });

        rubberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dragCheckBox.setChecked(false);
                    penCheckBox.setChecked(false);
                    // eraser tool
                    boardController.setToolType(2);
                }
            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardController.clear(false);
            }
        });

        // Placed after the listeners are attached, so it fires the drag listener and sets the
        // board's tool. If it ran before them, the box would be checked without the tool being
        // set.
        dragCheckBox.setChecked(true);

        penRedView = contentView.findViewById(R.id.board_tool_pen_red);
        penYellowView = contentView.findViewById(R.id.board_tool_pen_yellow);
        penBlueView = contentView.findViewById(R.id.board_tool_pen_blue);

        ImageView[] views = new ImageView[]{penRedView, penYellowView, penBlueView};
        // i indexes penColors in step with the views array. The first view, red, starts selected,
        // which also sets the board's brush to red.
        int i = 0;
        for (ImageView view : views) {
            // 选中颜色
            setPenColorView(view, i == 0, penColors[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colour taps are ignored unless the pen tool is chosen.
                    if (!penCheckBox.isChecked()) {
                        return;
                    }
                    // Walks the tapped view's siblings, treating child j as the view for
                    // penColors[j]. The parent must be a LinearLayout holding only these
                    // ImageViews in penColors order, or the cast or index fails. Only the tapped
                    // child ends up selected, so exactly one colour reaches the board.
                    for (int j = 0; j < ((LinearLayout) v.getParent()).getChildCount(); ++j) {
                        ImageView checkView = (ImageView) ((LinearLayout) v.getParent()).getChildAt(j);
                        setPenColorView(checkView, v == checkView, penColors[j]);
                    }
                }
            });
            i++;
        }
    }

    private Drawable createColorDrawable(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color); // 如果没有边框，背景就是填充色
        if (selected) {
            // A selected swatch gets a 1 dp outline in the yuge_blue colour; unselected ones are
            // plain filled circles.
            drawable.setStroke(DensityUtils.dp2px(activity, 1.0F), activity.getResources().getColor(R.color.yuge_blue));
        }
        return drawable;
    }

    private void setPenColorView(ImageView imageView, boolean selected, int color) {
        // The tag records the selection as a Boolean. Only the selected view changes the board's
        // brush colour.
        imageView.setTag(selected);
        imageView.setImageDrawable(createColorDrawable(color, selected));
        if (selected) {
            boardController.setBrushColor(new TEduBoardController.TEduBoardColor(color));
        }
    }
}
